// Stand-in for the JavaScript runtime's row context provider.
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Gives the row context table (section, row, widget) of a widget in a row.
 */
public interface nj {
  LuaTable a(gv widget, boolean needsReadOnlyClone);
}
