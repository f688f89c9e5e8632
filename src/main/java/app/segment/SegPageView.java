/*
 * A vertical layout that holds a ViewPager showing one flat-indexed row per page, with an optional
 * row of indicator images below it. Section and row pairs become page numbers through the
 * PositionMapper set by setResolver. Selection lives in the adapter's selectedIndex, while this
 * view tracks the highlighted row view. Margins, padding and indicators only accumulate until
 * refresh() first adds the children. PageChangeListener keeps currentPage and the indicator images
 * in step with the pager and reports settled pages to the page-selected callback, skipping the one
 * settle after an animated code-driven move marked by ignoreNextScroll.
 */
package app.segment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.q;
import com.solvavo.api.util.v;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class SegPageView extends LinearLayout implements q,SegItemCallback,
		WidgetHost, Callbacks {

	/**
	 * SegViewPager reads fixedHeight, pageLayoutParams and ignoreNextScroll back from this view
	 * while measuring and handling touches.
	 */
	public ViewPager pager;
	/**
	 * This view's own layout params: full width, and full height when fixed or wrap content (-2)
	 * otherwise; a height of -2 is what lets the pager size itself from page content.
	 */
	LinearLayout.LayoutParams pageLayoutParams;

	/**
	 * Zero height with weight 1, so the pager fills whatever vertical space the indicator row
	 * leaves.
	 */
	private LinearLayout.LayoutParams pagerLayoutParams;
	/**
	 * Set by the first refresh() so the children are added only once.
	 */
	private boolean attached;
	private SegPagerAdapter adapter;
	private PositionMapper indexResolver;
	private int selectionMode;

	private Rect padding;
	private eb selectedSkin;
	private eb normalSkin;
	private eb focusedSkin;
	private eb pressedSkin;
	private boolean selectable;
	/**
	 * The one row view shown as selected across all pages; cleared when selection is disabled, the
	 * adapter is replaced or the pager moves far from the selected index.
	 */
	View selectedView;
	private ScrollListener pageListener;
	private SegTouchListener touchListener;
	private String firstLabel;
	private String secondLabel;
	/**
	 * Set around animated code-driven moves so their closing idle state does not fire the
	 * page-selected callback; cleared by that idle state, or by SegViewPager when a user drag
	 * takes over.
	 */
	boolean ignoreNextScroll;
	// The pager's scroll state as last reported: 0 idle, 1 dragged, 2 settling.
	private int scrollState;

	// Indicator

	private Drawable activeIndicator;
	private Drawable inactiveIndicator;
	private LinearLayout indicatorContainer;
	/**
	 * Upper bound for computeIndicatorCount; while it is 0, no indicators are created.
	 */
	private int maxIndicators;
	/**
	 * Number of images the container should hold; every access to an indicator by page number is
	 * checked against it first.
	 */
	private int indicatorCount;
	private static final int indicatorPadding = eb.cO(5);
	/**
	 * Updated only in onPageSelected, so a pager move shows here once the pager reports it.
	 */
	private int currentPage;
	private PageChangeListener pageChangeListener;
	private IndicatorClickListener indicatorClickListener;
	private Callbacks.Callback pageSelectListener;
	private Context context;
	boolean fixedHeight;

	public static final int ENABLED_STATE_SET[] = { android.R.attr.state_enabled };
	public static final int PRESSED_STATE_SET[] = { android.R.attr.state_pressed };
	public static final int FOCUSED_STATE_SET[] = { android.R.attr.state_focused };
	public static final int SELECTED_STATE_SET[] = { android.R.attr.state_selected };

	static String TAG = "KonySegUIPageView";

	public String getLogTag() {
		return TAG;
	}

	/**
	 * Sets the orientation to vertical (1) and creates the pager and its listener; nothing is
	 * added as a child until refresh().
	 */
	public SegPageView(KonyMain konymain, boolean fixedheight) {
		super(konymain);
		context = konymain;
		setOrientation(1);
		pager = new SegViewPager(this, konymain, konymain);
		pageChangeListener = new PageChangeListener();
		pager.setOnPageChangeListener(pageChangeListener);
		pageLayoutParams = new LinearLayout.LayoutParams(-1,
				fixedheight ? -1 : -2);
		fixedHeight = fixedheight;
		pagerLayoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);

		KonyMain.getActContext();
		activeIndicator = KonyMain.c("page_indicator_active.png");
		KonyMain.getActContext();
		inactiveIndicator = KonyMain.c("page_indicator_inactive.png");
	}

	public void setResolver(PositionMapper resolver) {
		this.indexResolver = resolver;
	}

	@Override
	public void setBackgroundSkin(eb skin) {
		Drawable drawable = skin != null ? skin.bw(true)
				: null;
		setBackgroundDrawable(drawable);
	}

	@Override
	public void setNormalSkin(eb skin) {
		normalSkin = skin;
	}

	public eb getNormalSkin() {
		return normalSkin;
	}

	@Override
	public void setSelectedSkin(eb skin) {
		selectedSkin = skin;
	}

	public eb getSelectedSkin() {
		return selectedSkin;
	}

	@Override
	public void setFocusedSkin(eb skin) {
		focusedSkin = skin;
	}

	public eb getFocusedSkin() {
		return focusedSkin;
	}

	@Override
	public void setPressedSkin(eb skin) {
		pressedSkin = skin;
	}
	
	public eb getPressedSkin() {
		return pressedSkin;
	}

	@Override
	public void setScrollListener(ScrollListener listener) {
		pageListener = listener;
	}

	@Override
	public void setViewVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * Returns without effect when no mapper is set or the pair maps to -1; when selection is on,
	 * the adapter must already be set.
	 */
	@Override
	public void scrollToPosition(int section, int row) {
		if (indexResolver == null) {
			return;
		}
		int page = indexResolver.toFlatIndex(section, row);
		if (page == -1) {
			return;
		}
		if (selectable) {
			adapter.selectedIndex = page;
		}
		if (page != pager.getCurrentItem()) {
			// Raised before the call, so state changes reported during setCurrentItem already see
			// it.
			ignoreNextScroll = true;
			pager.setCurrentItem(page, true);
			// A pager not yet laid out, or already at the page, moves without settling, and no
			// idle state follows for the flag to skip.
			ignoreNextScroll = scrollState != 0;
		}
	}

	/**
	 * Gives -1 both when no mapper is set and when the pair has no page.
	 */
	public int resolvePage(int section, int row) {

		int page = -1;
		if (indexResolver != null) {
			page = indexResolver.toFlatIndex(section, row);
		}
		return page;
	}

	@Override
	public void setMargins(int[] margins) {
		// Order is left, top, right, bottom; the array needs at least four entries. Takes effect
		// at the next refresh() or setHeight(), and also narrows the indicator count.
		pageLayoutParams.leftMargin = margins[0];
		pageLayoutParams.topMargin = margins[1];
		pageLayoutParams.rightMargin = margins[2];
		pageLayoutParams.bottomMargin = margins[3];
	}

	@Override
	public void setPaddings(int[] paddings) {
		// Applied only by the first refresh(); later calls are stored but not re-applied.
		padding = new Rect(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	@Override
	public void setHeight(int height) {
		// Applied at once; passing -2 brings back content-based measuring in the pager.
		pageLayoutParams.height = height;
		setLayoutParams(pageLayoutParams);
	}

	@Override
	public View getHostView() {
		return this;
	}

	@Override
	public void refresh() {
		// Only the first call attaches the children; later calls return at once.
		if (attached) {
			return;
		}
		setLayoutParams(pageLayoutParams);
		if (padding != null) {
			setPadding(padding.left, padding.top, padding.right,
					padding.bottom);
		}
		// Pager first, then the indicator row below it, matching the vertical orientation.
		addView(pager, pagerLayoutParams);
		if (indicatorContainer != null) {
			addView(indicatorContainer);
		}
		attached = true;
	}

	@Override
	public void cleanup() {
		touchListener = null;
	}

	/**
	 * The empty container stays; the count of 0 lets refreshIndicators rebuild from nothing.
	 */
	public void clearIndicators() {
		if (indicatorContainer != null) {
			indicatorContainer.removeAllViews();
		}
		indicatorCount = 0;
		currentPage = 0;
	}

	@Override
	public void invalidateLayout() {
	}

	@Override
	public void setSelectionMode(int mode) {
		selectionMode = mode;
	}

	@Override
	public void setHeaderText(String firstLabel) {
		this.firstLabel = firstLabel;
		if (adapter != null) {
			adapter.setFirstLabel(firstLabel);
		}
	}

	@Override
	public void setFooterText(String secondLabel) {
		this.secondLabel = secondLabel;
		if (adapter != null) {
			adapter.setSecondLabel(secondLabel);
		}
	}

	@Override
	public int getCurrentPosition() {
		return currentPage;
	}

	@Override
	public void setItemMap(LinkedHashMap<Integer, Object> linkedHashMap) {
		// Acts only in selection mode 1, using the value of the first entry in insertion order as
		// the selected page; {3→7, 5→9} selects page 7. Values must be Integers.
		if ((adapter == null) || (linkedHashMap == null)
				|| (linkedHashMap.isEmpty())) {
			return;
		}
		if (selectionMode == 1) {
			Iterator iterator = linkedHashMap.keySet().iterator();
			if (iterator.hasNext()) {
				Object firstKey = iterator.next();
				adapter.selectedIndex = ((Integer) linkedHashMap.get(firstKey))
						.intValue();
			}
		}
	}

	@Override
	public void selectView(View view) {
	}

	@Override
	public void setSelectable(boolean enabled) {
		selectable = enabled;
		if (adapter != null) {
			adapter.selectable = enabled;
		}
		// Turning selection off also removes the highlight from the current row view.
		if ((!enabled) && (selectedView != null)) {
			selectedView.setSelected(false);
			selectedView = null;
		}
	}

	/**
	 * The old selected view belongs to the previous pages, so it is dropped. The adapter copies
	 * the header and footer labels when it is constructed.
	 */
	public void setPagerAdapter(SegPageModel.PageAdapter pageAdapter) {
		selectedView = null;
		adapter = pageAdapter;
		pager.setAdapter(adapter);
	}

	/**
	 * Showing builds the container only once and marks the current page active; it is added now if
	 * refresh() already ran, or else by refresh(). Hiding discards the container, so showing again
	 * rebuilds it.
	 */
	public void setIndicatorsVisible(boolean visible) {
		if (visible) {
			if (indicatorContainer != null) {
				return;
			}
			indicatorClickListener = new IndicatorClickListener();
			indicatorContainer = new LinearLayout(context);
			indicatorContainer.setGravity(17);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					-1, -2);
			indicatorContainer.setLayoutParams(layoutParams);
			int verticalPadding;
			indicatorContainer.setPadding(0,
					verticalPadding = eb.cO(2), 0, verticalPadding);
			indicatorCount = computeIndicatorCount();
			addIndicators(indicatorCount);
			int page = currentPage;
			int count = indicatorCount;
			if (page < count) {
				((ImageView) indicatorContainer.getChildAt(currentPage))
						.setImageDrawable(activeIndicator);
			}
			if ((attached) && (indicatorContainer != null)) {
				addView(indicatorContainer);
			}
		} else {
			if (indicatorContainer != null) {
				removeView(indicatorContainer);
			}
			indicatorContainer = null;
			indicatorClickListener = null;
		}
	}

	/**
	 * Brings the child count to a freshly computed count, appending inactive images or removing
	 * surplus ones from the end. From 5 to 3, children 3 and 4 go; if fewer children exist than
	 * the surplus, all of them are removed.
	 */
	private void refreshIndicators() {
		int oldCount = indicatorCount;
		int newCount = computeIndicatorCount();
		if (newCount != oldCount) {
			if (newCount > oldCount) {
				addIndicators(newCount - oldCount);
			} else if (newCount < oldCount) {
				int surplus = oldCount - newCount;
				int childCount = indicatorContainer.getChildCount();
				if (surplus <= childCount) {
					indicatorContainer.removeViews(childCount - surplus, surplus);
				} else {
					indicatorContainer.removeViews(0, childCount);
				}
			}
			int updatedCount = newCount;
			indicatorCount = updatedCount;
		}
	}

	/**
	 * Appends images tagged with their child index, which is the page a click moves to. The
	 * content description counts within this batch: adding 2 to 3 existing gives tags 3 and 4,
	 * labelled "1 slash 2" and "2 slash 2".
	 */
	private void addIndicators(int count) {
		int childIndex = this.indicatorContainer.getChildCount();

		for (int index = 0;; childIndex++) {
			if (index >= count) {
				return;
			}
			ImageView indicator = new ImageView(context);
			indicator.setImageDrawable(inactiveIndicator);
			indicator.setPadding(indicatorPadding, 0, indicatorPadding, 0);
			indicator.setTag(childIndex);
			indicator.setOnClickListener(indicatorClickListener);
			indicator.setContentDescription(index + 1 + " slash " + count);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					-2, -2);
			indicatorContainer.addView(indicator, layoutParams);
			index++;
		}
	}

	/**
	 * Any object other than a String goes through eb.Z; a String is an asset name, and null
	 * restores the default name. The count is recomputed because image widths drive it, then the
	 * current page is marked again.
	 */
	public void setActiveIndicator(Object image) {
		String assetName = null;
		if ((image != null) && (!(image instanceof String))) {
			activeIndicator = eb.Z(image);
		} else {
			if (image == null) {
				assetName = "page_indicator_active.png";
			} else {
				assetName = (String) image;
			}
			KonyMain.getActContext();
		    activeIndicator = KonyMain.c(assetName);
		}
		if (indicatorContainer == null) {
			return;
		}
		refreshIndicators();
		if (currentPage < indicatorContainer.getChildCount()) {
			((ImageView) indicatorContainer.getChildAt(currentPage))
					.setImageDrawable(activeIndicator);
		}
	}

	public void setInactiveIndicator(Object image) {
		String assetName = null;
		if ((image != null) && (!(image instanceof String))) {
			inactiveIndicator = eb.Z(image);
		} else {
			if (image == null) {
				assetName = "page_indicator_inactive.png";
			} else {
				assetName = (String) image;
			}
			KonyMain.getActContext();
			inactiveIndicator = KonyMain.c(assetName);
		}
		if (indicatorContainer == null) {
			return;
		}
		refreshIndicators();
		// Skips the current page so its active image stays.
		for (int i = 0; i < indicatorCount; i++) {
			if (i == currentPage) {
				continue;
			}
			((ImageView) indicatorContainer.getChildAt(i))
					.setImageDrawable(inactiveIndicator);
		}
	}

	// How many indicators fit across the screen width, capped at maxIndicators.
	private int computeIndicatorCount() {
		Resources resources = getResources();
		DisplayMetrics displayMetrics = resources
				.getDisplayMetrics();
		float activeWidth = activeIndicator.getIntrinsicWidth();
		float inactiveWidth = inactiveIndicator.getIntrinsicWidth();
		int screenWidth = displayMetrics.widthPixels;
		int insets = pageLayoutParams.leftMargin + pageLayoutParams.rightMargin;
		if (padding != null) {
			insets = insets + padding.left + padding.right;
		}
		// For example, on a 1080 px screen with no insets, 20 px images and 10 px padding on each
		// side, 1080 / 40 gives 27.
		int count = (int) ((screenWidth - insets) / (inactiveWidth + 2 * indicatorPadding));
		// An active image at least twice as wide takes that many slots: at 45 px, floor(45/20) = 2
		// and the count drops to 25; at 30 px the ratio floors to 1 and nothing is taken.
		int activeSpan = (int) Math.floor(activeWidth / inactiveWidth);
		if (activeSpan > 1) {
			count -= activeSpan;
		}

		if (count > maxIndicators) {
			count = maxIndicators;
		}

		return count;
	}

	/**
	 * Re-sizes the row at once when indicators are shown; otherwise the value is used at the next
	 * setIndicatorsVisible(true).
	 */
	public void setMaxIndicators(int count) {
		maxIndicators = count;
		if (indicatorContainer == null) {
			return;
		}
		refreshIndicators();
		if (currentPage < indicatorCount) {
			((ImageView) indicatorContainer.getChildAt(currentPage))
					.setImageDrawable(activeIndicator);
		}
	}

	public void setOnPageSelected(Callbacks.Callback callback) {
		pageSelectListener = callback;
	}

	@Override
	public int getSelectionMode() {
		return selectionMode;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		// Negative pages are clamped to 0. The jump is not animated, so no idle state follows it
		// for the page-selected callback to skip.
		if (page < 0) {
			page = 0;
		}
		if (page != pager.getCurrentItem()) {
			pager.setCurrentItem(page, false);
		}
	}

	@Override
	public void selectRow(int section, int row) {
		scrollToPosition(section, row);
	}

	public long getSegWidth() {
		return v.dt("SegUIWidth");
	}

	public long getSegHeight() {
		return v.dt("SegUIHeight");
	}

	@Override
	public void setTouchListener(SegTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * The listener sees every event before the children, and it does not change the result of
	 * normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.handleTouch(event);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Works like scrollToPosition for an already flat page number, ignoring -1.
	 */
	public void setSelectedPage(int page) {
		if (page == -1) {
			return;
		}
		if (selectable) {
			adapter.selectedIndex = page;
		}
		if (page != pager.getCurrentItem()) {
			ignoreNextScroll = true;
			pager.setCurrentItem(page, true);
			ignoreNextScroll = scrollState != 0;
		}
	}

	/**
	 * Copies the labels when created; setHeaderText and setFooterText keep them in step later. A
	 * selectedIndex of -1 means no page is selected.
	 */
	abstract class SegPagerAdapter extends PagerAdapter {
		protected int selectedIndex = -1;
		protected boolean selectable;
		protected String firstLabel;
		protected String secondLabel;

		public SegPagerAdapter() {
			secondLabel = SegPageView.this.secondLabel;
			firstLabel = SegPageView.this.firstLabel;

		}

		/**
		 * While selectable, highlights only one row view at a time across all pages, then reports
		 * the section and row to the scroll listener whether or not selection is on.
		 */
		public void onItemSelected(View view, int section, int row,
				boolean selected) {
			RowPosition rowInfo = (RowPosition) view.getTag();
			if (selectable) {
				if (SegPageView.this.selectedView != null) {
					SegPageView.this.selectedView.setSelected(false);
				}
				view.setSelected(true);
				SegPageView.this.selectedView = view;
			}
			if (SegPageView.this.pageListener != null) {
				SegPageView.this.pageListener.onPositionChanged(section, row,
						selected);
			}
		}

		public void setFirstLabel(String label) {
			firstLabel = label;
		}

		public void setSecondLabel(String label) {
			secondLabel = label;
		}
	}

	final class PageChangeListener implements ViewPager.OnPageChangeListener {
		private SegPageView owner;

		PageChangeListener() {
			this.owner = SegPageView.this;
		}

		/**
		 * Records every state, but only the idle state (0) acts. It reports currentPage, which
		 * onPageSelected has already updated for the settled page.
		 */
		public void onPageScrollStateChanged(int state) {
			owner.scrollState = state;
			switch (state) {
			case 0:
				if (owner.ignoreNextScroll) {
					owner.ignoreNextScroll = false;
					return;
				}
				if (owner.pageSelectListener != null) {
					owner.pageSelectListener.onItemSelected(owner.currentPage);
					return;
				}

			default:
				return;
			}
		}

		/**
		 * Swaps the images from the old page to the new one. Both steps are bounds-checked because
		 * pages can outnumber indicators: with 6 indicators, moving to page 8 leaves every image
		 * inactive.
		 */
		public void onPageSelected(int position) {
			if (owner.indicatorContainer != null) {
				if (owner.currentPage < owner.indicatorCount) {
					((ImageView) owner.indicatorContainer
							.getChildAt(owner.currentPage))
							.setImageDrawable(owner.inactiveIndicator);
				}
				if (position < owner.indicatorCount) {
					((ImageView) owner.indicatorContainer.getChildAt(position))
							.setImageDrawable(owner.activeIndicator);
				}
			}

			// The threshold is half the pager's live child count. With 3 children it is 1, so a
			// selected index of 4 is dropped when moving to page 6 but kept on page 5. The adapter
			// must be set here when selection is on.
			if ((owner.selectable)
					&& (Math.abs(owner.adapter.selectedIndex - position) > owner.pager
							.getChildCount() / 2)) {
				owner.selectedView = null;
			}
			owner.currentPage = position;
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
	}

	final class IndicatorClickListener implements View.OnClickListener {
		private SegPageView owner;

		IndicatorClickListener() {
			this.owner = SegPageView.this;
		}

		/**
		 * Ignored while TouchBlocker blocks. The move is animated and not flagged, so its settle
		 * reaches the page-selected callback.
		 */
		public void onClick(View view) {
			if (TouchBlocker.isBlocking()) {
				return;
			}
			int page = ((Integer) view.getTag()).intValue();
			owner.pager.setCurrentItem(page, true);
		}
	}

}
