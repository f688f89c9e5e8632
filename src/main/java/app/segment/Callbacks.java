/*
 * Declares a nested callback that receives a selected item's position.
 */
package app.segment;

public interface Callbacks {
  static interface Callback{
    void onItemSelected(int position);
  }
}
