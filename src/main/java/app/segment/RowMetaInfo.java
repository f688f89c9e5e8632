package app.segment;

import com.solvavo.api.ui.eb;

/**
 * What a row's metainfo table sets: its skin and whether it can be clicked. It also keeps the
 * selected and unselected state images and the first state of the row's state-image widget.
 */
public class RowMetaInfo {
  public eb skin;
  /**
   * Only a clickable row gets the adapter's click listener.
   */
  public boolean clickable;
  public String selectedImage;
  public String unselectedImage;
  public Object initialState;
}
