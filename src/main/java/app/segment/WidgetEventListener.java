/*
 * Callbacks for a widget being bound to its WidgetData and property table, and for a named widget
 * event.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public interface WidgetEventListener
{
  void onWidgetBound(LuaWidget widget, WidgetData data, LuaTable properties);

  void onWidgetEvent(LuaWidget.c event, String name);
}
