// Stand-in for the JavaScript runtime's selectable widget.
package com.solvavo.api.ui;

/**
 * A widget with a selected value (agF) that a segment sets per row.
 */
public class jt extends LuaWidget {
  /** Key of the selected value. */
  public static final String agF = "selectedValue";
  /** Key set true on such widgets nested in a segment row. */
  public static final String agQ = "inSegmentRow";

  @Override
  public String getWidgetDefaultProperty() {
    return agF;
  }

  /** The widget's selected value as it stands. */
  public Object rS() {
    return getTable(agF);
  }
}
