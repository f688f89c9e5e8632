package app.segment;

/**
 * The widget's side of the list's scrolling: the edge and pull/push callbacks, and whether pull
 * and push to refresh are on.
 */
interface ListLayoutState {
  void onTouchDown();

  void onReachingBeginning();

  void onReachingEnd();

  /**
   * Pull works the header at the top of the list, and push works the footer at the bottom.
   */
  void onPullToRefresh();

  void onPushToRefresh();

  boolean isPullToRefreshEnabled();

  boolean isPushToRefreshEnabled();
}
