// Stand-in for the JavaScript runtime's count of scrolling containers.
package com.solvavo.api.ui;

/**
 * Counts the scroll containers that are scrolling now.
 */
public final class ScrollTracker {
  public static int activeCount;

  private ScrollTracker() {
  }
}
