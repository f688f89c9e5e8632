// Stand-in for the JavaScript runtime's label widget.
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvavo.vm.LuaTable;

/**
 * A label: its view shows its "text" property.
 */
public class LabelWidget extends LuaWidget {
  public LabelWidget(LuaTable props, LuaTable layout, LuaTable skin) {
    init(props, layout, skin);
  }

  @Override
  public void setTable(Object key, Object value) {
    super.setTable(key, value);
    if (amR == KONY_WIDGET_RESTORE && key instanceof String) {
      k((String) key, value);
    }
  }

  @Override
  public String getWidgetDefaultProperty() {
    return ATTR_WIDGET_LABEL;
  }

  @Override
  c kind() {
    return c.LABEL;
  }

  @Override
  public String getType() {
    return "Label";
  }

  @Override
  View createView(Context context) {
    return new TextView(context);
  }
}
