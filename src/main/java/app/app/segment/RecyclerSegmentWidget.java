package app.segment;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nb;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The three public entry points update or remove rows and sections. Each works on the cached
 * tables when cachedTable is set, and on the built sections otherwise.
 */
public final class RecyclerSegmentWidget extends LuaWidget implements SegmentEvents.ScrollEventListener, LuaTableWriter {

    private static String widgetDataMapKey = "widgetDataMap";
    private static String dataKey = "data";
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private RecyclerView.LayoutManager layoutManager = null;
    private SegmentModel segmentModel;
    private Vector<SectionData> sections = new Vector<>(1);

    /**
     * When this is non-null, the update and remove methods edit sectionData and indexTable and
     * then rebuild, instead of going through sections.
     */
    private LuaTable cachedTable;
    private LuaTable widgetDataMap;
    private LuaTable sectionData;
    private LuaTable inputRows;
    /**
     * Each entry is a two-element table of Doubles, section then row. Every reader below casts
     * both elements to Double, so other element types would throw ClassCastException.
     */
    private LuaTable indexTable = new LuaTable();

    private int rowMode;
    private int bindMode;

    /**
     * The owner field holds the enclosing widget, set when the handler is created.
     */
    final class TemplateTouchHandler implements nb {
        private RecyclerSegmentWidget owner;

        TemplateTouchHandler() {
            owner = RecyclerSegmentWidget.this;
        }

        public final void f(TemplateWidget templateWidget) {
            LuaWidget widget;
            // climb up to the outermost gv container
            for (widget = templateWidget; widget.getParent() instanceof com.solvavo.api.ui.gv;
                 widget = (com.solvavo.api.ui.gv) widget.getParent()) {
            }
            widget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    @Override
    public final void updateTableCell(LuaTable data, int rowIndex, int sectionIndex, Object args) {
        if (cachedTable != null) {
            if (rowIndex < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        "Invalid row index to set data at: " + rowIndex + " in segment "
                                + super$getTable(ATTR_WIDGET_ID));
                return;
            }
            unregisterTemplates();
            if (sectionIndex < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        "Invalid section index to set data at: " + sectionIndex + " in segment "
                                + super$getTable(ATTR_WIDGET_ID));
                return;
            }
            Vector sectionsList = sectionData.list;
            // When this holds, each entry of the list is a section whose element 1 is its row
            // table. Otherwise the list holds rows directly, and only section 0 is accepted.
            if (a(sectionsList, 0)) {
                if (sectionsList.size() <= sectionIndex) {
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                            "Invalid section index " + sectionIndex + " in segment "
                                    + super$getTable(ATTR_WIDGET_ID));
                    return;
                }
                Vector sectionEntry = ((LuaTable) sectionsList.get(sectionIndex)).list;
                Vector rows = ((LuaTable) sectionEntry.get(1)).list;
                if (rows.size() <= rowIndex) {
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                            "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex
                                    + " in segment " + super$getTable(ATTR_WIDGET_ID));
                    return;
                }
                rows.set(rowIndex, data);
                Vector newRows = new Vector<>();
                newRows.add(data);
                String indexMapString = indexTable.toString();
                LuaTable newData = new LuaTable();
                matchRows(inputRows.list, newRows, sectionIndex, rowIndex, newData);
                // The index table is searched as text for the pair written as doubles. For section
                // 1, row 3 the search is for "1.0, 3.0". The snapshot is taken before matchRows,
                // so the test sees the table as it was before that call.
                if (!indexMapString.contains((double) sectionIndex + ", " + (double) rowIndex)) {
                    if (newData.size() > 0) {
                        int firstPosition = -1;
                        Vector sectionEntries = new Vector<>();
                        // The new row and the section's already indexed rows go into a TreeSet, so
                        // they come out ascending with no duplicates. For indexed rows 5 and 1 and
                        // new row 3, the result is 1, 3, 5.
                        TreeSet<Integer> rowIndices = new TreeSet<>();
                        rowIndices.add(rowIndex);
                        int indexMapTotal = indexTable.list.size();
                        for (int i = 0; i < indexMapTotal; i++) {
                            LuaTable entry = (LuaTable) indexTable.list.elementAt(i);
                            int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                            int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                            if (entrySection == sectionIndex) {
                                if (firstPosition == -1) {
                                    firstPosition = i;
                                }
                                rowIndices.add(entryRow);
                                sectionEntries.add(entry);
                            }
                        }
                        LuaTable sortedEntries = new LuaTable();
                        for (Integer row : rowIndices) {
                            int value = row;
                            LuaTable entry = new LuaTable();
                            entry.add((double) sectionIndex);
                            entry.add((double) value);
                            sortedEntries.add(entry);
                        }
                        // The section's old entries are replaced in place, starting at the slot of
                        // its first entry, so entries of other sections keep their order. If the
                        // section had no entries, the index table is not changed before the
                        // rebuild.
                        if (firstPosition != -1) {
                            indexTable.list.removeAll(sectionEntries);
                            indexTable.list.addAll(firstPosition, sortedEntries.list);
                        }
                        rebuildSections();
                    }
                    return;
                }
                // A row that is already indexed loses its entry only when the new data matches
                // nothing. Otherwise the entry stays. The sections are rebuilt either way.
                if (newData.size() == 0) {
                    int indexMapTotal = indexTable.list.size();
                    int matchPosition = -1;
                    for (int i = 0; i < indexMapTotal; i++) {
                        LuaTable entry = (LuaTable) indexTable.list.elementAt(i);
                        int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                        int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                        if (entrySection == sectionIndex && entryRow == rowIndex) {
                            matchPosition = i;
                            break;
                        }
                    }
                    if (matchPosition != -1) {
                        indexTable.list.remove(matchPosition);
                    }
                }
                rebuildSections();
            } else if (sectionIndex == 0) {
                if (sectionsList.size() <= rowIndex) {
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                            "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex
                                    + " in segment " + super$getTable(ATTR_WIDGET_ID));
                    return;
                }
                sectionsList.set(rowIndex, data);
                Vector newRows = new Vector<>();
                newRows.add(data);
                String indexMapString = indexTable.toString();
                LuaTable newData = new LuaTable();
                matchRows(inputRows.list, newRows, sectionIndex, rowIndex, newData);
                if (!indexMapString.contains((double) sectionIndex + ", " + (double) rowIndex)) {
                    if (newData.size() > 0) {
                        // Without sections, every index entry counts as section 0. The whole table
                        // is cleared and rewritten as one ascending run of unique rows.
                        TreeSet<Integer> rowIndices = new TreeSet<>();
                        rowIndices.add(rowIndex);
                        int indexMapTotal = indexTable.list.size();
                        for (int i = 0; i < indexMapTotal; i++) {
                            LuaTable entry = (LuaTable) indexTable.list.elementAt(i);
                            rowIndices.add(((Double) entry.list.elementAt(1)).intValue());
                        }
                        indexTable.list.clear();
                        for (Integer row : rowIndices) {
                            int value = row;
                            LuaTable entry = new LuaTable();
                            entry.add((double) sectionIndex);
                            entry.add((double) value);
                            indexTable.list.add(entry);
                        }
                        rebuildSections();
                    }
                    return;
                }
                if (newData.size() == 0) {
                    int indexMapTotal = indexTable.list.size();
                    int matchPosition = -1;
                    for (int i = 0; i < indexMapTotal; i++) {
                        LuaTable entry = (LuaTable) indexTable.list.elementAt(i);
                        int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                        int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                        if (entryRow == rowIndex && entrySection == sectionIndex) {
                            matchPosition = i;
                            break;
                        }
                    }
                    if (matchPosition != -1) {
                        indexTable.list.remove(matchPosition);
                    }
                }
                rebuildSections();
            } else {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        "Invalid section index " + sectionIndex + " in segment "
                                + super$getTable(ATTR_WIDGET_ID));
            }
            return;
        }
        // bindMode is set to 2 before any validation, so it stays 2 even when the call returns
        // early on a bad index.
        bindMode = 2;
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid row index to set data at: " + rowIndex + " in segment "
                            + super$getTable(ATTR_WIDGET_ID));
            return;
        }
        unregisterTemplates();
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid section index to set data at: " + sectionIndex + " in segment "
                            + super$getTable(ATTR_WIDGET_ID));
            return;
        }
        // With no built sections, the write goes straight into the stored "data" table and is
        // stored back. A missing data table makes this a no-op apart from the log.
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            Object segmentData = super$getTable(dataKey);
            if (segmentData != LuaNil.nil) {
                LuaTable dataTable = (LuaTable) segmentData;
                Vector sectionsList = dataTable.list;
                if (a(sectionsList, 0)) {
                    if (sectionsList.size() <= sectionIndex) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                "Invalid section index " + sectionIndex + " in segment "
                                        + super$getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    Vector sectionEntry = ((LuaTable) sectionsList.get(sectionIndex)).list;
                    Vector rows = ((LuaTable) sectionEntry.get(1)).list;
                    if (rows.size() <= rowIndex) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex
                                        + " in segment " + super$getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    rows.set(rowIndex, data);
                    super$setTable(dataKey, dataTable);
                    return;
                }
                if (sectionIndex == 0) {
                    if (sectionsList.size() <= rowIndex) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex
                                        + " in segment " + super$getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    sectionsList.set(rowIndex, data);
                    super$setTable(dataKey, dataTable);
                    return;
                }
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        "Invalid section index " + sectionIndex + " in segment "
                                + super$getTable(ATTR_WIDGET_ID));
            }
            return;
        }
        // Only the built-sections path needs widgetDataMap. An unset or empty map throws error
        // 9999 rather than logging.
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        LuaTable rowTemplate = null;
        // Extra arguments are optional, but when given they must be a table. Anything else throws
        // error 11001.
        if (args != null) {
            if (!(args instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            rowTemplate = (LuaTable) args;
        }
        // Only a section that already exists is accepted. A larger index is logged and ignored,
        // not thrown.
        if (sectionIndex < sections.size()) {
            setRowData(data, rowIndex, sectionIndex, rowTemplate);
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                "Invalid section index " + sectionIndex + " in segment " + super$getTable(ATTR_WIDGET_ID));
    }

    @Override
    public final void updateTableRow(LuaTable data, int sectionIndex, Object args) {
        if (cachedTable != null) {
            int sectionIdx = sectionIndex;
            LuaTable row = data;
            RecyclerSegmentWidget owner = this;
            Vector sectionsData = owner.sectionData.list;
            Vector rowData = row.list;
            // A section must be a two-element table whose element 1 is a non-empty table. Any
            // other shape throws error 11001.
            if (row.size() == 2) {
                Object sectionWrapperHeader = rowData.get(1);
                if (sectionWrapperHeader instanceof LuaTable && ((LuaTable) sectionWrapperHeader).list.size() > 0) {
                    if (owner.a(sectionsData, 0) && sectionsData.size() > sectionIdx) {
                        sectionsData.set(sectionIdx, row);
                        LuaTable newData = new LuaTable();
                        owner.matchSections(owner.inputRows.list, rowData, newData, sectionIdx);
                        if (owner.indexTable.toString().contains(sectionIdx + ", ")) {
                            if (newData.size() == 0) {
                                int indexMapTotal = owner.indexTable.list.size();
                                Vector ll = new Vector<>();
                                for (int i = 0; i < indexMapTotal; ++i) {
                                    LuaTable dataElement = (LuaTable) owner.indexTable.list.elementAt(i);
                                    if (((Double) dataElement.list.elementAt(0)).intValue() == sectionIdx) {
                                        ll.add(dataElement);
                                    }
                                }
                                // The section's entries are dropped only when the new section
                                // matches nothing. With matches, they stay as they are.
                                owner.indexTable.list.removeAll(ll);
                            }
                            owner.rebuildSections();
                            return;
                        }
                        if (newData.size() > 0) {
                            int indexMapTotal = owner.indexTable.list.size();
                            int iLimit = -1;
                            Vector ll = new Vector<>();
                            for (int i = 0; i < indexMapTotal; ++i) {
                                LuaTable genList = (LuaTable) owner.indexTable.list.elementAt(i);
                                if (((Double) genList.list.elementAt(0)).intValue() == sectionIdx) {
                                    if (iLimit == -1) {
                                        iLimit = i;
                                    }
                                    ll.add(genList);
                                }
                            }
                            // The section's entries are swapped for newData at the slot of its
                            // first entry. With none present, the index table is left unchanged.
                            if (iLimit != -1) {
                                owner.indexTable.list.removeAll(ll);
                                owner.indexTable.list.addAll(iLimit, newData.list);
                            }
                            owner.rebuildSections();
                        }
                    }
                    return;
                }
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }
        bindMode = 2;
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            Object segmentData = super$getTable(dataKey);
            if (segmentData != LuaNil.nil) {
                LuaTable dataTable = (LuaTable) segmentData;
                Vector sectionsList = dataTable.list;
                Vector rowData = data.list;
                if (data.size() != 2) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                Object sectionWrapperHeader = rowData.get(1);
                if (!(sectionWrapperHeader instanceof LuaTable) || ((LuaTable) sectionWrapperHeader).list.size() <= 0) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                if (a(sectionsList, 0) && sectionsList.size() > sectionIndex) {
                    sectionsList.set(sectionIndex, data);
                    super$setTable(dataKey, dataTable);
                }
            }
            return;
        }
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            // Setting a section is rejected once the segment holds data without section headers.
            if (!segmentModel.hasSectionHeaders && sections.size() > 0) {
                throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '"
                        + super$getTable(ATTR_WIDGET_ID)
                        + "' is invalid if it is already set with data having no sections", 9999);
            }
            LuaTable secWrap = null;
            if (args != null) {
                if (!(args instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                secWrap = (LuaTable) args;
            }
            unregisterTemplates();
            if (data.size() == 2) {
                Object sectionWrapperHeader = data.list.get(1);
                if (sectionWrapperHeader instanceof LuaTable && ((LuaTable) sectionWrapperHeader).list.size() > 0) {
                    LuaTable sectionTable = new LuaTable(1, 0);
                    sectionTable.list.add(data);
                    a(sectionIndex, null, false);
                    // bindMode is set again between the two calls, so the second call runs with 2
                    // even if the first one changed it.
                    bindMode = 2;
                    a(sectionTable, sectionIndex, secWrap, false);
                    return;
                }
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }
        KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI",
                "Invalid sectionIndex: " + sectionIndex + " to set section at");
    }

    @Override
    public final int countArgs(Object[] args) {
        int rowIndex1 = 0;
        int rowIndex2 = 0;
        int sectionIndex = 0;
        int removeCount = 0;
        LuaTable rowModel = null;
        int size = args.length;
        Object obj;
        // args must hold at least two elements, since element 1 is read unchecked. Element 1 is
        // the start row, element 2 the inclusive end row, element 3 the section and element 4 the
        // row model.
        if (args[1] != null && args[1] != LuaNil.nil) {
            // A start row that is not a number removes nothing and returns 0.
            if ((obj = CommonUtil.i(args[1], 1)) == null) {
                return 0;
            }
            rowIndex1 = ((Double) obj).intValue();
        }
        if (size >= 3) {
            if (args[2] != null && args[2] != LuaNil.nil) {
                if ((obj = CommonUtil.i(args[2], 1)) != null) {
                    rowIndex2 = ((Double) obj).intValue();
                } else {
                    // A missing or non-numeric end row becomes -1, which is read below as "to the
                    // last row".
                    rowIndex2 = -1;
                }
            } else {
                rowIndex2 = -1;
            }
            if (size >= 4) {
                if (args[3] != null && args[3] != LuaNil.nil && (obj = CommonUtil.i(args[3], 1)) != null) {
                    sectionIndex = ((Double) obj).intValue();
                }
                if (size == 5) {
                    // With exactly five arguments, the fifth must be a table, or error 11001 is
                    // thrown.
                    if (args[4] == null || !(args[4] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                    rowModel = (LuaTable) args[4];
                }
            }
        }
        if (cachedTable != null) {
            int section = sectionIndex;
            int endIndex = rowIndex2;
            int removed = 0;
            // A section outside the list falls back to section 0. This assumes sectionData holds
            // at least one section.
            if (section > sectionData.list.size() - 1 || section < 0) {
                section = 0;
            }
            LuaTable sect = (LuaTable) sectionData.list.elementAt(section);
            Vector rows = sect.list;
            int rowCount = rows.size();
            // Fewer than three arguments, or a negative end, means removal runs to the last row.
            if (size < 3 || endIndex < 0) {
                endIndex = rowCount;
            }
            if (rowIndex1 >= 0 && rowIndex1 < rowCount && rowIndex1 <= endIndex) {
                // An end of rowCount - 1 or beyond is treated as "through the last row". With the
                // increment below, the end becomes exclusive: for 10 rows, start 2 and end 4 give
                // subList(2, 5), which takes 3 rows. Start 2 and end 9 give subList(2, 10).
                if (endIndex > rowCount || endIndex == rowCount - 1) {
                    endIndex = rowCount;
                }
                int currentSize = rows.size();
                if (++endIndex > currentSize) {
                    endIndex = currentSize;
                }
                // The range is copied into its own Vector because subList is a view over rows.
                // Removing from rows while that view is still in use would throw
                // ConcurrentModificationException.
                List removedRows = new Vector<>(rows.subList(rowIndex1, endIndex));
                if (removedRows != null) {
                    rows.removeAll(removedRows);
                    removed = removedRows.size();
                }
                int entryCount = indexTable.list.size();
                int firstRemoved = -1;
                Vector removedEntries = new Vector<>();
                for (int i = 0; i < entryCount; i++) {
                    LuaTable entry = (LuaTable) indexTable.list.elementAt(i);
                    int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                    int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                    // endIndex is exclusive here because it was incremented above.
                    if (entrySection == section && entryRow >= rowIndex1 && entryRow < endIndex) {
                        if (firstRemoved == -1) {
                            firstRemoved = entryRow;
                        }
                        removedEntries.add(entry);
                    }
                }
                if (removedEntries.size() > 0) {
                    indexTable.list.removeAll(removedEntries);
                }
                int remaining = indexTable.list.size();
                for (int i = 0; i < remaining; i++) {
                    LuaTable entry = (LuaTable) indexTable.list.elementAt(i);
                    int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                    int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                    if (entrySection == section && firstRemoved >= entryRow) {
                        entry.list.set(1, (double) (entryRow + (endIndex - rowIndex1)));
                    }
                }
                // Sections are rebuilt only when an index entry was removed.
                if (removedEntries.size() > 0) {
                    rebuildSections();
                }
            }
            return removed;
        }
        if (sections == null) {
            return 0;
        }
        // As on the cached path, an out-of-range section falls back to 0.
        if (sectionIndex > sections.size() - 1 || sectionIndex < 0) {
            sectionIndex = 0;
        }
        SectionData sect = sections.elementAt(sectionIndex);
        Vector rows = sect.rows;
        int rowCount = rows.size();
        if (size < 3 || rowIndex2 < 0) {
            rowIndex2 = rowCount;
        }
        // A start outside the rows, or past the end, removes nothing and returns 0.
        if (rowIndex1 >= 0 && rowIndex1 < rowCount && rowIndex1 <= rowIndex2) {
            if (rowIndex2 > rowCount || rowIndex2 == rowCount - 1) {
                rowIndex2 = rowCount;
            }
            // Row removal runs with bindMode 1, unlike the updates, which use 2.
            bindMode = 1;
            removeCount = removeRows(rows, rowIndex1, rowIndex2, sectionIndex, rowModel);
        }
        return removeCount;
    }

    private RecyclerAdapter.RowHolder getViewHolderAt(int sectionIndex, int rowIndex) {
        RecyclerAdapter.RowHolder rowHolder = null;
        // A negative flat position means the section and row pair has no item, so there is no
        // holder.
        int itemPosition = segmentModel.flatIndex(sectionIndex, rowIndex);
        if (itemPosition < 0) {
            return null;
        }
        RowItem rowItem = segmentModel.getItem(itemPosition);
        // The holder comes from the view's tag, so every item view must be tagged with a
        // RowHolder. When the item has no view, null is returned.
        if (rowItem != null && rowItem.view != null
                && (rowHolder = (RecyclerAdapter.RowHolder) rowItem.view.getTag()).getAdapterPosition() != itemPosition) {
            // the holder kept on the item is stale, so ask the layout manager for the view
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Mismatch with "
                    + "adapter position getting viewholder using findViewByPosition for position " + itemPosition);
            // findViewByPosition returns null for positions not currently laid out, so an
            // off-screen row yields null. layoutManager must be set before this runs.
            View view = layoutManager.findViewByPosition(itemPosition);
            if (view != null && view.getTag() != null) {
                return (RecyclerAdapter.RowHolder) view.getTag();
            }
            return null;
        }
        return rowHolder;
    }

    /**
     * Adds the holder for each row table's sectionIndex and rowIndex to holders. Only template
     * widgets with an item view are added, and each only once.
     */
    private void collectViewHolders(LuaTable table, Vector<Object> holders) {
        int rowCount = table.list.size();
        for (int index = 0; index < rowCount; ++index) {
            Object rowObj = table.list.get(index);
            if (rowObj instanceof LuaTable) {
                LuaTable rowTable = (LuaTable) rowObj;
                int section = -1;
                int row = -1;
                // A row table without a numeric sectionIndex is skipped. A missing rowIndex is
                // passed on as -1.
                Object sectionValue = CommonUtil.i(rowTable.getTable(sectionIndexKey), 1);
                if (sectionValue != null) {
                    section = ((Double) sectionValue).intValue();
                }
                Object rowValue = CommonUtil.i(rowTable.getTable(rowIndexKey), 1);
                if (rowValue != null) {
                    row = ((Double) rowValue).intValue();
                }
                RecyclerAdapter.RowHolder holder;
                if (section != -1 && (holder = getViewHolderAt(section, row)) != null
                        && !holders.contains(holder)
                        && holder.widget instanceof TemplateWidget
                        && holder.itemView != null) {
                    holders.add(holder);
                }
            }
        }
    }

}
