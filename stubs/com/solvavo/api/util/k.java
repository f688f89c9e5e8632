// Stand-in for the JavaScript runtime's gradient drawable.
package com.solvavo.api.util;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;

/**
 * A skin's background: a plain colour, or a linear gradient: the angle in degrees (0 left to
 * right, 90 bottom to top), the colours, and their positions from 0 to 1 (null spreads them
 * evenly).
 */
public class k extends GradientDrawable {
  private static final Orientation[] ORIENTATIONS = {Orientation.LEFT_RIGHT, Orientation.BL_TR,
      Orientation.BOTTOM_TOP, Orientation.BR_TL, Orientation.RIGHT_LEFT, Orientation.TR_BL,
      Orientation.TOP_BOTTOM, Orientation.TL_BR};

  public k(int color) {
    setColor(color);
  }

  public k(int angle, int[] colors, float[] positions) {
    super(ORIENTATIONS[(angle % 360 + 360) % 360 / 45], colors);
    if (positions != null && positions.length == colors.length && Build.VERSION.SDK_INT >= 29) {
      setColors(colors, positions);
    }
  }
}
