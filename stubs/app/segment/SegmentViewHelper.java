// Stand-in for the JavaScript runtime's view reset helpers.
package app.segment;

import android.view.View;

/**
 * Clears what animations and swipes leave on a view that is shown again.
 */
public final class SegmentViewHelper {
  private SegmentViewHelper() {
  }

  public static void resetView(View view) {
    if (view == null) {
      return;
    }
    view.setAlpha(1);
    view.setTranslationX(0);
    view.setTranslationY(0);
    view.setScaleX(1);
    view.setScaleY(1);
    view.setRotation(0);
  }

  public static void resetSwipeView(View view) {
    if (view != null) {
      view.setTranslationX(0);
    }
  }
}
