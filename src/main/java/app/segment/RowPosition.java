/*
 * Holds a row's section index, its row index within the section, and its flat offset, all
 * package-visible.
 */
package app.segment;

public class RowPosition
{
  int sectionIndex;
  int rowIndex;
  int flatOffset;
}
