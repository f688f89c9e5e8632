// Stand-in for the JavaScript runtime's skin lookup.
package com.solvavo.api.util;

import com.solvavo.api.ui.eb;
import com.solvavo.vm.LuaTable;

/**
 * Turns skin values into skins.
 */
public final class an {
  private an() {
  }

  /** A skin itself, or the skin a skin table describes; null for anything else. */
  public static eb bm(Object value) {
    if (value instanceof eb) {
      return (eb) value;
    }
    if (value instanceof LuaTable) {
      return new eb((LuaTable) value);
    }
    return null;
  }
}
