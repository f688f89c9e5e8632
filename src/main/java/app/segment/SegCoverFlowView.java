package app.segment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.k;
import com.solvavo.api.ui.q;
import com.solvavo.api.util.v;

import java.util.LinkedHashMap;

/**
 * Cover-flow view for segment rows. Margins, height and the selected flat position are kept here
 * and applied to the layout.
 */
public class SegCoverFlowView extends k implements q, SegItemCallback, WidgetHost {
	private SegTouchListener touchListener;
	private boolean scrollToSelected = true;
	private PositionMapper dataSource;

	private LinearLayout.LayoutParams layoutParams;
	private boolean layoutApplied = false;

	private int widthSpec = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int heightSpec = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int[] margins = new int[4];

	private int selectedPosition = -1;

	/**
	 * When isDensity is true, the view fills its parent in both directions. Otherwise it fills the
	 * width with a fixed height.
	 */
	public SegCoverFlowView(KonyMain context, boolean isDensity) {
		super(context);

		if (isDensity)
			layoutParams = new LinearLayout.LayoutParams(-1, -1);
		else
			layoutParams = new LinearLayout.LayoutParams(-1, eb.cO(160));
	}

	@Override
	public final View getHostView() {
		return this;
	}

	public final void setAdapter(BaseAdapter adapter) {
		super.a(adapter);
	}

	@Override
	public final void setDataSource(SegTouchListener dataSource) {
		touchListener = dataSource;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		if (touchListener != null)
			touchListener.handleTouch(motionEvent);

		return super.onInterceptTouchEvent(motionEvent);
	}

	/**
	 * Layout params are applied only on the first call. Later changes take effect through
	 * setHeight.
	 */
	@Override
	public final void refresh() {
		if (layoutApplied)
			return;

		setLayoutParams(layoutParams);

		layoutApplied = true;
	}

	@Override
	public final void cleanup() {
		touchListener = null;
		clearDisappearingChildren();
	}

	@Override
	public final void invalidateLayout() {
	}

	/**
	 * Only changes visibility. The argument must be a View visibility value.
	 */
	@Override
	public final void scrollToRow(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * Needs at least four entries, in the order left, top, right, bottom. Extra entries are only
	 * logged.
	 */
	@Override
	public final void selectPaths(int[] whichValues) {
		for (int i = 0; i < whichValues.length; i++) {
			KonyApplication.getKonyLoggerInstance().c(0, "KonySegUICoverFlow", "PageView margin = " + whichValues[i]);
		}
		layoutParams.leftMargin = whichValues[0];
		layoutParams.topMargin = whichValues[1];
		layoutParams.rightMargin = whichValues[2];
		layoutParams.bottomMargin = whichValues[3];
	}

	/**
	 * More than four entries overflow margins and throw.
	 */
	@Override
	public final void deselectPaths(int[] whichValues) {
		for (int i = 0; i < whichValues.length; i++) {
			margins[i] = whichValues[i];
		}
	}

	/**
	 * The params are re-applied on a later UI-thread pass, which also covers the case where
	 * refresh has already run.
	 */
	@Override
	public final void setHeight(int height) {
		layoutParams.height = height;
		post(new Runnable() {
			@Override
			public final void run() {
				setLayoutParams(layoutParams);
			}
		});
	}

	private eb skinB, skinC, skinD, skinE;

	public final eb getNormalSkin() {
		return skinB;
	}

	public final eb getFallbackSkin() {
		return skinC;
	}

	public final eb getHoverSkin() {
		return skinD;
	}

	public final eb getPressedSkin() {
		return skinE;
	}

	@Override
	public final void setHeaderText(String title) {
	}

	@Override
	public final void setSectionHeight(int height) {
	}

	@Override
	public final void setFooterText(String title) {
	}

	@Override
	public final void setItemMap(LinkedHashMap<Integer, Object> map) {
	}

	/**
	 * The view's tag must be a RowPosition, such as the adapter's ViewHolder.
	 */
	@Override
	public final void attachView(View view) {
		selectedPosition = ((RowPosition) view.getTag()).flatOffset;
	}

	public final void setDataSource(PositionMapper dataSource) {
		this.dataSource = dataSource;
	}

	public final long getConfiguredWidth() {
		return v.dt("SegUIWidth");
	}

	public final long getConfiguredHeight() {
		return v.dt("SegUIHeight");
	}

	public final String getTypeName() {
		return "KonySegUICoverFlow";
	}

	@Override
	public final void setSelectable(boolean isSelectable) {
		scrollToSelected = isSelectable;
	}

	/**
	 * When selection scrolling is on, the remembered position is restored each time the view is
	 * attached. A value of -1 means nothing is selected.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrollToSelected && selectedPosition >= 0) {
			int index = selectedPosition;
			requestFocusFromTouch();
			a(index, false);
		}
	}

	private ScrollListener selectionListener;

	@Override
	public final void attachAdapter(ScrollListener host) {
		selectionListener = host;
	}

	/**
	 * The position is stored before the listener runs, so the listener already sees the new value.
	 */
	public final void notifySelection(int sectionIndex, int rowIndex, int flatOffset, boolean selected) {
		selectedPosition = flatOffset;

		if (selectionListener != null) {
			selectionListener.onPositionChanged(sectionIndex, rowIndex, selected);
		}
	}

	@Override
	public final int getSelectedIndex() {
		return 0;
	}

	@Override
	public final void selectRow(int sectionIndex, int rowIndex) {
		scrollToPosition(sectionIndex, rowIndex);
	}

	/**
	 * Without a data source, the selection is cleared to -1 and nothing scrolls.
	 */
	@Override
	public final void scrollToPosition(int sectionIndex, int rowIndex) {
		if (dataSource == null) {
			selectedPosition = -1;
		} else {
			selectedPosition = dataSource.toFlatIndex(sectionIndex, rowIndex);
			a(selectedPosition, true);
		}
	}

	/**
	 * Returns the selected flat position, or -1 when none is set, not a count.
	 */
	@Override
	public final int getRowCount() {
		return selectedPosition;
	}

	@Override
	public final void bindHeader(eb skin) {
		if (skin != null) {
			setBackgroundDrawable(skin.oi());
		} else {
			setBackgroundDrawable(null);
		}
	}

	@Override
	public final void bindFooter(eb skin) {
		skinB = skin;
	}

	@Override
	public final void bindEmpty(eb skin) {
		skinC = skin;
	}

	@Override
	public final void bindSectionHeader(eb skin) {
		skinD = skin;
	}

	@Override
	public final void bindSectionFooter(eb skin) {
		skinE = skin;
	}
}
