/*
 * Holds a sectioned list's data (optional list header items, sections of row wrappers each with an
 * optional header item, and optional footer items) and maps between flat list positions and
 * section and row pairs. Flat positions run through the list headers first, then the sections,
 * then the footers. Whether section header slots count depends on hasSectionHeaders in countItems,
 * getItem, getItemType and sectionRowForPosition, while flatIndex and sectionStartIndex count a
 * slot for every section that has a header. swapItems rearranges rows inside the sections vector
 * through the private move helpers.
 */
package app.segment;

import com.solvavo.api.ui.eb;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

public final class SegmentModel {
  protected eb sectionHeaderSkin, rowSkin, alternateRowSkin;
  protected eb rowFocusSkin, pressedSkin;
  private Vector<RowItem> headerItems;
  private Vector<RowItem> footerItems;
  private Vector<SectionData> sections;
  /**
   * Integer-keyed map created empty in the constructor; getMappedItem reads it and casts its
   * values to RowItem.
   */
  protected LinkedHashMap<Integer, Object>itemMap;
  
  /**
   * Cache of the last total from countItems; only countItems writes it.
   */
  private int itemCount = 0 ;
  /**
   * When true, a section's header item takes its own slot before that section's rows in getItem,
   * getItemType, countItems and sectionRowForPosition.
   */
  protected boolean hasSectionHeaders = false;
  protected boolean retainSelection = false;
  protected boolean wrapContent = false;
  protected int selectedSection = -1, selectedRow = -1;
  protected RowItem selectedItem = null;
  protected LuaTable visibleAnimation = null;
  protected LuaTable invisibleAnimation = null;
  
  /**
   * Modes for moveEntry: modeAppend appends at the end of the target rows, modePrepend inserts at the
   * front.
   */
  private final int modeAppend = 0, modePrepend = 1;
  
  /**
   * Field initializers run in order, so defaultSelectionBehavior starts as the initial 0 of
   * selectionBehavior.
   */
  protected int selectionBehavior = 0, defaultSelectionBehavior = selectionBehavior ;
  public boolean autoScroll = false;
  
  
  /**
   * The vector reference is stored as given, so swapItems edits the caller's vector and the
   * caller's edits show up here.
   */
  public SegmentModel(Vector<SectionData> sections) {
    this.sections = sections;
    this.itemMap = new LinkedHashMap<Integer, Object>();
  }
  
  public final void setHeaderItems(Vector<RowItem> items) {
    headerItems = items;
  }
  
  public final void setFooterItems(Vector<RowItem> items) {
    footerItems = items;
  }
  
  /**
   * Counts sections with a non-null header, whether or not hasSectionHeaders is set.
   */
  private int countSectionHeaders() {
    int headers = 0;
    SectionData sd;
    for (int i = 0, j = sections.size(); i < j; ++i) {
      if ((sd = sections.get(i)).header != null)
        headers++;
    }
    return headers;
  }
  
  /**
   * Sums list headers, every section's rows and footers, plus one slot per section header only
   * when hasSectionHeaders is set. Example: 2 headers, sections of 3 and 2 rows with one header, 1
   * footer, flag on: 2+5+1+1 = 9.
   */
  public final int countItems() {
    int count = 0;
    if(headerItems!=null)
    	count += headerItems.size();
    for (int i = 0, j = sections.size(); i < j; ++i) {
      count += sections.get(i).rows.size();
    }
    if(footerItems!=null)
    	count += footerItems.size();
    if(hasSectionHeaders)
    	count += countSectionHeaders();
    return (itemCount = count);
  }
  
  /**
   * Returns the flat position of a row, list headers included, or -1 when the section is out of
   * range, the row is past the section's end, or row is -1 in a section without a header. Example:
   * 2 list headers, section 0 with a header and 3 rows, section 1 without one: (1, 1) gives 4 + 1
   * + 2 = 7.
   */
  public final int flatIndex(int section, int row) {
    int rv = -1;
    int numSectionsRow = 0 ;
    int sz = sections.size();
    if(sz > 0  && section >= 0 && section < sections.size()){	
    rv = 0;
    for (int i = 0 ; i < sz ; i++){
    	
    	SectionData sd  = sections.get(i);
    	numSectionsRow = sd.rows.size();
		if(i == section){
			if( (row != -1) && ( row < numSectionsRow)){
			   rv += row + (sd.header != null? 1:0);
			}
			else if ( row == -1){
				// Row -1 asks for the header slot, which is the section's start already held in
				// rv; a section without a header has no such slot.
				if (sd.header == null) rv = -1;
				break;
			}
			else if (row >= numSectionsRow){
				rv =-1;
			}
			break;
		}
		else{
			rv+= numSectionsRow + (sd.header != null?1:0);
		}
    }
    // A row below -1 can push rv negative; any negative result becomes -1.
    if(rv < 0){
    	rv =-1;
    }
    }
    // Only a valid position is shifted past the list header items.
    if(rv != -1){
    	int headerCount =0;
    	headerCount = (headerItems != null)?headerItems.size():0;
    	rv += headerCount;
    	return rv;
    }
    return rv;
  }
  
  
  
  /**
   * Counts the slots the sections occupy: all rows, plus section headers when hasSectionHeaders is
   * set. List headers and footers are left out.
   */
  public final int countSectionItems() {
    int count = 0;
    for (int i = 0, j = sections.size(); i < j; ++i) {
      count += sections.get(i).rows.size();
    }
    
    if(hasSectionHeaders)
    	count += countSectionHeaders();
    return count ;
  }
  
  /**
   * Maps an index counted from the first section slot to its item, or null past the last section.
   * Example with headers on: sections [header + 2 rows, header + 1 row], i = 3 is not below 3, so
   * i becomes 0 in section 1 and yields its header.
   */
  private RowItem itemInSections(int i) {
    RowItem ri = null;
    if (hasSectionHeaders) {
      boolean found = false;
      SectionData sd = null;
      Vector<RowWrapper> items = null;
      int section,j,max,count;
      for (section = 0, j = sections.size(); section < j; ++section) {
        sd = sections.get(section);
        items = sd.rows;
        max = items.size();
        count = max + (sd.header != null ? 1 : 0);
        if (i < count) {
          found = true;
          break;
        }
        i -= count;
      }
      if (found) {
        if (i == 0 && sd.header != null) {
          ri = sd.header;
        } else {
          ri = items.get(i - (sd.header != null ? 1 : 0)).item;
        }
      }
      
    } else {
      boolean found = false;
      int section = 0,j, max;
      Vector<RowWrapper> items = null;
      for (section = 0, j = sections.size(); section < j; ++section) {
        items = sections.get(section).rows;
        max = items.size();
        if (i < max) {
          found = true;
          break;
        }
        i -= max;
      }
      if (found) {
        ri = items.get(i).item;
      }
      
    }
    return ri;
  } 
  
  
  /**
   * Splits the flat index into list headers, section slots (sized by countSectionItems) and
   * footers. Example: 2 list headers and 5 section slots put index 8 at footer 1.
   */
  public final RowItem getItem(int index) {
    RowItem ri = null;
    if(index<0)
    	return ri;
    int listHeaderCount = (headerItems != null ? headerItems.size() : 0);
    int sectionCount = countSectionItems();
    if (index < listHeaderCount) { 								
      ri = headerItems.get(index);
    } else if (index < (listHeaderCount + sectionCount)) { 		
      ri = itemInSections(index - (listHeaderCount));
    } else if (footerItems != null) {
    	if( footerItems.size()>0 && index >= (listHeaderCount + sectionCount)) 			
    		ri = footerItems.get(index-(listHeaderCount + sectionCount));
    }
    
    return ri;
  }
  /**
   * Returns null when nothing is stored under the index.
   */
  public final RowItem getMappedItem(int index){
	  return (RowItem)itemMap.get(index);
  }
  
  
   /**
    * Uses the same split as getItem and returns the item's type. It falls back to 0 when
    * itemInSections finds nothing or the footers are null or empty.
    */
   public final int getItemType(int index) {
    int type = 0;
    int listHeaderCount = (headerItems != null ? headerItems.size() : 0);
    int sectionCount = countSectionItems();
    if (index < listHeaderCount) { 								
      type = headerItems.get(index).type;
    } else if (index < (listHeaderCount + sectionCount)) { 		
      RowItem ri = itemInSections(index - (listHeaderCount));
      if (ri != null) {
        type = ri.type;
      }
    } else if (footerItems != null){
    	if(footerItems.size() > 0 && index >= (listHeaderCount + sectionCount)) 						
    		type = footerItems.get(index-(listHeaderCount + sectionCount)).type;
    }
    return type;
  }
  
  
  /**
   * Counts index over section rows only, with no list headers or header slots, and returns the
   * section and row, or null for a negative index or one not below the total row count. Example:
   * sections of 3 and 2 rows put index 4 at {1, 1}.
   */
  public final int[] sectionRowOf(int index) {
    int[] sr = null;
    if (index >= 0) {
      int sectionIndex = -1;
      boolean found = false;
      int last = sections.size() - 1;
      for (SectionData sd : sections) {
        sectionIndex++;
        int count = sd.rows.size();
        if (index < count) {
          found = true;
          break;
        }
        index -= count;
        // An index equal to the total row count stops here with found still false, so the result
        // is null.
        if (index == 0 && sectionIndex == last) {
          break;
        }
      }
      if (found) {
        sr = new int[] { sectionIndex, index };
      }
    }
    return sr;
  }

  /**
   * Converts a flat position, list headers included, to a section and row. Returns null when the
   * position lies before or after the sections, or when there are no sections.
   */
  public final int[] sectionRowForPosition(int position) {	 
    if(sections != null && !sections.isEmpty()){
     int offset = (headerItems != null ? headerItems.size() : 0);
     int r = position - offset;
     if (r < 0) { 
    	 return null; 
     }
	 // Without section headers the sections' rows follow one another with no header slots.
	 if(!hasSectionHeaders){
		 for (int i = 0; i < sections.size(); ++i) {
		   SectionData sd = sections.get(i);
		   if (r < sd.rows.size()) {
		     return new int[] { i, r };
		   }
		   r -= sd.rows.size();
		 }
		 return null;
	 }
     // A header takes the first slot of its section and is reported as row -1. Example: one list
     // header, section 0 with a header and 2 rows: position 2 gives r = 1, so {0, 0}.
     int sz  = sections.size();
     for (int i = 0; i< sz; ++i) {
        SectionData sd = sections.get(i);
        int rowCount = sd.rows.size() + (sd.header != null ? 1 : 0);
        if (r < rowCount) {
           if (sd.header == null) return new int[] { i, r };
           if (r == 0)  return new int[] { i, -1 };
           return new int[] { i, (r - 1) };
        }
        r -= rowCount;
      }
      }
    return null;
  }
  
  /**
   * Takes an index counted from the first section slot, with a slot for each section header, and
   * returns the slot where the containing section starts. Past every section it returns the total
   * slot count; no sections give -1. Example: sections of header + 3 rows and 2 rows put index 5
   * at 4.
   */
  public final int sectionStartIndex(int index) {	  
    int sz = sections.size();
    if(sz <= 0) { return -1; }
    int sectionStartIndex = 0;
    for (int i=0 ;i < sz ; i++){
    	SectionData sd = sections.get(i);
	    int rowCount = sd.rows.size() + (sd.header != null ? 1 : 0);
		if (index < rowCount ){     
		  return sectionStartIndex;
		}
		index -= rowCount;
		sectionStartIndex += rowCount;
    }
    return sectionStartIndex;
  }
  
  /**
   * A section item gives its flat position, list headers included. A header or footer item gives
   * its position within that list.
   */
  public final int indexOfItem(RowItem item) {
    int index = -1;
    if (item == null) {
      return index;
    }
    // Header and footer items are found with Vector.indexOf, which compares with equals; section
    // rows are compared by reference.
    if (headerItems != null && headerItems.size()>0) {
      index = headerItems.indexOf(item);
      if (index != -1) return index;
    }
    index = indexOfSectionItem(item);
    if (index != -1) return index + (headerItems != null ? headerItems.size() : 0);
    if (footerItems != null && footerItems.size()>0) {
      index = footerItems.indexOf(item);
      if (index != -1) return index;
    }
    return index;
  }
  
  
  /**
   * Returns the item's position counted from the first section slot, or -1. With section headers
   * on, a section with a header spans one extra slot, and the header sits at its first slot.
   */
  private int indexOfSectionItem(RowItem item) {
    if (hasSectionHeaders) {
      int count = 0 ;
      if (sections != null) {
        int sectionCount  = sections.size(); 
        for (int i = 0 ; i < sectionCount ; i++){
          SectionData sd  = sections.get(i); 
          if (sd.header == item) {
            // count is 0 for the first section, so both arms give the section's starting slot.
            return (i == 0 ? 0 : count);
          }
          Vector<RowWrapper> rows = sd.rows;
          int index = indexOfEntry(rows, item);
          if (index != -1) {
            return count + (index + (sd.header != null ? 1 : 0));
          }
          count += rows.size() + (sd.header != null ? 1 : 0);
        }
        // Reached only when no section holds the item; it refreshes the itemCount cache before -1
        // is returned.
        countItems();
      }
    }
    else if (sections != null) {
      // With section headers off the rows of all sections are counted, one after another.
      int count = 0;
      for (SectionData sd : sections) {
        int index = indexOfEntry(sd.rows, item);
        if (index != -1) return count + index;
        count += sd.rows.size();
      }
    }
    
    return -1;
  }
  
  /**
   * Returns the first wrapper whose item is the same reference as item; equals is not consulted.
   */
  public static int indexOfEntry(Vector<RowWrapper> rows, RowItem item) {
    int index = -1;
    if (item == null) return index;
    for (int i=0 ;i < rows.size() ; i++){
        RowWrapper rw = rows.get(i);
        if (rw.item == item) {
          index = i;
          break;
        }
    }
    return index;
  }
  
  /**
   * Each array is a section and a row. Both entries are read before anything moves, so later steps
   * still hold the original references.
   */
  public final void swapItems(int[] src, int[] dest) {  
    RowWrapper srcItem = entryAt(src[0], src[1]);
    RowWrapper destItem = entryAt(dest[0], dest[1]);
    // Two rows of one section trade places. Example: rows [A, B, C], src {0, 0}, dest {0, 2}: C
    // replaces index 0, giving [C, B, C]; then A replaces index 2, giving [C, B, A].
    if (src[0] == dest[0]&& src[1] >=0 && dest[1] >= 0){

    moveEntry(sections.get(src[0]).rows,src[1],destItem,true,-1);
    moveEntry(sections.get(dest[0]).rows,dest[1],srcItem,true,-1);
    return;
    }
    // A section header (row -1) is no entry of the rows, so there is nothing to move.
    if (srcItem == null) {
    	return;
    }
    // From here the source is a real row. If it shares a section with dest, dest's row is
    // negative, which is the header position.
    int moveMode=-1;
    if (src[0] == dest[0]){
    	int firstSection =0 ;
    	// Dropping a row onto its own section's header moves it to the end of the previous
    	// section; the first section has none, so nothing changes.
    	if(dest[0] == firstSection){
    		return;
    	}
    	moveMode = modeAppend;
    	
    	// This decrement changes the caller's dest array.
    	dest[0]--;
    }
    else{
    	// Across sections the row goes to the front of the target section; dest[1] plays no part
    	// in placement.
    	moveMode = modePrepend;
    }
    removeAt(sections.get(src[0]).rows, src[1]);
    moveEntry(sections.get(dest[0]).rows, dest[1], srcItem, false, moveMode);
    
  }
  
  /**
   * Returns null for a negative section or row, or an empty section. For a non-empty section, row
   * must be below its size.
   */
  private RowWrapper entryAt(int section, int row) {
    RowWrapper rv = null;
    if (section >= 0 && row >= 0) {
      SectionData sd = sections.get(section);
      if (sd.rows != null) {
        if (sd.rows.size() > 0) {
          rv = sd.rows.get(row);
        }
      }
    }
    return rv;
  }
  
  /**
   * With inPlace the entry at index is replaced. Otherwise index is ignored and mode picks the end
   * or the front; any other mode adds nothing.
   */
  private void moveEntry(Vector<RowWrapper> rows, int index, RowWrapper entry, boolean inPlace, int mode) {
    if (inPlace) {
        removeAt(rows, index);
        insertAt(rows, index, entry);
    }
    else {
    	if(mode  == modeAppend)
    		rows.add(rows.size(), entry);
    	else if(mode == modePrepend) 
    		rows.add(0, entry);
    }
  }
  
  /**
   * Out-of-range indexes are ignored.
   */
  private static void removeAt(Vector<RowWrapper> rows, int index) {
    if (index >= 0 && index <= rows.size() - 1)
      rows.remove(index);
  }
  
  /**
   * An index outside 0 to size appends at the end instead.
   */
  private static  void insertAt(Vector<RowWrapper> rows, int index, RowWrapper rw) {
    if (index >= 0 && index <= rows.size())
      rows.add(index, rw);
    else
      rows.add(rw);
  }
  
}
