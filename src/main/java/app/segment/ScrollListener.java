package app.segment;

/**
 * Single-method callback for a change of the current position.
 */
interface ScrollListener
{
  void onPositionChanged(int index, int count, boolean flag);
}
