package app.segment;

/**
 * A list with a pull-to-refresh header and a push-to-refresh footer, which PullRefreshHandler
 * drives.
 */
interface RefreshTarget {
}
