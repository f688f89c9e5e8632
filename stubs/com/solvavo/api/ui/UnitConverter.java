// Stand-in for the JavaScript runtime's unit conversion.
package com.solvavo.api.ui;

/**
 * Converts units to pixels.
 */
public final class UnitConverter {
  private UnitConverter() {
  }

  public static int dpToPx(int dp) {
    return eb.cO(dp);
  }
}
