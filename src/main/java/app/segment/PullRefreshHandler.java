package app.segment;

import android.view.MotionEvent;

/**
 * The pull-to-refresh and push-to-refresh touch handling of a SegRecyclerView. Dragging down while
 * the list is at its top pulls the header out, dragging up at its bottom pushes the footer out;
 * lifting the finger once the header or footer is fully out asks for a refresh. Pull states are
 * 0 idle, 1 pulling, 2 ready to release and 3 refreshing; push states are 4 to 7 likewise. It also
 * reports reaching the top and the bottom of the list, whatever scrolled it there.
 */
final class PullRefreshHandler {
  private final SegRecyclerView view;
  private int headerHeight;
  private int footerHeight;
  private int pullState;
  private int pushState;
  /** Being shown is no arrival: the list counts as at both ends until it is seen elsewhere. */
  private boolean atTop = true;
  private boolean atBottom = true;
  /**
   * Where the finger was when the drag started or last reached an edge; pulls and pushes are
   * measured from there.
   */
  private float startY;
  /** Where the finger was last. */
  private float lastY;

  PullRefreshHandler(SegRecyclerView view) {
    this.view = view;
  }

  final void setHeaderHeight(int height) {
    headerHeight = height;
  }

  final void setFooterHeight(int height) {
    footerHeight = height;
  }

  final void setPullState(int state) {
    pullState = state;
  }

  final void setPushState(int state) {
    pushState = state;
  }

  final void onInterceptTouchEvent(MotionEvent event) {
    // Only the down event is taken here, so the drag start is known even when a child handles the
    // touch.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      startDrag(event.getY());
    }
  }

  /**
   * A move pulls the header or pushes the footer; lifting the finger releases them.
   */
  final void onTouchEvent(MotionEvent event) {
    // lastY is kept on every event, so trackEdges can measure again from the finger's current
    // place.
    float y = lastY = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startDrag(y);
        break;
      case MotionEvent.ACTION_MOVE:
        trackEdges();
        int distance = (int) (y - startY);
        // A header or footer is only there once the list measured it.
        if (pullState != 0 || (pushState == 4 && headerHeight > 0 && distance > 0 && atTop)) {
          if (distance > 0) {
            view.onPullDistanceChanged(-distance);
            // With a header of 120, a drag of 80 gives 1 and a drag of 130 gives 2.
            updatePull(distance < headerHeight ? 1 : 2);
          } else {
            view.resetHeader();
            updatePull(0);
          }
          return;
        }
        if (pushState != 4 || (footerHeight > 0 && distance < 0 && atBottom)) {
          if (distance < 0) {
            // With a footer of 100, a drag of -60 passes -40 and gives 5; a drag of -150 passes 50
            // and gives 6.
            view.onPushDistanceChanged(-distance - footerHeight);
            updatePush(-distance < footerHeight ? 5 : 6);
          } else {
            view.resetFooter();
            updatePush(4);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        trackEdges();
        release();
        break;
    }
  }

  private void startDrag(float y) {
    startY = y;
    atTop = isAtTop();
    atBottom = view.isAtBottom();
  }

  /**
   * Called on finger moves and on every scroll of the list, by a finger, a fling or the code.
   */
  final void trackEdges() {
    boolean top = isAtTop();
    boolean bottom = view.isAtBottom();
    if (top && !atTop) {
      // The pull then counts from where the edge was reached, not from where the drag began.
      startY = lastY;
      view.onReachingBeginning();
    }
    if (bottom && !atBottom) {
      startY = lastY;
      view.onReachingEnd();
    }
    // Storing the current state means each arrival at an edge is reported once.
    atTop = top;
    atBottom = bottom;
  }

  /**
   * The list's top is reached once its first item leads the list; a row that only lines up with
   * the top on the way there does not count.
   */
  private boolean isAtTop() {
    return view.isAtTop() && view.getChildAdapterPosition(view.getChildAt(0)) == 0;
  }

  private void updatePull(int state) {
    if (state != pullState) {
      pullState = state;
      view.updatePullState(state);
    }
  }

  private void updatePush(int state) {
    if (state != pushState) {
      pushState = state;
      view.updatePushState(state);
    }
  }

  /**
   * A header or footer released fully out refreshes (state 3 or 7 puts the state back to 0 or 4);
   * either way it is hidden again.
   */
  private void release() {
    if (pullState != 0) {
      if (pullState == 2) {
        view.updatePullState(3);
        view.onPullToRefresh();
      }
      // Released before it was fully out, the header just goes back with no refresh.
      pullState = 0;
      view.resetHeader();
    }
    if (pushState != 4) {
      if (pushState == 6) {
        view.updatePushState(7);
        view.onPushToRefresh();
      }
      pushState = 4;
      view.resetFooter();
    }
  }
}
