// Stand-in for the JavaScript runtime's widget skin.
package com.solvavo.api.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.solvavo.api.util.k;

/**
 * A widget's skin: a background (a colour or a gradient, with an optional border and rounded
 * corners) and a text style.
 */
public class eb {
  int backgroundColor = Color.TRANSPARENT;
  int[] gradientColors;
  float[] gradientPositions;
  int gradientAngle = 270;
  int borderColor = Color.TRANSPARENT;
  int borderWidth;
  float cornerRadius;
  int textColor = Color.BLACK;
  float fontSize;

  /** Density-independent pixels to pixels. */
  public static int cO(int dp) {
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  /** A drawable for an image value that is not an asset name: a Drawable or a Bitmap. */
  public static Drawable Z(Object image) {
    if (image instanceof Drawable) {
      return (Drawable) image;
    }
    if (image instanceof Bitmap) {
      return new BitmapDrawable(Resources.getSystem(), (Bitmap) image);
    }
    return null;
  }

  /** A colour value: a colour string, or a number holding ARGB. */
  static int color(Object value, int fallback) {
    if (value instanceof String) {
      return ColorUtil.parseColor((String) value);
    }
    if (value instanceof Number) {
      return (int) ((Number) value).longValue();
    }
    return fallback;
  }

  /** The background; the border is drawn only when asked for. */
  public Drawable bw(boolean withBorder) {
    GradientDrawable background;
    if (gradientColors != null) {
      background = new k(gradientAngle, gradientColors, gradientPositions);
    } else {
      background = new k(backgroundColor);
    }
    background.setCornerRadius(cornerRadius);
    if (withBorder && borderWidth > 0) {
      background.setStroke(borderWidth, borderColor);
    }
    return background;
  }

  /** Applies the text colour and font to a text view. */
  public void d(TextView view) {
    view.setTextColor(textColor);
    font(view);
  }

  void font(TextView view) {
    if (fontSize > 0) {
      view.setTextSize(fontSize);
    }
  }

  public Drawable nF() {
    return bw(true);
  }

  public Drawable oi() {
    return bw(true);
  }
}
