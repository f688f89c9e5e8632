// Stand-in for the JavaScript runtime's skin made from a skin value.
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.solvavo.vm.LuaTable;

/**
 * A skin read from a skin table: "backgroundColor", "fontColor", "borderColor" (colour strings
 * RRGGBB or RRGGBBAA, or ARGB numbers), "borderWidth" and "cornerRadius" (dp), "fontSize" (sp).
 */
public class WidgetSkin extends eb {
  public WidgetSkin() {
  }

  public WidgetSkin(LuaTable value) {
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
  WidgetSkin(eb source) {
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

  public Drawable createBackground(boolean withBorder) {
    return bw(withBorder);
  }

  public Drawable getBackground() {
    return bw(true);
  }

  public int getTextColor() {
    return textColor;
  }

  public void applyFont(TextView view) {
    font(view);
  }
}
