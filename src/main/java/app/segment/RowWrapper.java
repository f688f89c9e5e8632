package app.segment;

/**
 * A section's slot for one row item.
 */
public class RowWrapper {
  /**
   * Sections hold these slots rather than the row items themselves.
   */
  public RowItem item;

  public RowWrapper(RowItem item) {
    this.item = item;
  }
}
