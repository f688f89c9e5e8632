package app.segment;

import com.solvavo.vm.LuaTable;

// === Data coordination surface for Lua-backed segment tables =================

public interface LuaTableWriter {
  void setTableValue(LuaTable table, Object value);
  void clearTableIndex(LuaTable table, int index);
  void setTableCell(LuaTable table, int row, int col, Object value);
  void insertTableRow(LuaTable table, int index, Object value);
  void pushValue(Object value);
  void removeIndex(int index);
  void setSlot(int index, int slot, Object value);
  void setEntry(int index, Object value);
  void appendTableValue(LuaTable table, Object value);
  void removeTableEntry(LuaTable table, int index);
  void updateTableCell(LuaTable table, int row, int col, Object value);
  void updateTableRow(LuaTable table, int row, Object value);
  int countArgs(Object[] args);
  LuaTable getSnapshot();
  LuaTable getBackupTable();
  void pushValues(Object[] values);
  void replaceValues(Object[] values);
  void setPair(Object key, Object value);
  LuaTable mergeTables(LuaTable target, LuaTable source);
  void clearState();
  LuaTable getState();
  /**
   * Builds a table for the span from start to end.
   */
  LuaTable createRange(int start, int end);
}
