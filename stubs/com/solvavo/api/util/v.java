// Stand-in for the JavaScript runtime's application properties.
package com.solvavo.api.util;

/**
 * Reads numeric application properties.
 */
public final class v {
  private v() {
  }

  /** The property as a long (a system property here), 0 when unset. */
  public static long dt(String key) {
    return Long.getLong(key, 0L).longValue();
  }
}
