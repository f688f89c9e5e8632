/*
 * Draws a solid strip below each laid-out child of a RecyclerView and reserves room for it through
 * item offsets. Color and thickness can be changed through setters; they default to gray and 1 dp
 * converted to pixels.
 */
package app.segment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.UnitConverter;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
	
	/**
	 * Replaces the drawable that onDraw paints on its next pass.
	 */
	public final void setDividerColor(int color) {
		divider = new ColorDrawable(color);
	}
	
	/**
	 * Read by both onDraw and getItemOffsets, so the drawn strip and the reserved gap keep the
	 * same size.
	 */
	public final void setDividerSize(int dividerSize){
		this.dividerSize = dividerSize;
	}
	
	public final int getDividerSize(){
		return this.dividerSize;
	}

    private Drawable divider = new ColorDrawable(Color.GRAY);

    private int dividerSize = UnitConverter.dpToPx(1);

    private int orientation;

    public DividerItemDecoration(int orientation) {
        super();
        // the requested orientation is ignored; dividers are always vertical
        int appliedOrientation = LinearLayoutManager.VERTICAL;
        if (appliedOrientation != LinearLayoutManager.HORIZONTAL && appliedOrientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = appliedOrientation;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The strip spans the parent's width inside its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            if (childCount == 0) {
                return;
            }
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // A zero-height row gets no strip drawn, although getItemOffsets still reserves
                // space below it.
                if (child.getHeight() == 0) {
                    continue;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // The strip begins just past the child's bottom margin and fills the reserved gap.
                // For example, a child ending at 200 px with a 4 px margin and a 3 px size gets a
                // strip from 204 to 207.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

    }

    @Override
    public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Reserves dividerSize below each item as its bottom inset, the area onDraw paints for
            // vertical lists.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

}
