package app.segment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nb;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

/*
 * Segment widget backed by a RecyclerView: manages the rows and sections of the segment,
 * including data insertion and row click wiring.
 */
public final class RecyclerSegmentWidget extends LuaWidget implements SegRecyclerView.ScrollEventListener, LuaTableWriter {
    private static String dataKey = "data";
    private static String widgetDataMapKey = "widgetDataMap";

    private int rowMode;
    private int bindMode;
    private LuaTable cachedTable;
    private Vector<RowItem> pendingRows;
    private Vector<RowItem> footerRows;
    private Vector<SectionData> sections = new Vector<>(1);

    private LuaTable sectionData;
    private LuaTable inputRows;
    private LuaTable indexTable = new LuaTable();

    private LuaTable widgetDataMap;
    private SegmentModel segmentModel;
    private RecyclerView.LayoutManager layoutManager = null;
    private RowAdapter adapter = null;
    private SegmentScrollHelper scrollHelper = null;


    final class RowClickFunction extends Function {
        private RecyclerSegmentWidget owner;
        RowClickFunction() {
            owner = RecyclerSegmentWidget.this;
        }

        @Override
        public final Object[] execute(Object[] args) throws Exception {
        	// The callback receives section and row as boxed Integers in slots 1 and 2. These are
        	// read before the slots are overwritten further down.
        	int section = (int) (Integer)args[1];
            int row = (int)(Integer)args[2];
        	boolean clnDuration = (boolean)((Boolean)args[3]);

            // Selection is recorded even when no onRowClick handler is set, so the model always
            // reflects the last tapped row.
            owner.segmentModel.selectedSection = section;
            owner.segmentModel.selectedRow = row;
            Object val = RecyclerSegmentWidget.super.getTable(onRowClickKey);
            if (val != LuaNil.nil) {
                if (owner.enableHapticFeedback && owner.Vv != null)
                    owner.Vv.performHapticFeedback(0);
                // The caller's args array is changed in place, and that same array is what the
                // handler receives. Slot 0 and slot 3 are passed on untouched.
                args[1] = CommonUtil.fH(section);
                args[2] = CommonUtil.fH(row);

                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) val).execute(args);
            }
            return null;
        }
    }

    final class TemplateTouchHandler implements nb {
        private RecyclerSegmentWidget owner;
        TemplateTouchHandler() {
            owner = RecyclerSegmentWidget.this;
        }

        public final void f(TemplateWidget templateWidget) {
            LuaWidget widget = templateWidget;
            // This climbs to the outermost ancestor whose parent is not a gv. The flag is cleared
            // there, not on the template itself.
            while (widget.getParent() instanceof com.solvavo.api.ui.gv) {
                widget = (com.solvavo.api.ui.gv)widget.getParent();
            }
            widget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    /**
     * Every row added here is flagged isHeader and appended to pendingRows. The vector is never
     * cleared, so repeated calls accumulate. Null or empty input returns before the model is
     * touched.
     */
    public final void addRows(Vector<com.solvavo.api.ui.gv> headerCoreWgts) {
        if (headerCoreWgts == null) {
            return;
        }
        int size = 0;
        if ((size = headerCoreWgts.size()) <= 0) {
            return;
        }
        if (pendingRows == null) {
            pendingRows = new Vector<>(size);
        }

        for (int i = 0; i < size; i++) {
            RowItem t = new RowItem();
            t.isHeader = true;
            com.solvavo.api.ui.gv coreWgt = headerCoreWgts.get(i);
            t.itemKey = registerItemKey(coreWgt, t);
            t.widget = coreWgt;
            pendingRows.add(t);
        }
        if (segmentModel != null)
            segmentModel.setHeaderItems(pendingRows);
        // The adapter is refreshed only while the widget is in the restore state. Otherwise the
        // rows wait for the next bind.
        if (amR == KONY_WIDGET_RESTORE) {
            refreshData();
        }
    }

    /**
     * Despite the name, rows added here are flagged isFooter and go into footerRows, which also
     * accumulates across calls.
     */
    public final void addHeaderRows(Vector<com.solvavo.api.ui.gv> headerCoreWgts) {
        if (headerCoreWgts == null) {
            return;
        }
        int size = 0;
        if ((size = headerCoreWgts.size()) <= 0) {
            return;
        }
        if (footerRows == null) {
            footerRows = new Vector<>(size);
        }

        for (int i = 0; i < size; i++) {
            RowItem t = new RowItem();
            t.isFooter = true;
            com.solvavo.api.ui.gv coreWgt = headerCoreWgts.get(i);
            t.itemKey = registerItemKey(coreWgt, t);
            t.widget = coreWgt;
            footerRows.add(t);
        }
        if (segmentModel != null)
            segmentModel.setFooterItems(footerRows);
        if (amR == KONY_WIDGET_RESTORE) {
            refreshData();
        }
    }

    private void setSegmentData(LuaTable age, Object parent) {
        // Mode 2 marks data bound through this setter. addAll, addDataAt and addSectionAt set 0,
        // and pushValue sets 1.
        bindMode = 2;
        KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Setting data at SetData()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        else {
            // Before the segment is populated, the table is only stored in the data property and
            // nothing is rendered.
            if (rowMode == 0 && sections.size() == 0) {
                super.setTable(dataKey, age);
                return;
            }
            // Existing rows are dropped first, so a null or empty table leaves the segment empty.
            resetData(null);
            if (age != null) {
                Vector<Object> data = age.list;
                if (data.size() <= 0) {
                    return;
                }
                // Whether the data has sections is decided from its first element only.
                segmentModel.hasSectionHeaders = hasContent(data, 0);
                unregisterTemplates();
                LuaTable tp2 = null;
                if (parent != null) {
                    if (parent instanceof LuaTable) {
                        tp2 = (LuaTable) parent;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                appendRows(data, tp2);
            }
            // Once rows live in sections, the data property is cleared so the two can't disagree.
            super.setTable(dataKey, LuaNil.nil);
        }
    }

    @Override
    public final void setTableValue(LuaTable table, Object template) {
        // A non-null cachedTable switches every add method to work on sectionData and indexTable
        // instead of the live sections.
        if (cachedTable != null) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Enter addAllAndSearch()");
            Vector<Object> dataList = table.list;
            if (dataList.size() == 0) {
                return;
            }
            unregisterTemplates();
            // if only one is empty, and not the other one, throw exception
            if (hasContent(sectionData.list, 0) != hasContent(dataList, 0)) {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
            if(hasContent(sectionData.list, 0)) {
                Vector<Object> existingList = sectionData.list;
                // The insertion position is the old size, so the new rows are appended.
                // matchSections then numbers them starting from that section. For example, with 3
                // existing sections, the new ones start at index 3.
                int insertionPos = sectionData.list.size();
                if (existingList.size() <= insertionPos) {
                    insertionPos = existingList.size();
                    existingList.addAll(dataList);
                } else {
                    existingList.addAll(insertionPos, dataList);
                }
                // The index table is compared as text before and after, so the view is rebuilt
                // only when the new data actually matched something.
                String oldIdx = indexTable.toString();
                matchSections(inputRows.list, dataList, indexTable, insertionPos);
                if (!oldIdx.equals(indexTable.toString()))
                    rebuildSections();
            } else {
                sectionData.list.add(dataList);
                String oldIdx = indexTable.toString();
                matchRows(inputRows.list, dataList, 0.0, 0.0, indexTable);
                if (!oldIdx.equals(indexTable.toString()))
                    rebuildSections();
            }
            return;
        }
        bindMode = 0;
        KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Enter addAll()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            // the segment is not populated yet, so the rows are collected in the data property
            Object stored = super.getTable(dataKey);
            LuaTable storedTable;
            if (stored != LuaNil.nil) {
                storedTable = (LuaTable) stored;
            } else {
                storedTable = new LuaTable();
            }
            Vector<Object> existingList = storedTable.list;
            Vector<Object> inputList = table.list;
            // Empty input returns here, so an empty table is never written into the data property.
            if (inputList.size() == 0) {
                return;
            }
            // The format check only applies once something is stored. The first addAll fixes the
            // format.
            if (existingList.size() != 0 && hasContent(existingList, 0) != hasContent(inputList, 0)) {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
            existingList.addAll(inputList);
            super.setTable(dataKey, storedTable);
        } else {
            Vector<Object> data = table.list;
            if (data.size() > 0) {
                unregisterTemplates();
                boolean hasSections = hasContent(data, 0);
                LuaTable tp2 = null;
                if (template != null) {
                    if (template instanceof LuaTable) {
                        tp2 = (LuaTable) template;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                // The input is accepted as-is when its sectioned-ness equals the model's current
                // format.
                if (segmentModel.hasSectionHeaders && hasSections || !segmentModel.hasSectionHeaders && !hasSections) {
                    appendRows(data, tp2);
                    return;
                }
                // With no sections yet, the incoming data decides the format instead of being
                // rejected.
                if (sections.size() == 0) {
                    segmentModel.hasSectionHeaders = hasSections;
                    appendRows(data, tp2);
                    return;
                }
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
        }
    }

    @Override
    public final void setTableCell(LuaTable rowTable, int rowIndex, int sectionIndex, Object template) {
        if (cachedTable != null) {
            // Negative indices are logged and ignored rather than thrown.
            if (rowIndex < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            } else if (sectionIndex < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            unregisterTemplates();

            if (hasContent(sectionData.list, 0)) {
                if (sectionData.list.size() <= sectionIndex) {
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                int i, count;
                int pos = -1;
                LuaTable sec = null;
                // Each section entry holds its row list at list index 1.
                Vector<Object> sectionList = ((LuaTable)((LuaTable)sectionData.list.get(sectionIndex)).list.get(1)).list;
                if(sectionList.size() <= rowIndex) {
                    // A row index past the end becomes an append. rowIndex is updated to the real
                    // position so the shift below uses it. For example, 9 into a 4-row section
                    // becomes 4.
                    rowIndex = sectionList.size();
                    sectionList.add(rowTable);
                }
                else{
                    sectionList.add(rowIndex,rowTable);
                }

                int rowCount = sectionList.size();
                Vector<Object> tmp = new Vector<>();
                tmp.add(rowTable);
                //realign indices
                count = indexTable.list.size();
                // Index entries are [section, row] pairs stored as Doubles. Entries in this
                // section at or after the insert point move down one row. For example, inserting
                // at row 2 turns [1,2] and [1,5] into [1,3] and [1,6].
                for(i = 0; i < count; ++i) {
                    sec = (LuaTable)indexTable.list.elementAt(i);
                    int s = ((Double)sec.list.elementAt(0)).intValue();
                    int r = ((Double)sec.list.elementAt(1)).intValue();
                    if(s == sectionIndex && r >= rowIndex && r <= rowCount) {
                        if(pos == -1)
                            pos = i;
                        sec.list.set(1, (double)(r + 1));
                    }
                }
                LuaTable list = new LuaTable();
                matchRows(inputRows.list, tmp, sectionIndex, rowIndex, list);
                if(list.size() > 0) {
                    sec = (LuaTable)list.list.elementAt(0);
                    // The new match goes where the first shifted entry was, so indexTable stays in
                    // row order. With no shifted entry, it is appended.
                    if(pos != -1)
                        indexTable.list.add(pos,sec);
                    else
                        indexTable.list.add(sec);
                    // The view is rebuilt only when the new row matched.
                    rebuildSections();
                }
                return;
            }
            // Flat data has a single implicit section, so only section 0 is accepted.
            if (sectionIndex == 0) {
                int i, count;
                int pos = -1;
                LuaTable sec = null;
                if(sectionData.list.size() <= rowIndex){
                    rowIndex = sectionData.list.size();
                    sectionData.list.add(rowTable);
                }
                else {
                    sectionData.list.add(rowIndex, rowTable);
                }
                int rowCount = sectionData.list.size();
                Vector<Object> tmp = new Vector<>();
                tmp.add(rowTable);
                //realign indexes
                count = indexTable.list.size();
                for(i = 0; i < count; ++i) {
                    sec = (LuaTable)indexTable.list.elementAt(i);
                    int r = ((Double)sec.list.elementAt(1)).intValue();
                    // Section is ignored here because flat data has only one section.
                    if(r >= rowIndex && r <= rowCount) {
                        if(pos == -1)
                            pos = i;
                        sec.list.set(1, (double)(r + 1));
                    }
                }
                LuaTable list = new LuaTable();
                matchRows(inputRows.list, tmp, sectionIndex, rowIndex, list);
                if(list.size() > 0) {
                    sec = (LuaTable)list.list.elementAt(0);
                    if(pos != -1)
                        indexTable.list.add(pos,sec);
                    else
                        indexTable.list.add(sec);
                    rebuildSections();
                }
                return;
            }
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        bindMode = 0;
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        } else if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            // the segment is not populated yet, so the row is stored in the data property
            Object old = super.getTable(dataKey);
            // With no stored data, a new table holding just this row is created, whatever the
            // indices are.
            if (old == LuaNil.nil) {
                LuaTable newTable = new LuaTable();
                newTable.add(rowTable);
                super.setTable(dataKey, newTable);
            }
            else {
                LuaTable oldTable = (LuaTable)old;
                Vector<Object> oldData = oldTable.list;
                if(hasContent(oldData, 0)) {
                    if(oldData.size() <= sectionIndex) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                    else {
                        Vector<Object> sectionList = ((LuaTable)((LuaTable)oldData.get(sectionIndex)).list.get(1)).list;
                        if(sectionList.size() <= rowIndex)
                            sectionList.add(rowTable);
                        else {
                            sectionList.add(rowIndex, rowTable);
                        }
                        super.setTable(dataKey, oldTable);
                    }
                }
                else {
                    // Flat stored data only accepts section 0.
                    if(sectionIndex != 0) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    if(oldData.size() <= rowIndex)
                        oldData.add(rowTable);
                    else
                        oldData.add(rowIndex, rowTable);
                    super.setTable(dataKey, oldTable);
                }
            }
        } else {
            LuaTable tp2 = null;
            if (template != null) {
                if (template instanceof LuaTable) {
                    tp2 = (LuaTable) template;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            unregisterTemplates();
            // The first row into an empty segment creates one section without a header.
            if (sections.size() == 0) {
                SectionData section = new SectionData();
                section.rows = new Vector<>();
                sections.add(section);
                segmentModel.hasSectionHeaders = false;
            }
            if (sectionIndex < sections.size()) {
                int size = sections.get(sectionIndex).rows.size();
                if (rowIndex >= size) {
                    rowIndex = size;
                }
                insertRow(rowTable, rowIndex, sectionIndex, tp2, true);
                if (amR == KONY_WIDGET_RESTORE) {
                    // If the list is showing its first item, it is scrolled back to position 0
                    // with the helper's offset. This keeps the list at its top rather than
                    // anchored on the old first row. This assumes layoutManager is a
                    // LinearLayoutManager.
                    if (!segmentModel.hasSectionHeaders && ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, scrollHelper.getScrollOffset());
                    }
                    // Exactly one row is announced, at the clamped index.
                    adapter.notifyRowsInserted(sectionIndex, rowIndex, 1);
                }
                return;
            }
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    @Override
    public final void insertTableRow(LuaTable table, int index, Object template) {
        if (cachedTable != null) {
            // if section index is negative, log and ignore
            if (index < 0) {
                KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + index + " to add section at");
                return;
            }
            unregisterTemplates();
            Vector<Object> oldList = sectionData.list;
            Vector<Object> inputList = table.list;
            // This returns only after unregisterTemplates has already run.
            if (inputList.size() == 0) {
                return;
            }
            // Adding a section requires both the existing and the new data to be sectioned.
            if (!hasContent(oldList, 0) || !hasContent(inputList, 0)) {
                throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
            }
            // A section index past the end becomes an append.
            if (oldList.size() <= index) {
                index = oldList.size();
                oldList.addAll(inputList);
            } else {
                oldList.addAll(index, inputList);
            }
            //initially generate an index table with only the new data
            LuaTable list = new LuaTable();
            // The new sections are matched into a separate table first, so they can be spliced
            // into indexTable after the existing entries are shifted.
            matchSections(inputRows.list, inputList, list, index);
            //realign index table
            int i, count, len;
            int added = inputList.size();
            int pos = -1;
            LuaTable sec;
            len = indexTable.list.size();
            for(i = 0; i < len; ++i) {
                count = sectionData.list.size();
                sec = (LuaTable)indexTable.list.elementAt(i);
                int s = ((Double)sec.list.elementAt(0)).intValue();
                if(s >= index && index <= count - 1) {
                    if(pos == -1)
                        pos = i;
                    // Existing entries at or after the insert point move by the number of added
                    // sections. For example, adding 2 sections at index 1 turns [3,0] into [5,0].
                    sec.list.set(0, (double)(s + added));
                }
            }
            //add new stuff to the index table
            if(list.size() > 0) {
                len = list.size();
                for(i = 0; i < len; ++i) {
                    sec = (LuaTable)list.list.elementAt(i);
                    if(pos != -1) {
                        indexTable.list.add(pos, sec);
                        // Advancing pos keeps the new entries in their input order ahead of the
                        // shifted ones.
                        ++pos;
                    }
                    else
                        indexTable.list.add(sec);
                }
                rebuildSections();
            }
            return;
        }
        bindMode = 0;
        insertSection(table, index, template, true);
    }

    @Override
    public final void pushValue(Object template) {
        if (cachedTable != null)
            clearState();
        bindMode = 1;
        // The template is handed to resetData. The adapter refreshes only in the restore state.
        resetData(template);
        if (amR == KONY_WIDGET_RESTORE) {
            refreshData();
        }
    }

}
