// Stand-in for the JavaScript runtime's UI lock.
package app.segment;

import com.solvavo.android.KonyMain;

/**
 * Tells whether the UI takes no touches now.
 */
public final class TouchBlocker {
  private TouchBlocker() {
  }

  /** True while a tap's callback waits to be delivered. */
  public static boolean isBlocking() {
    return KonyMain.tapPending();
  }
}
