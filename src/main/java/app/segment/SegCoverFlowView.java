/*
 * Acts as the host view for a sectioned list, extending k and exposing it through the q,
 * SegItemCallback and WidgetHost interfaces. It keeps the layout parameters that refresh and
 * setHeight apply and the four row skins an adapter reads back through the getters. It also keeps
 * the selected flat position, which selectView, notifySelection and scrollToPosition update and
 * onAttachedToWindow acts on. The header, footer, item map and selection mode setters keep
 * nothing, and getSelectionMode returns 0.
 */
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

public class SegCoverFlowView extends k implements q, SegItemCallback, WidgetHost {
	private SegTouchListener touchListener;
	private boolean scrollToSelected = true;
	private PositionMapper positionMapper;

	private LinearLayout.LayoutParams layoutParams;
	private boolean layoutApplied = false;

	private int widthSpec = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int heightSpec = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int[] paddings = new int[4];

	/**
	 * Flat position of the selected row, -1 when none. onAttachedToWindow passes it to a only when
	 * it is 0 or more and scrollToSelected is set.
	 */
	private int selectedPosition = -1;

	/**
	 * With isDensity true the view fills its parent in both directions; otherwise the width fills
	 * the parent and the height comes from eb.cO(160).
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
	public final void setTouchListener(SegTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * The listener sees every intercepted event first and cannot stop it; the superclass still
	 * decides interception.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		if (touchListener != null)
			touchListener.handleTouch(motionEvent);

		return super.onInterceptTouchEvent(motionEvent);
	}

	/**
	 * Applies layoutParams only on the first call. Later margin changes take effect when
	 * setHeight's posted call reapplies the same object.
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

	@Override
	public final void setViewVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * margins needs at least four entries, in left, top, right, bottom order. Fewer throw
	 * ArrayIndexOutOfBoundsException after logging, and extra entries are logged but ignored.
	 */
	@Override
	public final void setMargins(int[] margins) {
		for (int i = 0; i < margins.length; i++) {
			KonyApplication.getKonyLoggerInstance().c(0, "KonySegUICoverFlow", "PageView margin = " + margins[i]);
		}
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	/**
	 * More than four entries overflow paddings and throw.
	 */
	@Override
	public final void setPaddings(int[] values) {
		// Fewer than four entries leave the remaining paddings at their earlier values.
		for (int i = 0; i < values.length; i++) {
			paddings[i] = values[i];
		}
	}

	/**
	 * The height is stored at once but applied in a Runnable posted to the view's message queue.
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

	/**
	 * Read by the adapter when it creates row views. fallbackSkin is set through setSelectedSkin
	 * and is used for the pressed state only when pressedSkin is null.
	 */
	private eb normalSkin, fallbackSkin, hoverSkin, pressedSkin;

	public final eb getNormalSkin() {
		return normalSkin;
	}

	public final eb getFallbackSkin() {
		return fallbackSkin;
	}

	public final eb getHoverSkin() {
		return hoverSkin;
	}

	public final eb getPressedSkin() {
		return pressedSkin;
	}

	@Override
	public final void setHeaderText(String title) {
	}

	@Override
	public final void setSelectionMode(int selectionMode) {
	}

	@Override
	public final void setFooterText(String title) {
	}

	@Override
	public final void setItemMap(LinkedHashMap<Integer, Object> map) {
	}

	/**
	 * The view's tag must be a RowPosition; its flat offset becomes the selected position.
	 */
	@Override
	public final void selectView(View view) {
		selectedPosition = ((RowPosition) view.getTag()).flatOffset;
	}

	public final void setPositionMapper(PositionMapper positionMapper) {
		this.positionMapper = positionMapper;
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
	public final void setScrollListener(ScrollListener listener) {
		selectionListener = listener;
	}

	/**
	 * Records the flat offset before notifying the listener, so getCurrentPosition already returns
	 * it inside onPositionChanged.
	 */
	public final void notifySelection(int sectionIndex, int rowIndex, int flatOffset, boolean selected) {
		selectedPosition = flatOffset;

		if (selectionListener != null) {
			selectionListener.onPositionChanged(sectionIndex, rowIndex, selected);
		}
	}

	@Override
	public final int getSelectionMode() {
		return 0;
	}

	@Override
	public final void selectRow(int sectionIndex, int rowIndex) {
		scrollToPosition(sectionIndex, rowIndex);
	}

	/**
	 * Without a mapper the selection is cleared to -1 and a is not called; otherwise the section
	 * and row are first converted to a flat index.
	 */
	@Override
	public final void scrollToPosition(int sectionIndex, int rowIndex) {
		if (positionMapper == null) {
			selectedPosition = -1;
		} else {
			selectedPosition = positionMapper.toFlatIndex(sectionIndex, rowIndex);
			a(selectedPosition, true);
		}
	}

	@Override
	public final int getCurrentPosition() {
		return selectedPosition;
	}

	@Override
	public final void setBackgroundSkin(eb skin) {
		if (skin != null) {
			setBackgroundDrawable(skin.oi());
		} else {
			setBackgroundDrawable(null);
		}
	}

	@Override
	public final void setNormalSkin(eb skin) {
		normalSkin = skin;
	}

	@Override
	public final void setSelectedSkin(eb skin) {
		fallbackSkin = skin;
	}

	@Override
	public final void setFocusedSkin(eb skin) {
		hoverSkin = skin;
	}

	@Override
	public final void setPressedSkin(eb skin) {
		pressedSkin = skin;
	}
}
