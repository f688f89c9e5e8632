package app.segment;

import com.solvavo.vm.LuaTable;

// === Data coordination surface for Lua-backed segment tables =================

public interface LuaTableWriter {
  void addAll(LuaTable table, Object value);
  void addAt(LuaTable table, int index);
  void addDataAt(LuaTable table, int row, int col, Object value);
  void addSectionAt(LuaTable table, int index, Object value);
  void removeAll(Object value);
  void removeAt(int index);
  void removeAt(int index, int slot, Object value);
  void removeSectionAt(int index, Object value);
  void setData(LuaTable table, Object value);
  void setDataAt(LuaTable table, int index);
  void setDataAt(LuaTable table, int row, int col, Object value);
  void setSectionAt(LuaTable table, int row, Object value);
  int removeRowsInRange(Object[] args);
  LuaTable getFirstVisibleRow();
  LuaTable getLastVisibleRow();
  void setAnimations(Object[] values);
  void animateRows(Object[] values);
  void resetRowSwipe(Object key, Object value);
  LuaTable search(LuaTable target, LuaTable source);
  void clearSearch();
  LuaTable getSearchResults();
  /**
   * Builds a table for the span from start to end.
   */
  LuaTable getRowWidget(int start, int end);
}
