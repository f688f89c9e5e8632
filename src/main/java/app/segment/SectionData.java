package app.segment;

import java.util.Vector;

/**
 * One section of the recycler list: its optional header row and its rows.
 */
public class SectionData {
  /**
   * Null when the section has no header row, as after the no-argument constructor.
   */
  public RowItem header;
  public Vector<RowWrapper> rows = new Vector<RowWrapper>();

  public SectionData() {
  }

  public SectionData(RowItem header) {
    this.header = header;
  }
}
