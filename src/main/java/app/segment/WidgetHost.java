package app.segment;

import android.view.View;

import com.solvavo.api.ui.eb;

import java.util.LinkedHashMap;

public interface WidgetHost{
  /**
   * Interface fields are implicitly public static final.
   */
  static final Boolean defaultFlag = false;
  void bindHeader(eb view);
  void bindFooter(eb view);
  void bindEmpty(eb view);
  void bindSectionHeader(eb view);
  void bindSectionFooter(eb view);
  
  void attachAdapter(ScrollListener adapter);
  void scrollToRow(int row);
  void scrollToPosition(int section, int rowIndex);
  /**
   * Takes flat indices, as produced by flatIndex in SegmentModel.
   */
  void selectPaths(int [] flatIndices);
  void deselectPaths(int []indices);
  void setHeight(int height);
  View getHostView();
  
  void refresh();
  void cleanup();
  void invalidateLayout();
  void setSectionHeight(int height);
  void setHeaderText(String text);
  void setFooterText(String text);
  int getRowCount();
  void setItemMap(LinkedHashMap<Integer,Object> map);
  void attachView(View attachView);
  void setSelectable(boolean selectable);
  int getSelectedIndex();
  /**
   * Row index is within the section, unlike scrollToRow's single row.
   */
  void selectRow(int section, int rowIndex);		
  void setDataSource(SegTouchListener touchListener);
  
}
