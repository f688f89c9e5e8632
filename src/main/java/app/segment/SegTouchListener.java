package app.segment;

import android.view.MotionEvent;

/**
 * Receives the touch events that a segment's view sees before it handles them itself.
 */
public interface SegTouchListener {
  /**
   * Returns nothing, so a listener cannot stop the view from handling the event itself.
   */
  void handleTouch(MotionEvent event);
}
