// Stand-in for the JavaScript runtime's template widget.
package app.segment;

import com.solvavo.api.ui.gv;
import com.solvavo.vm.LuaTable;

/**
 * The root container of a template that rows are copied from.
 */
public class TemplateWidget extends gv {
  public TemplateWidget(LuaTable props, LuaTable layout, LuaTable skin) {
    super(props, layout, skin);
  }
}
