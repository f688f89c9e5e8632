// Stand-in for the JavaScript runtime's template helpers.
package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ex;
import com.solvavo.api.ui.gv;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashSet;

/**
 * Helpers for row templates: swipe actions, controllers and widget ids.
 */
public final class ak {
  private ak() {
  }

  /**
   * Whether the template or a widget in it has leading ([0]) and trailing ([1]) swipe actions:
   * a swipeMove table with a "leading" or "trailing" entry.
   */
  public static Boolean[] s(gv template) {
    Boolean[] result = {Boolean.FALSE, Boolean.FALSE};
    swipes(template, result);
    return result;
  }

  private static void swipes(LuaWidget widget, Boolean[] result) {
    Object move = widget.getTable(LuaWidget.ATTR_WIDGET_SWIPE_MOVE);
    if (move instanceof LuaTable) {
      if (((LuaTable) move).getTable("leading") != LuaNil.nil) {
        result[0] = Boolean.TRUE;
      }
      if (((LuaTable) move).getTable("trailing") != LuaNil.nil) {
        result[1] = Boolean.TRUE;
      }
    }
    if (widget instanceof gv) {
      for (LuaWidget child : ((gv) widget).aaB) {
        swipes(child, result);
      }
    }
  }

  /**
   * Whether the template's rows get their own controllers: the first
   * enableCloneControllerForRowTemplates found on the template or its parents, else def.
   */
  public static boolean a(gv template, Boolean def) {
    for (LuaWidget w = template; w != null; w = w.getParent()) {
      Object value = w.getTable("enableCloneControllerForRowTemplates");
      if (value != LuaNil.nil) {
        return ((Boolean) CommonUtil.d(value, 0, def)).booleanValue();
      }
    }
    return def.booleanValue();
  }

  /** Makes the script clone of a row widget for the owner; with cloneController, a controller copy. */
  public static void b(gv widget, LuaWidget owner, boolean cloneController) {
    widget.jsCloneCreated = true;
    if (widget.ane == null) {
      widget.ane = owner;
    }
    if (cloneController && widget.controller instanceof LuaTable) {
      LuaTable copy = new LuaTable();
      copy.list.addAll(((LuaTable) widget.controller).list);
      copy.map.putAll(((LuaTable) widget.controller).map);
      widget.controller = copy;
    }
  }

  /** Adds the ids of the template's widgets, then its own, to the set. */
  public static void b(gv template, LinkedHashSet<String> ids) {
    for (LuaWidget child : template.aaB) {
      if (child instanceof gv) {
        b((gv) child, ids);
      } else if (child instanceof ex && ((ex) child).Vu != null) {
        b(((ex) child).Vu, ids);
      }
      if (child.getID() != null) {
        ids.add(child.getID());
      }
    }
    if (template.getID() != null) {
      ids.add(template.getID());
    }
  }

  /** Binds the controller to the row widget: the controller's "view" is the widget. */
  public static void c(gv widget, Object controller) {
    if (controller instanceof LuaTable) {
      ((LuaTable) controller).setTable("view", widget);
    }
  }

  /** Registers the trailing swipe gesture of a row widget shown by the host. */
  public static void e(gv widget, LuaWidget host) {
    if (widget.ane == null) {
      widget.ane = host;
    }
    widget.setSegUISwipeConfigGestures();
  }
}
