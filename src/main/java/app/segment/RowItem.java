package app.segment;

/**
 * One item of the recycler list: a row, a section header, or a list header or footer.
 */
public class RowItem {
  public int type;
}
