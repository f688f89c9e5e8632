// Stand-in for the JavaScript runtime's default widget settings.
package com.solvavo.api.ui;

/**
 * The defaults a widget made from one property table starts from.
 */
public final class WidgetDefaults {
  private static final WidgetDefaults INSTANCE = new WidgetDefaults();

  private WidgetDefaults() {
  }

  public static WidgetDefaults get() {
    return INSTANCE;
  }
}
