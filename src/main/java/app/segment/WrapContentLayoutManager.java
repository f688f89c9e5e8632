/*
 * A LinearLayoutManager that sizes its RecyclerView to the content when the measure spec is not
 * exact in both directions. onMeasure measures items one at a time through measureChild, which
 * writes each item's size into cachedSizes, and sums those sizes along the orientation until the
 * available size is filled. The result is kept in width and height and reused on later passes
 * while the reuse condition holds. Clearing height through invalidateHeight, setOrientation or
 * postRelayout forces a fresh pass. Each item-change callback calls postRelayout, which acts only
 * when no item animator is set.
 */
package app.segment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public final class WrapContentLayoutManager extends LinearLayoutManager {

    // default item size used until an item has been measured
    private int fallbackSize = 100;

    private int overScrollMode = View.OVER_SCROLL_ALWAYS;

    private boolean initialized = false;

    // last measured size of the list
    private int width, height;

    /**
     * The view whose children, holders and item animator are inspected during measuring.
     */
    private final RecyclerView recyclerView;

    // child index whose layout position is checked before measuring in vertical orientation
    private int anchorPosition;

    /**
     * Index of the item most recently passed to measureChild.
     */
    private int lastMeasuredPosition;

    /**
     * Sets the anchor child index to 1 whatever the argument is.
     */
    public void resetAnchor(boolean pullToRefresh) {
        anchorPosition = 1;
    }

    /**
     * While true, onMeasure measures nothing and adds the sizes already in cachedSizes once per
     * item; resetFixedSize sets it to true.
     */
    private boolean skipLayout;

    // these will be the same objects always
    private final int[] cachedSizes = new int[2];
    /**
     * Scratch rect reused by every measureChild call for calculateItemDecorationsForChild.
     */
    private final Rect decorInsets = new Rect();

    // reflection data to set the LayoutParams.mInsetsDirty field
    private static boolean reflectionEnabled = true;
    /**
     * Looked up once and shared by all instances; a lookup or access failure sets
     * reflectionEnabled to false for good.
     */
    private static Field insetsDirtyField = null;

    /**
     * Copies the view's overscroll mode.
     */
    public WrapContentLayoutManager(SegRecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        overScrollMode = recyclerView.getOverScrollMode();
    }

    /**
     * Example, vertical with an AT_MOST height of 300 and items 100 tall: height runs 100, 200,
     * 300, the loop stops at the third item, padding 10+10 makes 320, and the min with 300 gives
     * 300.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler,
                          RecyclerView.State state, int widthSpec,
                          int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        final boolean hasHeight = (heightMode != View.MeasureSpec.UNSPECIFIED);
        final boolean hasWidth = (widthMode != View.MeasureSpec.UNSPECIFIED);

        final boolean exactWidth = widthMode == View.MeasureSpec.EXACTLY;
        final boolean exactHeight = heightMode == View.MeasureSpec.EXACTLY;

        final int stateItemCount = state.getItemCount();
        final int layoutItemCount = getItemCount();
        final int visibleItemCount = recyclerView.getChildCount();

        // unspecified spec of size 0 for the scrolling direction
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        if (exactWidth && exactHeight) {
            // No need to measure items if width and height are both exact
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        // Without an animator, any nonzero cached pair is returned as is. With an animator, the
        // cache is used only while the adapter reports fewer items than there are attached
        // children.
        if (((recyclerView.getItemAnimator() == null) && (height != 0) && (width != 0)) ||
            ((recyclerView.getItemAnimator() != null) && (layoutItemCount < recyclerView.getChildCount()))) {
            // reuse the previous measurement
            super.setMeasuredDimension(width, height);
            return;
        }

        final boolean vertical = getOrientation() == VERTICAL;

        int newWH = 0;

        // setup default
        if ((cachedSizes[0] == 0) && (cachedSizes[1] == 0)) {
            if (vertical) {
                cachedSizes[0] = widthSize;
                cachedSizes[1] = fallbackSize;

            } else {
                cachedSizes[0] = fallbackSize;
                cachedSizes[1] = heightSize;
            }
        }

        // Clears the recycler's scrap and cached views before measureChild can fetch views with
        // getViewForPosition.
        recycler.clear();

        width = 0;
        height = 0;

        for (int i = 0; i < layoutItemCount; ++i) {

            // Slot 1 holds heights and slot 0 holds widths, so index picks the slot that is summed
            // along the scrolling direction.
            int index = vertical ? 1 : 0;

            if (vertical) {
                if (!skipLayout) {
                    // Items past the state's count are not measured, but they still add the last
                    // cached size below.
                    if (i < stateItemCount) {
                        // skip while the anchor child's layout position does not match
                        View view = recyclerView.getChildAt(anchorPosition);
                        if ((view != null) && (recyclerView.getChildViewHolder(view) != null) &&
                            (recyclerView.getChildViewHolder(view).getLayoutPosition() != anchorPosition)) {

                            height = 0;

                            continue;
                        }

                        measureChild(recycler, i, widthSize, heightMeasureSpec, cachedSizes, widthMode, heightMode);

                        lastMeasuredPosition = i;
                    }
                }

                newWH = height;

            } else {
                if (!skipLayout) {
                    if (i < stateItemCount) {
                        measureChild(recycler, i, widthMeasureSpec, heightSize, cachedSizes, widthMode, heightMode);

                        lastMeasuredPosition = i;
                    }
                }

                newWH = width;


            }

            // The cross-axis size comes only from the first item.
            if (vertical) {
                height += cachedSizes[index];
                if (i == 0) {
                    width = cachedSizes[0];
                }
            } else {
                width += cachedSizes[index];
                if (i == 0) {
                    height = cachedSizes[1];
                }
            }

            newWH += cachedSizes[index];

            // With an UNSPECIFIED spec on the scrolling axis, there is no early exit and every
            // item is summed.
            if (hasHeight && vertical && (newWH >= heightSize)) {
                break;

            } else {

                if (hasWidth && !vertical && (newWH >= widthSize)) {
                    break;
                }
            }
        }

        // An exact size wins; otherwise padding is added and the result is capped at the spec size
        // when one is given.
        if (exactWidth) {
            width = widthSize;
        } else {
            width += (getPaddingLeft() + getPaddingRight());
            if (hasWidth) {
                width = Math.min(width, widthSize);
            }
        }

        if (exactHeight) {
            height = heightSize;
        } else {
            height += (getPaddingTop() + getPaddingBottom());
            if (hasHeight) {
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension(width, height);

        // More attached children than adapter items clears height, so a later pass without an
        // animator remeasures instead of reusing this result.
        if (visibleItemCount > layoutItemCount) {
            height = 0;
        }
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // Clearing height makes the next onMeasure recompute instead of reusing sizes summed along
        // the old axis.
        height = 0;
    }

    /**
     * skipLayout ends up true. A layout is requested only if fallbackSize differs from its default
     * of 100.
     */
    public void resetFixedSize() {
        skipLayout = false;

        skipLayout = true;
        if (fallbackSize != 100) {
            fallbackSize = 100;
            requestLayout();
        }
    }

    /**
     * Forces the next onMeasure to remeasure when no item animator is set.
     */
    public void invalidateHeight() {
        height = 0;
    }

    /**
     * Prefers the attached child at index i. If that child's holder reports a different layout
     * position, height is cleared and cache keeps its previous values. If no child is attached,
     * the view comes from the recycler, and an out-of-range index also leaves cache unchanged. The
     * first two int arguments are passed to getChildMeasureSpec as parent sizes.
     */
    private void measureChild(RecyclerView.Recycler recycler, int i, int widthMeasureSpec, int heightMeasureSpec,
                              int[] cache, int widthMode, int heightMode) {
        View view;

        try {
            // skip a child whose layout position does not match
            view = recyclerView.getChildAt(i);
            if ((view != null) && (recyclerView.getChildViewHolder(view) != null) &&
                (recyclerView.getChildViewHolder(view).getLayoutPosition() != i)) {

                height = 0;

                return;
            }

            if (view == null) {
                view = recycler.getViewForPosition(i);
            }
        } catch (IndexOutOfBoundsException ioobe) {
            return;
        }

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int horiz = getPaddingLeft() + getPaddingRight();
        final int vert = getPaddingTop() + getPaddingBottom();
        final int hPaddingMargin = horiz + params.leftMargin + params.rightMargin;
        final int vPaddingMargin = vert + params.topMargin + params.bottomMargin;
        final int hPaddingMarginDecor;
        final int vPaddingMarginDecor;

        // Marking the insets dirty makes calculateItemDecorationsForChild recompute decoration
        // insets instead of reading stale cached ones.
        markInsetsDirty(params);

        calculateItemDecorationsForChild(view, decorInsets);

        hPaddingMarginDecor = getRightDecorationWidth(view) + getLeftDecorationWidth(view);
        vPaddingMarginDecor = getTopDecorationHeight(view) + getBottomDecorationHeight(view);

        // Padding, margins and decorations are subtracted from the parent size, so the child is
        // measured in the space left over.
        final int widthSpec = getChildMeasureSpec(widthMeasureSpec, widthMode,
                                                  hPaddingMargin + hPaddingMarginDecor, params.width,
                                                  canScrollHorizontally());
        final int heightSpec = getChildMeasureSpec(heightMeasureSpec, heightMode,
                                                   vPaddingMargin + vPaddingMarginDecor, params.height,
                                                   canScrollVertically());

        view.measure(widthSpec, heightSpec);

        // Stored sizes include decorations and margins, so the sums in onMeasure match the space
        // each item takes.
        cache[0] = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
        cache[1] = getDecoratedMeasuredHeight(view) + params.bottomMargin + params.topMargin;

        // Marked dirty again so the next layout pass recomputes the insets.
        markInsetsDirty(params);
    }

    private void postRelayout() {
        // With an animator nothing happens here; the animation's own layout passes cover the
        // change.
        if (recyclerView.getItemAnimator() != null) {

        } else {
            height = 0;

            // Posted so the layout request runs on a later turn of the main loop, not inside the
            // adapter notification.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.requestLayout();
                }
            });
        }
    }

    // marks the decor insets of the params dirty through reflection
    private static void markInsetsDirty(RecyclerView.LayoutParams params) {
        // Sets the private insets flag on RecyclerView.LayoutParams; once lookup or access fails,
        // later calls do nothing.
        if (reflectionEnabled) {
            try {
                if (insetsDirtyField == null) {
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }

                insetsDirtyField.set(params, true);
            } catch (NoSuchFieldException e) {
                reflectionEnabled = false;
            } catch (IllegalAccessException e) {
                reflectionEnabled = false;
            }
        }
    }

    /**
     * Each item-change callback lets the base class record the change first and then schedules a
     * content-size relayout.
     */
    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart,
                             int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        postRelayout();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart,
                               int itemCount) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
        postRelayout();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to,
                             int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        postRelayout();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart,
                               int itemCount, Object payload) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount, payload);
        postRelayout();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart,
                               int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        postRelayout();
    }
}
