// Stand-in for the JavaScript runtime's cover flow view.
package com.solvavo.api.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows its adapter's views side by side, the selected one centred and the others turned by the
 * rotation angle. A horizontal swipe selects the next or the previous view.
 */
public class k extends FrameLayout {
  /** Told when a swipe changes the selection, and when the adapter's views are dropped. */
  public interface b {
    /** A swipe selected the next position. */
    void ag(int position);

    /** A swipe selected the previous position. */
    void ah(int position);

    /** The adapter's views were dropped. */
    void hs();
  }

  private BaseAdapter adapter;
  private b listener;
  private int selected = -1;
  private int projectionAngle = 60;
  private int rotationAngle = 60;
  private int spacing = -50;
  private boolean circular;
  private float downX;
  private final int touchSlop;
  private final DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      populate();
    }

    @Override
    public void onInvalidated() {
      populate();
    }
  };

  public k(Context context) {
    super(context);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void a(BaseAdapter newAdapter) {
    if (adapter != null) {
      adapter.unregisterDataSetObserver(observer);
      if (listener != null) {
        listener.hs();
      }
    }
    adapter = newAdapter;
    if (adapter != null) {
      adapter.registerDataSetObserver(observer);
    }
    populate();
  }

  public void a(b selectionListener) {
    listener = selectionListener;
  }

  /**
   * Selects a position (wrapped round when circular, else kept in range) and centres it; before the
   * first layout it is not animated, as the layout centres it.
   */
  public void a(int position, boolean animate) {
    int count = getChildCount();
    if (count == 0) {
      selected = position;
      return;
    }
    selected = circular ? (position % count + count) % count : Math.max(0, Math.min(position, count - 1));
    arrange();
    int target = centreOffset();
    if (animate && isLaidOut()) {
      android.animation.ObjectAnimator.ofInt(this, "scrollX", target).start();
    } else {
      scrollTo(target, 0);
    }
  }

  public int hc() {
    return selected;
  }

  public void ab(int angle) {
    projectionAngle = angle;
    arrange();
  }

  public void ac(int angle) {
    rotationAngle = angle;
    arrange();
  }

  public void ad(int space) {
    spacing = space;
    arrange();
  }

  public void t(boolean isCircular) {
    circular = isCircular;
  }

  private void populate() {
    removeAllViews();
    if (adapter != null) {
      for (int i = 0; i < adapter.getCount(); i++) {
        addView(adapter.getView(i, null, this));
      }
    }
    if (selected >= getChildCount()) {
      selected = getChildCount() - 1;
    } else if (selected < 0 && getChildCount() > 0) {
      selected = 0;
    }
    arrange();
  }

  /** Turns each view but the selected one by the rotation angle, seen through the projection angle. */
  private void arrange() {
    float distance = getResources().getDisplayMetrics().density * 1280
        / (float) Math.tan(Math.toRadians(projectionAngle) / 2);
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.setCameraDistance(distance);
      child.setRotationY(i < selected ? rotationAngle : i > selected ? -rotationAngle : 0);
    }
    requestLayout();
  }

  private int centreOffset() {
    View child = getChildAt(selected);
    return child == null ? 0 : child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
  }

  /** Lays the views out in a row, spacing pixels apart (overlapping when negative). */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int x = getPaddingLeft();
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
      x += child.getMeasuredWidth() + spacing;
    }
    scrollTo(centreOffset(), 0);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
    }
    return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
    } else if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > touchSlop) {
      boolean next = event.getX() < downX;
      int before = selected;
      a(selected + (next ? 1 : -1), true);
      if (listener != null && selected != before) {
        if (next) {
          listener.ag(selected);
        } else {
          listener.ah(selected);
        }
      }
    }
    return true;
  }
}
