/*
 * Declares what a list widget's host view provides: skins for background and row states, scroll
 * and touch listeners, margins, paddings and height, scrolling to a row, selection by view or by
 * section and row, header and footer text, and refresh and cleanup calls.
 */
package app.segment;

import android.view.View;

import com.solvavo.api.ui.eb;

import java.util.LinkedHashMap;

public interface WidgetHost{
  /**
   * Interface fields are implicitly public, static and final, so this is a shared constant holding
   * false.
   */
  static final Boolean defaultFlag = false;
  void setBackgroundSkin(eb skin);
  void setNormalSkin(eb skin);
  void setSelectedSkin(eb skin);
  void setFocusedSkin(eb skin);
  void setPressedSkin(eb skin);
  
  void setScrollListener(ScrollListener listener);
  void setViewVisibility(int visibility);
  void scrollToPosition(int section, int rowIndex);
  /**
   * Left, top, right and bottom, in that order.
   */
  void setMargins(int [] margins);
  void setPaddings(int []paddings);
  void setHeight(int height);
  View getHostView();
  
  void refresh();
  void cleanup();
  void invalidateLayout();
  void setSelectionMode(int selectionMode);
  void setHeaderText(String text);
  void setFooterText(String text);
  int getCurrentPosition();
  /**
   * Takes the same Integer-keyed map type that SegmentModel.itemMap holds.
   */
  void setItemMap(LinkedHashMap<Integer,Object> map);
  void selectView(View view);
  void setSelectable(boolean selectable);
  int getSelectionMode();
  /**
   * Row index is within the section.
   */
  void selectRow(int section, int rowIndex);		
  void setTouchListener(SegTouchListener touchListener);
  
}
