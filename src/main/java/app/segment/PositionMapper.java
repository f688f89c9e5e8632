/*
 * Translates between section and row coordinates and flat indexes in the items vector. The owner
 * shares that vector, which holds one RowInfo per entry, with header entries marked by rowIndex
 * -1. A single section is a special case: a row's flat index is its row index, shifted by one when
 * sectionsAsRows is set. With several sections the section header's offset is used. The invalid
 * result is -1 or, in toSectionAndRow, null.
 */
package app.segment;

import java.util.Vector;

public final class PositionMapper
{
  private ListWidgetBase owner;
  private Vector<ListWidgetBase.SectionBase> sections;
  public Vector<SectionedListWidget.RowInfo> items;
  public boolean cloneRowTemplates = false;

  public PositionMapper(Vector items, Vector sections, SectionedListWidget owner) {
    this.items = items;
    this.sections = sections;
    this.owner = owner;
  }

  /**
   * Gives -1 when there are no sections, when the section is out of range, or when the row is past
   * the section's end. With several sections the result is offset + row - section, so section 2 at
   * offset 8 with row 1 gives 8 + 1 - 2 = 7.
   */
  public final int toFlatIndex(int sectionIndex, int rowIndex) {
    int result;
    if(this.sections.isEmpty()) {
      result = -1;
    } else {
      if(this.sections.size() == 1) {
        result = rowIndex;
      } else if(sectionIndex >= 0 && sectionIndex < this.sections.size() && rowIndex >= 0) {
        SectionedListWidget.SectionInfo section = (SectionedListWidget.SectionInfo)this.sections.get(sectionIndex);
        if(rowIndex >= section.rowItems.size()) {
          result = -1;
        } else {
          result = section.rowInfo.offset + rowIndex - sectionIndex;
        }
      } else {
        result = -1;
      }
    }

    return result;
  }

  /**
   * Uses the same checks, but with several sections it always adds 1: offset 8 and row 1 give 10.
   * With one section, row 3 gives 4 when sectionsAsRows is set and 3 when it is not.
   */
  public final int toFlatIndexOfRow(int sectionIndex, int rowIndex) {
    byte headerOffset = 1;
    int result;
    if(this.sections.isEmpty()) {
      result = -1;
    } else {
      if(this.sections.size() == 1) {
        if(this.owner.sectionsAsRows) {
          headerOffset = 1;
        } else {
          headerOffset = 0;
        }

        result = rowIndex + headerOffset;
      } else if(sectionIndex >= 0 && sectionIndex < this.sections.size() && rowIndex >= 0) {
        SectionedListWidget.SectionInfo section = (SectionedListWidget.SectionInfo)this.sections.get(sectionIndex);
        if(rowIndex >= section.rowItems.size()) {
          result = -1;
        } else {
          result = section.rowInfo.offset + headerOffset + rowIndex;
        }
      } else {
        result = -1;
      }
    }

    return result;
  }

  /**
   * Returns null when no data index is found. Otherwise it fills the given array, or a new one if
   * that is null, with the entry's section and row.
   */
  public final int[] toSectionAndRow(int position, int[] location) {
    int index = this.findNextDataIndex(position);
    if(index == -1) {
      location = null;
    } else {
      if(location == null) {
        location = new int[2];
      }

      SectionedListWidget.RowInfo entry = this.items.get(index);
      location[0] = entry.sectionIndex;
      location[1] = entry.rowIndex;
    }

    return location;
  }

  /**
   * Gives -1 for no sections or for a position at or past the item count. The position is moved
   * forward by its section number plus one, and then past any section change and header entries.
   * For items [H0, r0, r1, H1, r0], position 2 is in section 0, so index is 3. That is H1 in
   * section 1, so index moves 1 further to 4, a data row, and 4 is returned.
   */
  public final int findNextDataIndex(int position) {
    int count = this.items.size();
    if(!this.sections.isEmpty() && position < count) {
      if(this.sections.size() == 1) {
        if(this.owner.sectionsAsRows) {
          return position + 1;
        }

        return position;
      }

      SectionedListWidget.RowInfo entry = this.items.get(position);
      int index = position + (entry.sectionIndex + 1);
      if(index < count) {
        SectionedListWidget.RowInfo next = this.items.get(index);
        if(next.sectionIndex != entry.sectionIndex) {
          index += Math.abs(next.sectionIndex - entry.sectionIndex);
          next = this.items.get(index);
        }

        // header entries carry no row index
        for(; next.rowIndex == -1; next = this.items.get(index)) {
          if(++index >= count) {
            return -1;
          }
        }

        return index;
      }

      return index;
    }

    return -1;
  }
}
