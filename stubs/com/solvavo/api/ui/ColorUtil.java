// Stand-in for the JavaScript runtime's colour parser.
package com.solvavo.api.ui;

/**
 * Parses colour strings.
 */
public final class ColorUtil {
  private ColorUtil() {
  }

  /** "RRGGBB" (opaque) or "RRGGBBAA" (AA the alpha), with or without a leading '#', to ARGB. */
  public static int parseColor(String color) {
    String hex = color.startsWith("#") ? color.substring(1) : color;
    long value = Long.parseLong(hex, 16);
    if (hex.length() == 6) {
      return (int) (0xFF000000L | value);
    }
    if (hex.length() == 8) {
      return (int) ((value & 0xFF) << 24 | value >>> 8);
    }
    throw new IllegalArgumentException("Unknown color: " + color);
  }
}
