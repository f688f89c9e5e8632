/*
 * Callback for a position change, given as section, row and whether that row is selected.
 */
package app.segment;

interface ScrollListener
{
  void onPositionChanged(int sectionIndex, int rowIndex, boolean selected);
}
