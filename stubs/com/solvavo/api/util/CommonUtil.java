// Stand-in for the JavaScript runtime's value conversions and widget bookkeeping.
package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gv;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

/**
 * Converts script values (type 0 Boolean, 1 Lua number, 2 String), and attaches row widgets to
 * the widget that owns them.
 */
public final class CommonUtil {
  private CommonUtil() {
  }

  /** The value as the type, or null when it cannot be one. */
  public static Object i(Object value, int type) {
    if (value == null || value == LuaNil.nil) {
      return null;
    }
    switch (type) {
      case 0:
        if (value instanceof Boolean) {
          return value;
        }
        if (value instanceof String && (((String) value).equalsIgnoreCase("true")
            || ((String) value).equalsIgnoreCase("false"))) {
          return Boolean.valueOf((String) value);
        }
        return null;
      case 1:
        if (value instanceof Number) {
          return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof String && dp(((String) value).trim())) {
          return Double.valueOf(((String) value).trim());
        }
        return null;
      case 2:
        if (value instanceof String) {
          return value;
        }
        if (value instanceof Number) {
          double d = ((Number) value).doubleValue();
          return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        if (value instanceof Boolean) {
          return value.toString();
        }
        return null;
      default:
        return null;
    }
  }

  /** The value as the type, or def when it cannot be one. */
  public static Object d(Object value, int type, Boolean def) {
    Object result = i(value, type);
    return result != null ? result : def;
  }

  /** The value as a Boolean, or null. */
  public static Object bj(Object value) {
    return i(value, 0);
  }

  /** Whether the string is a number. */
  public static boolean dp(String s) {
    if (s == null) {
      return false;
    }
    try {
      Double.parseDouble(s);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** An int as a Lua number. */
  public static Double fH(int n) {
    return Double.valueOf(n);
  }

  /** Releases removed row widgets: their script clones are dropped and they leave the owner. */
  public static void a(LuaWidget owner, ArrayList widgets) {
    for (Object w : widgets) {
      ((LuaWidget) w).jsCloneCreated = false;
    }
    b(owner, widgets);
  }

  /** Detaches row widgets from the owner. */
  public static void b(LuaWidget owner, ArrayList widgets) {
    for (Object w : widgets) {
      if (w instanceof gv) {
        b(owner, (gv) w);
      }
    }
  }

  /** Detaches a row widget from the owner. */
  public static void b(LuaWidget owner, gv widget) {
    if (widget.ane == owner) {
      widget.ane = null;
    }
  }

  /** Attaches a row widget to the owner, which becomes its parent. */
  public static void c(LuaWidget owner, gv widget) {
    widget.ane = owner;
  }
}
