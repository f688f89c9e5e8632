// Stand-in for the JavaScript runtime's application properties.
package com.solvavo.api.util;

/**
 * Reads numeric application properties.
 */
public final class PropertyUtil {
  private PropertyUtil() {
  }

  /** The property as a long (a system property here), 0 when unset. */
  public static long getLongProperty(String key) {
    return v.dt(key);
  }
}
