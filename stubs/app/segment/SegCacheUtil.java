// Stand-in for the JavaScript runtime's template cache.
package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Makes templates named by the script and releases their controllers.
 */
public final class SegCacheUtil {
  private SegCacheUtil() {
  }

  /** A new template for the name: the stand-in has no template definitions, so it is empty. */
  public static Object createTemplate(Object name) {
    LuaTable props = new LuaTable();
    props.setTable(LuaWidget.ATTR_WIDGET_ID, name);
    return new TemplateWidget(props, null, null);
  }

  /** Releases the named controller; the stand-in keeps controllers only on their widgets. */
  public static void releaseController(Object controllerName) {
  }
}
