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
import com.solvavo.vm.LuaTable;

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

  eb() {
  }

  /**
   * A skin read from a skin table: "backgroundColor", "fontColor", "borderColor" (colour strings
   * RRGGBB or RRGGBBAA, or ARGB numbers), "borderWidth" and "cornerRadius" (dp), "fontSize" (sp).
   */
  public eb(LuaTable value) {
    backgroundColor = color(value.getTable("backgroundColor"), backgroundColor);
    textColor = color(value.getTable("fontColor"), textColor);
    borderColor = color(value.getTable("borderColor"), borderColor);
    borderWidth = cO(number(value.getTable("borderWidth")));
    cornerRadius = cO(number(value.getTable("cornerRadius")));
    fontSize = number(value.getTable("fontSize"));
  }

  private static int number(Object value) {
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  /** A copy of a skin. */
  eb(eb source) {
    backgroundColor = source.backgroundColor;
    gradientColors = source.gradientColors;
    gradientPositions = source.gradientPositions;
    gradientAngle = source.gradientAngle;
    borderColor = source.borderColor;
    borderWidth = source.borderWidth;
    cornerRadius = source.cornerRadius;
    textColor = source.textColor;
    fontSize = source.fontSize;
  }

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
