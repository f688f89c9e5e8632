/*
 * Pairs either a native widget or an Android View with caller user data, and keeps the property
 * table bound to it. bindValue treats a LuaTable as the whole table. Any other value is stored
 * under the widget's default property in a table made on first use, and the visible flag is set to
 * true.
 */
package app.segment;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public class WidgetData
{
  public Object nativeWidget;
  public View nativeView;
  public Object userData;
  public LuaTable properties;

  public WidgetData(com.solvavo.api.ui.gv widget, Object userData) {
    this.nativeWidget = widget;
    this.userData = userData;
  }

  public WidgetData(View view, Object userData) {
    this.nativeView = view;
    this.userData = userData;
  }

  /**
   * A table replaces properties outright. A non-table value updates the existing table, so keys
   * set earlier stay in place.
   */
  public final void bindValue(LuaWidget widget, Object value) {
    if(value instanceof LuaTable) {
      this.properties = (LuaTable)value;
    } else {
      if(this.properties == null) {
        this.properties = new LuaTable();
      }

      this.properties.setTable(widget.getWidgetDefaultProperty(), value);
      this.properties.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
    }

  }
}
