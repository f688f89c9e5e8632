package app.segment;

import com.solvavo.vm.LuaTable;

/** The calls SegmentLibrary dispatches to the recycler list widget, named after the runtime methods. */

public interface LuaTableWriter {
  void addAll(LuaTable data, Object animation);
  void addAt(LuaTable data, int index);
  void addDataAt(LuaTable data, int rowIndex, int sectionIndex, Object animation);
  void addSectionAt(LuaTable sections, int sectionIndex, Object animation);
  void removeAll(Object animation);
  void removeAt(int index);
  void removeAt(int rowIndex, int sectionIndex, Object animation);
  void removeSectionAt(int sectionIndex, Object animation);
  void setData(LuaTable data, Object animation);
  void setDataAt(LuaTable data, int index);
  void setDataAt(LuaTable data, int rowIndex, int sectionIndex, Object animation);
  void setSectionAt(LuaTable section, int sectionIndex, Object animation);
  int removeRowsInRange(Object[] args);
  LuaTable getFirstVisibleRow();
  LuaTable getLastVisibleRow();
  void setAnimations(Object[] args);
  void animateRows(Object[] args);
  void resetRowSwipe(Object widgetId, Object indexInfo);
  LuaTable search(LuaTable conditions, LuaTable config);
  void clearSearch();
  LuaTable getSearchResults();
  /**
   * The row widget at the given section and row, or null when that row is not on screen.
   */
  LuaTable getRowWidget(int sectionIndex, int rowIndex);
}
