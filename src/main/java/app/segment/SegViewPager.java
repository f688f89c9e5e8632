/*
 * A ViewPager used by SegPageView that claims horizontal drags from its ancestors and, while
 * TouchBlocker blocks, consumes move events without scrolling. In wrap-content mode it measures
 * the first page's content once, then keeps that height for every later pass. When the owner sits
 * in a SegLayoutWidget, it passes its own height on to each page's widget. It reads and clears the
 * owner's ignoreNextScroll so that a user drag is reported normally.
 */
package app.segment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.t;

final class SegViewPager extends ViewPager {
	/**
	 * Set once the current gesture moves sideways beyond the slop; reset on each down event.
	 */
	private boolean dragging;
	private int lastTouchX;
	private int lastTouchY;
	private int touchSlop;
	private Context viewContext;
	private SegPageView owner;

	/**
	 * touchContext is used only to read the scaled touch slop.
	 */
	SegViewPager(SegPageView owner, Context context,
			Context touchContext) {
		super(context);
		this.owner = owner;
		dragging = false;
		viewContext = touchContext;
		touchSlop = ViewConfiguration.get(viewContext).getScaledTouchSlop();
		
	}

	// Takes over the gesture once a horizontal drag exceeds the touch slop.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true while blocked keeps move events from the child rows; onTouchEvent then
		// consumes them without scrolling.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (TouchBlocker.isBlocking()) {
				return true;
			}
		}
		boolean intercept = true;
		try {
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE)) {
				// Requested on down and move, so a scrolling ancestor cannot take the gesture from
				// the pager.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			intercept = super.onInterceptTouchEvent(event);
			if (action == MotionEvent.ACTION_DOWN) {
				dragging = false;
				lastTouchX = ((int) event.getX());
				lastTouchY = ((int) event.getY());
			} else if (action == MotionEvent.ACTION_MOVE) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (!dragging) {
					int dy = Math.abs(y - lastTouchY);
					int dx = Math.abs(x - lastTouchX);
					// With a slop of 16, a move of dx 20 and dy 5 is claimed; with dy 25 the
					// decision stays with ViewPager.
					if ((dx > dy) && (dx > touchSlop)) {
						intercept = true;
						dragging = intercept;
						intercept = true;
					}
				}
			}
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().c(0,
					SegPageView.TAG, " Exception -- " + e);
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (TouchBlocker.isBlocking()) {
				return true;
			}
		}
		boolean handled;
		try {
			handled = super.onTouchEvent(event);
			// A handled drag cancels the flag, so the idle state after the user's own swipe
			// reports its page.
			if ((handled) && (event.getAction() == MotionEvent.ACTION_MOVE) && (owner.ignoreNextScroll)) {
				owner.ignoreNextScroll = false;
			}
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().c(0,
					SegPageView.TAG, " Exception -- " + e);
			// Reports the event as consumed so the gesture does not fall through to other views.
			handled = true;
		}
		return handled;
	}

	/**
	 * 0 means not measured yet; once set, every later pass forces this exact height.
	 */
	private int measuredHeightCache;

	// A wrap-content pager takes its height from the first page's content.
	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		int heightSpec = heightMeasureSpec;
		if (measuredHeightCache != 0) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(
					measuredHeightCache,
					View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightSpec);
		boolean measureFromContent;
		// Content measuring happens only for a wrap-content, not fixed-height owner whose height
		// is not cached yet and whose parent is not a SegLayoutWidget.
		if ((owner.fixedHeight) || (owner.pageLayoutParams.height != -2)
				|| (measuredHeightCache != 0)
				|| ((owner.getParent() instanceof SegLayoutWidget))) {
			measureFromContent = false;
		} else {
			measureFromContent = true;
		}
		if (measureFromContent) {
			View view;
			if ((view = getChildAt(0)) != null) {
				view = ((ViewGroup) view).getChildAt(0);
			}
			if (view != null) {
				// An unspecified height gives the content's natural height, which becomes the
				// cache.
				view.measure(widthMeasureSpec,
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				measuredHeightCache = view.getMeasuredHeight();
			}
			// Mode 0 is UNSPECIFIED, so getDefaultSize returns the cached height unchanged.
			int contentHeightSpec = View.MeasureSpec
					.makeMeasureSpec(measuredHeightCache, 0);
			setMeasuredDimension(
					getMeasuredWidth(),
					getDefaultSize(measuredHeightCache, contentHeightSpec));
		}
		// Each page's widget gets the pager's final height and is measured again with the same
		// specs.
		if ((owner.getParent() instanceof SegLayoutWidget)) {
			int childCount = getChildCount();
			for (int childIndex = 0; childIndex < childCount; childIndex++) {
				t page = null;
				View child;
				if ((child = getChildAt(childIndex)) instanceof t) {
					page = (t) child;
				}
				SegLayoutWidget segLayoutWidget;
				if ((page != null) && ((page.getChildAt(0) instanceof SegLayoutWidget))) {
					segLayoutWidget = ((SegLayoutWidget) page.getChildAt(0));
					segLayoutWidget.setParentHeight(getMeasuredHeight());
					segLayoutWidget.measure(widthMeasureSpec, heightSpec);
				}
			}
		}
	}
}
