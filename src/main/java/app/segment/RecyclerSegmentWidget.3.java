package app.segment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateTouchListener;
import com.solvavo.api.ui.WidgetSkin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;
import java.util.Vector;

public final class RecyclerSegmentWidget extends LuaWidget implements SegmentRecyclerView.ScrollEventListener, LuaTableWriter {
    /**
     * These literals are interned, and getTable matches keys against them with ==. Any replacement
     * value must also be interned, or the lookups stop matching.
     */
    private static String rowSkinKey = "rowSkin";
    private static String rowFocusSkinKey = "rowFocusSkin";
    private static String alternateRowSkinKey = "alternateRowSkin";
    private static String sectionHeaderSkinKey = "sectionHeaderSkin";
    private static String rowTemplateKey = "rowTemplate";
    private static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    private static String pressedSkinKey = "pressedSkin";
    private static String retainSelectionKey = "retainSelection";
    private static String selectionBehaviorKey = "selectionBehavior";
    private static String selectedStateImageKey = "selectedStateImage";
    private static String unselectedStateImageKey = "unselectedStateImage";
    private static String imageIdentifierKey = "imageIdentifier";
    private static String selectedItemsKey = "selectedItems";
    private static String selectedIndexKey = "selectedIndex";
    private static String focusedIndexKey = "focusedIndex";
    private static String widgetDataMapKey = "widgetDataMap";
    private static String selectedIndicesKey = "selectedIndices";
    private static String selectedRowIndexKey = "selectedRowIndex";
    private static String selectedRowIndicesKey = "selectedRowIndices";
    private static String selectedRowItemsKey = "selectedRowItems";
    private static String dataKey = "data";
    private static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegmentRecyclerView recyclerView;
    private SegmentModel segmentModel;
    private String imageIdentifier;
    private Object cachedRow = null;
    private Object cachedSection = null;
    /**
     * Each entry holds one section's header and its RowWrapper rows. The flat adapter position of
     * a row is counted across these sections in order.
     */
    private Vector<SectionData> sections = new Vector<>(1);
    private com.solvavo.api.ui.ContainerWidget sectionHeaderTemplate = null;
    private com.solvavo.api.ui.ContainerWidget rowTemplate = null;
    private LuaTable widgetDataMap;

    /**
     * Runs on a row tap. It records the tapped section and row even when no onRowClick handler is
     * set, so selection reads stay current.
     */
    final class RowClickFunction extends Function {
        @Override
        public final Object[] execute(final Object[] args) throws Exception {
            // The incoming section and row arrive as Integers. They are swapped for Lua numbers in
            // args before the Lua callback sees them.
            int sec = (Integer) args[1];
            int row = (Integer) args[2];
            // the selection flag argument must be a Boolean
            ((Boolean) args[3]).booleanValue();
            segmentModel.selectedSection = sec;
            segmentModel.selectedRow = row;
            Object fn;
            // Haptic feedback and the UI event report happen only when a handler exists.
            if ((fn = RecyclerSegmentWidget.super.getTable(onRowClickKey)) != LuaNil.nil) {
                if (enableHapticFeedback && nativeView != null) {
                    nativeView.performHapticFeedback(0);
                }
                args[1] = CommonUtil.toLuaNumber(sec);
                args[2] = CommonUtil.toLuaNumber(row);
                reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) fn).execute(args);
            }
            return null;
        }
    }

    final class KonyTouchTemplateHandler implements TemplateTouchListener {

        /**
         * Clears the template touch registration on the outermost container
         * that holds the touched widget.
         */
        public final void clearTouchRegistration(TouchableWidget touched) {
            LuaWidget root = touched;
            while (root.getParent() instanceof com.solvavo.api.ui.ContainerWidget) {
                root = (com.solvavo.api.ui.ContainerWidget) root.getParent();
            }
            root.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    @Override
    public final Object getTable(Object o) {
        // Interning lets the == comparisons below match the interned key constants. Without it, a
        // key built at runtime would fall through to super.getTable.
        String key = ((String) o).intern();
        Object value = null;
        if (key == selectedRowIndexKey) {
            value = getSelectedIndexPair();
        } else if (key == selectedRowIndicesKey) {
            value = getSelectedIndicesTable();
        } else if (key == focusedIndexKey) {
            // focusedIndex and selectedRowIndex both report the last recorded section and row.
            value = getSelectedIndexPair();
        } else if (key == selectedIndexKey) {
            LuaTable indexPair = null;
            // In mode 0 the recorded pair is used. Modes 1 and 2 scan the rows' selected flags and
            // report the first hit, for example {1, 0} when section 0 has no selection and section
            // 1 has row 0 selected.
            if (segmentModel.defaultIndex == 0) {
                indexPair = getSelectedIndexPair();
            } else if (segmentModel.defaultIndex == 2 || segmentModel.defaultIndex == 1) {
                int sectionCount = sections.size();
                if (sections != null && sectionCount > 0) {
                    // first selected row, scanning sections in order
                    int selSection = -1;
                    int selRow = -1;
                    for (int si = 0; si < sectionCount; si++) {
                        Vector rows = sections.get(si).rows;
                        int rc = rows.size();
                        for (int ri = 0; ri < rc; ri++) {
                            if (((RowWrapper) rows.get(ri)).item.selected) {
                                selRow = ri;
                                break;
                            }
                        }
                        if (selRow != -1) {
                            selSection = si;
                            break;
                        }
                    }
                    if (selSection != -1 && selRow != -1) {
                        indexPair = new LuaTable(2, 0);
                        indexPair.add(CommonUtil.toLuaNumber(selSection));
                        indexPair.add(CommonUtil.toLuaNumber(selRow));
                    }
                }
            }
            value = indexPair;
        } else if (key == selectedIndicesKey) {
            value = getSelectedIndicesTable();
        } else {
            if (key == selectedItemsKey) {
                // This returns directly, so a null result is passed back as-is instead of falling
                // back to super.getTable.
                return getSelectedItemsTable();
            }
            if (key == dataKey) {
                value = getDataTable();
            } else if (key == selectedRowItemsKey) {
                value = getSelectedItemsTable();
            } else if (key == widgetDataMapKey) {
                value = widgetDataMap;
            } else if (key == rowTemplateKey) {
                // A template with a controller name reports its id. Otherwise the template widget
                // itself is returned.
                if (rowTemplate != null && rowTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
                    value = rowTemplate.getID();
                } else {
                    value = rowTemplate;
                }
            } else if (key == sectionHeaderTemplateKey) {
                if (sectionHeaderTemplate != null && sectionHeaderTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
                    value = sectionHeaderTemplate.getID();
                } else {
                    value = sectionHeaderTemplate;
                }
            } else if (key == selectionBehaviorKey) {
                value = new Double(segmentModel.defaultIndex);
            } else if (key == retainSelectionKey) {
                value = segmentModel.retainSelection;
            } else if (key == imageIdentifierKey) {
                value = imageIdentifier;
            } else if (key == selectedStateImageKey) {
                value = cachedRow;
            } else if (key == unselectedStateImageKey) {
                value = cachedSection;
            } else if (key == contentOffsetMeasuredKey) {
                value = getContentOffsetMeasured();
            }
        }
        // A computed null or nil falls back to the raw property stored in the Lua table.
        if (value != null && value != LuaNil.nil) {
            return value;
        }
        return super.getTable(key);
    }

    private void notifySelectedRow() {
        try {
            // RecyclerView throws IllegalStateException when notified during layout or scroll.
            // Here that case is only logged.
            int position = segmentModel.indexOfItem(segmentModel.pendingItem);
            int[] sectionAndRow;
            if ((sectionAndRow = segmentModel.getSectionAndRow(position)) != null) {
                adapter.notifyRowUpdated(sectionAndRow[0], sectionAndRow[1], 1);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI",
                    "caught exception - " + e.getMessage());
        }
    }

    /**
     * Returns {section, row}, for example {2, 5}. It returns null when either index is -1.
     */
    private LuaTable getSelectedIndexPair() {
        if (segmentModel.selectedSection != -1 &&
                segmentModel.selectedRow != -1) {
            LuaTable retVal = new LuaTable(2,0);
            retVal.add(CommonUtil.toLuaNumber(segmentModel.selectedSection));
            retVal.add(CommonUtil.toLuaNumber(segmentModel.selectedRow));
            return retVal;
        }
        return null;
    }

    // Returns [[section,[r0,r1,r2,...]], ...] for the current selection, in the same
    // shape for single and multi-select modes.
    private LuaTable getSelectedIndicesTable() {
        // In mode 2, sections with no selected rows are left out, and the result is null when
        // nothing is selected. For example, rows 0 and 2 of section 1 give {{1, {0, 2}}}.
        LuaTable retVal = null;
        if (segmentModel.defaultIndex == 2) {
            int sectionCount = sections.size();
            if (sections == null || sectionCount <= 0) {
                return null;
            }
            for (int si = 0; si < sectionCount; si++) {
                RowItem rowItem;
                LuaTable currSection = null;
                Vector row = sections.elementAt(si).rows;
                int rc = row.size();
                LuaTable currSelection = null;
                for (int i = 0; i < rc; i++) {
                    rowItem = ((RowWrapper)row.elementAt(i)).item;
                    if (rowItem.selected) {
                        if (currSelection == null) {
                            currSelection = new LuaTable(1,0);
                        }
                        currSelection.add(CommonUtil.toLuaNumber(i));
                    }
                }
                if (currSelection != null) {
                    if (retVal == null) {
                        retVal = new LuaTable(1,0);
                    }
                    if (currSection == null) {
                        currSection = new LuaTable(2,0);
                    }
                    currSection.add(CommonUtil.toLuaNumber(si));
                    currSection.add(currSelection);
                    retVal.add(currSection);
                }
            }
        } else if (segmentModel.defaultIndex == 1 || segmentModel.defaultIndex == 0) {
            // Modes 0 and 1 build the same nested shape from the single recorded pair, for example
            // {{0, {3}}}.
            if (segmentModel.selectedSection != -1 &&
                    segmentModel.selectedRow != -1) {
                retVal = new LuaTable(1,0);
                LuaTable currSection = new LuaTable(2,0);
                currSection.add(CommonUtil.toLuaNumber(segmentModel.selectedSection));
                LuaTable currSelection = new LuaTable(1,0);
                currSelection.add(CommonUtil.toLuaNumber(segmentModel.selectedRow));
                currSection.add(currSelection);
                retVal.add(currSection);
            }
        }
        return retVal;
    }

    private LuaTable getSelectedItemsTable() {
        if (segmentModel.defaultIndex == 0 ||
                segmentModel.defaultIndex == 1) {
            RowItem item = null;
            if (segmentModel.selectedSection == -1 ||
                    segmentModel.selectedRow == -1) {
                return null;
            }
            // With no search snapshot, the recorded indices address sections directly.
            if (sectionData == null) {
                item = sections.elementAt(segmentModel.selectedSection).rows.elementAt(segmentModel.selectedRow).item;
                LuaTable selItems = new LuaTable(1,0);
                selItems.add((LuaTable)item.value);
                return selItems;
            }
            Object selObj;
            LuaTable section;
            // With a snapshot, the recorded indices address the snapshot data. Sectioned entries
            // there are {header, rows}, so the rows table sits at position 1.
            boolean twoSection = hasContent(sectionData.list, 0);
            if (twoSection) {
                section = (LuaTable)sectionData.list.elementAt((int)segmentModel.selectedSection);
                selObj = (LuaTable)((LuaTable)section.list.elementAt(1)).list.elementAt(segmentModel.selectedRow);
            }
            else {
                selObj = (LuaTable)sectionData.list.elementAt(segmentModel.selectedRow);
            }
            for (int row = 0; row < sections.elementAt(segmentModel.selectedSection).rows.size(); row++) {
                item = sections.elementAt(segmentModel.selectedSection).rows.elementAt(row).item;
                // The snapshot row is found in the current rows by reference, not by equality.
                if (item.value == selObj) {
                    break;
                }
            }
            LuaTable selItems = new LuaTable(1,0);
            selItems.add((LuaTable)item.value);
            return selItems;
        }
        else {
            return getSelectedItemsForIndices();
        }
    }

    private LuaTable getSelectedItemsForIndices() {
        LuaTable selItems = null;
        // This reuses the indices table, so the items come out section by section, in the same
        // order as selectedIndices.
        LuaTable indicesList = getSelectedIndicesTable();
        if (indicesList == null) {
            return selItems;
        }
        Vector list = indicesList.list;
        int secCount = list.size();
        if (secCount > 0 ) {
            selItems = new LuaTable(1, 0);
            for (int i = 0; i < secCount; i++) {
                // Indices were stored through CommonUtil.toLuaNumber and are read back as Double.
                int secIdx = ((Double) ((LuaTable) list.elementAt(i)).list.elementAt(0)).intValue();
                Vector list1 = ((LuaTable) ((LuaTable) list.elementAt(i)).list.elementAt(1)).list;
                int listSize = ((LuaTable) ((LuaTable) list.elementAt(i)).list.elementAt(1)).size();
                for (int j = 0; j < listSize; j++) {
                    int rowIdx = ((Double) list1.elementAt(j)).intValue();
                    int flatIndex = segmentModel.flatIndex(secIdx, rowIdx);
                    RowItem rowItem = segmentModel.getItem(flatIndex);
                    selItems.add(rowItem.value);
                }
            }
            return selItems;
        }
        return selItems;
    }

    private LuaTable getDataTable() {
        if (sections == null || sections.size() == 0) {
            return null;
        }
        else {
            LuaTable table;
            // With headers, each entry is {header, rows}. A missing header becomes " " so that the
            // rows always stay at position 1.
            if (segmentModel.hasSectionHeaders) {
                int sc = sections.size();
                table = new LuaTable(sc, 0);
                for (int i = 0; i < sc; ++i) {
                    SectionData section = sections.elementAt(i);
                    RowItem headerItem = section.header;
                    LuaTable sectionAndRowsMap = new LuaTable(2, 0);
                    if (headerItem != null) {
                        sectionAndRowsMap.add(headerItem.value);
                    }
                    else {
                        sectionAndRowsMap.add(" ");
                    }
                    Vector row = section.rows;
                    int rc = row.size();
                    LuaTable rowList = new LuaTable(rc, 0);
                    for (int j = 0; j < rc; ++j) {
                        RowWrapper rw = (RowWrapper) row.elementAt(j);
                        RowItem rowItem = rw.item;
                        rowList.add(rowItem.value);
                    }
                    sectionAndRowsMap.add(rowList);
                    table.add(sectionAndRowsMap);
                }
            }
            else {
                // Without headers, only the first section's rows are returned, as a flat list.
                Vector rows = null;
                int rc = 0;
                if (sections.size() > 0) {
                    SectionData section = sections.elementAt(0);
                    rows = section.rows;
                    rc = rows.size();
                }
                table = new LuaTable(rc, 0);
                if (rows != null) {
                    for (int i = 0; i < rc; ++i) {
                        RowWrapper rw = (RowWrapper) rows.elementAt(i);
                        RowItem item = rw.item;
                        table.add(item.value);
                    }
                }
            }
            return table;
        }
    }

    /**
     * Applies the given selection index to the segment. A {@code null} index deselects
     * all rows on the widget. Without data the value is stored as a plain property.
     *
     * @param selectedIndex a two-element table {@code {sectionIndex, rowIndex}} or {@code null}
     * @param key           the property key being set (used to clear the Lua-side value)
     */
    private void applySelectedIndex(final LuaTable selectedIndex, final Object key) {
        if (sections != null && sections.size() > 0) {
            if (selectedIndex != null) {
                Vector indices = selectedIndex.list;
                if (!indices.isEmpty()) {
                    // Lua numbers arrive as Double. Only upper bounds are checked here.
                    int si = ((Double)indices.get(0)).intValue();
                    int ri = ((Double)indices.get(1)).intValue();
                    // Guard against out-of-range indices
                    if (si >= sections.size()
                        || ri >= sections.get(si).rows.size()) {
                        return;
                    }
                    segmentModel.selectedSection = si;
                    segmentModel.selectedRow = ri;
                }
            }
            else {
                // In mode 2, a nil index also clears every row's selected flag before the single
                // selection is reset.
                if (segmentModel.defaultIndex == 2) {
                    applyToAllRows(1);
                }
                segmentModel.selectedSection = -1;
                segmentModel.selectedRow = -1;
            }
            // The highlight is re-applied even when an empty table leaves the pair unchanged.
            applySelectionHighlight();
            // Once applied, the raw property is set to nil, so reads go through getTable's
            // computed value.
            super.setTable(key, LuaNil.nil);
            return;
        }
        super.setTable(key, selectedIndex);
    }

    /**
     * Selects the row at the given {@code {sectionIndex, rowIndex}} pair. A {@code null}
     * table deselects all rows. Without data the value is stored as a plain property.
     *
     * @param table a two-element index table or {@code null}
     * @param key   the property key being set (used to clear the Lua-side value)
     */
    private void setSelectedItems(LuaTable table, String key) {
        if (sections != null && sections.size() > 0) {
            // This path returns without clearing the stored property or notifying the adapter.
            if (table == null) {
                // nil item: deselect on all rows
                if (segmentModel.defaultIndex == 2) {
                    applyToAllRows(1);
                }
                segmentModel.selectedSection = -1;
                segmentModel.selectedRow = -1;
                return;
            }
            if (segmentModel.defaultIndex == 0) {
                applySelectedIndex(table, key);
                return;
            }
            int si = -1, ri = -1;
            Vector indices = table.list;
            if (!indices.isEmpty()) {
                int sectionIdx = ((Double)indices.get(0)).intValue();
                int rowIdx = ((Double)indices.get(1)).intValue();
                // Guard against out-of-range indices
                if (sectionIdx >= sections.size()
                    || rowIdx >= sections.get(sectionIdx).rows.size()) {
                    return;
                }
                si = sectionIdx;
                ri = rowIdx;
            }
            // Clear existing single selection (mode 1 only)
            if (segmentModel.defaultIndex == 1
                && adapter != null && segmentModel.pendingItem != null) {
                segmentModel.pendingItem.selected = false;
                notifyRowChanged();
            }
            int flatIdx;
            if ((flatIdx = segmentModel.flatIndex(si, ri)) != -1) {
                RowItem item = segmentModel.getItem(flatIdx);
                item.selected = true;
                segmentModel.pendingItem = item;
                notifyRowChanged();
            }
            // This is reached even when the indices were empty or no row matched, so the property
            // is cleared either way.
            super.setTable(key, LuaNil.nil);
            return;
        }
        super.setTable(key, table);
    }

    /**
     * Applies the current {@link SegmentModel#selectedSection} and {@link SegmentModel#selectedRow}
     * highlight to the adapter, clearing the previous pending item's highlight first.
     */
    private void applySelectionHighlight() {
        // The old row is unhighlighted before the new one is highlighted. If both are the same
        // row, it ends up selected.
        if (adapter != null && segmentModel.pendingItem != null) {
            segmentModel.pendingItem.selected = false;
            notifyRowChanged();
        }
        int flatIdx;
        if ((flatIdx = segmentModel.flatIndex(
            segmentModel.selectedSection,
            segmentModel.selectedRow)) != -1) {
            RowItem item = segmentModel.getItem(flatIdx);
            item.selected = true;
            segmentModel.pendingItem = item;
            notifyRowChanged();
        }
    }

    /**
     * Deselects every row in multi-select mode, otherwise clears the single selection.
     */
    private void clearSelection(){
        // Mode 2 only clears the flags. The adapter is not notified, and the recorded pair is
        // kept.
        if (segmentModel.defaultIndex == 2) {
            applyToAllRows(1);
            return;
        }
        if (segmentModel.selectedSection != -1 &&
                segmentModel.selectedRow != -1) {
            // Mode 0 keeps no per-row selected flag, so only the row refresh is needed.
            if (segmentModel.defaultIndex == 1) {
                int idx = segmentModel.flatIndex(segmentModel.selectedSection, segmentModel.selectedRow);
                RowItem items = segmentModel.getItem(idx);
                items.selected = false;
            }
            // This must run before pendingItem is nulled, because the position it posts comes from
            // pendingItem.
            notifyRowChanged();
            segmentModel.pendingItem = null;
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;
        }
    }

    /**
     * Posts a change notification for the pending item's row to the recycler view.
     */
    private void notifyRowChanged() {
        // The position is computed when the Runnable is queued, not when it runs.
        if (super.widgetState == KONY_WIDGET_RESTORE) {
            final int position = segmentModel.indexOfItem(segmentModel.pendingItem);
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Re-check at execution time: post() is asynchronous so the widget
                        // state may have changed after this Runnable was queued.
                        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                            adapter.notifyItemChanged(position);
                        }
                    } catch (IllegalStateException e) {
                        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI",
                                                                  "caught exception - " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Batch-applies multiple selection indices in a single pass. A {@code null}
     * table deselects all rows on the widget. Without data the value is stored
     * as a plain property.
     *
     * @param table a table of {@code {sectionIndex, {rowIndex1, rowIndex2, ...}}} pairs,
     *              or {@code null} to deselect all
     * @param key   the property key being set (used to clear the Lua-side value)
     */
    private void setSelectedRowIndices(LuaTable table, String key) {
        // Nil clears the selection but leaves the stored property untouched.
        if (table == null) {
            clearSelection();
            return;
        }
        Vector indices = table.list;
        // An empty list, or no data yet, is stored raw as the property.
        if (indices.isEmpty() || sections == null || sections.size() <= 0) {
            super.setTable(key, table);
            return;
        }
        // Clear all existing selections first.
        clearSelection();
        int topCount = indices.size();
        int sectionCount = sections.size();
        for (int i = 0; i < topCount; i++) {
            Vector sectionOfRow = ((LuaTable)indices.get(i)).list;
            // In mode 2 a malformed entry is skipped. Other modes stop here, after the selection
            // has already been cleared.
            if (sectionOfRow.isEmpty() || sectionOfRow.size() < 2) {
                if (segmentModel.defaultIndex == 2) {
                    continue;
                }
                return;
            }
            int sectionIdx = ((Double)sectionOfRow.get(0)).intValue();
            Vector rowIndices = ((LuaTable)sectionOfRow.get(1)).list;
            // Entries with no rows or an out-of-range section are skipped in every mode.
            if (rowIndices.isEmpty() || sectionIdx >= sectionCount) {
                continue;
            }
            int rowCount = rowIndices.size();
            Vector rows = sections.get(sectionIdx).rows;
            // Mode 0/1: single selection — apply only the first row of the
            // first usable section entry, then stop.
            if (segmentModel.defaultIndex == 0
                    || segmentModel.defaultIndex == 1) {
                int rowIdx = ((Double)rowIndices.get(0)).intValue();
                if (rowIdx < rows.size()) {
                    segmentModel.selectedSection = sectionIdx;
                    segmentModel.selectedRow = rowIdx;
                    if (segmentModel.defaultIndex == 1) {
                        int flatIdx = segmentModel.flatIndex(
                            segmentModel.selectedSection, segmentModel.selectedRow);
                        RowItem item = segmentModel.getItem(flatIdx);
                        item.selected = true;
                        segmentModel.pendingItem = item;
                    }
                }
                // This returns before the property is cleared to nil. Mode 0 records only the pair
                // and sets no selected flag.
                return;
            }
            // Mode 2 selects every in-range row listed. For example, {{0, {1, 3}}, {2, {0}}}
            // selects rows 1 and 3 of section 0 and row 0 of section 2.
            for (int j = 0; j < rowCount; j++) {
                int rowIdx = ((Double) rowIndices.get(j)).intValue();
                if (rowIdx >= rows.size()) {
                    continue;
                }
                int flatIdx = segmentModel.flatIndex(sectionIdx, rowIdx);
                if (flatIdx == -1) {
                    continue;
                }
                RowItem item = segmentModel.getItem(flatIdx);
                item.selected = true;
            }
        }
        // No adapter notification is sent here. Flags changed in this method show only when the
        // rows are next bound.
        super.setTable(key, LuaNil.nil);
    }

    /**
     * Forces a full data rebind: resets the adapter's cache and notifies it
     * that the entire data set has changed.
     */
    private void refreshData() {
        try {
            if (adapter != null) {
                ((SegmentAdapterBase)adapter).resetCache();
                adapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI",
                                                      "caught exception - " + e.getMessage());
        }
    }

    /**
     * Applies an operation to all rows in the segment.
     *
     * @param opId 0 applies the state images, 1 deselects the row
     */
    private void applyToAllRows(int opId) {
        if (sections != null && sections.size() > 0) {
            int topCount = sections.size();
            for (int i = 0; i < topCount; i++) {
                Vector rows = this.sections.get(i).rows;
                int itemCount = rows.size();
                for (int j = 0; j < itemCount; j++) {
                    RowWrapper rowWrapper = (RowWrapper) rows.get(j);
                    RowItem item = rowWrapper.item;
                    // Any other opId leaves the rows unchanged.
                    if (opId == 0) {
                       applyStateImages(item);
                    }
                    else if (opId == 1) {
                        item.selected = false;
                    }
                }
            }
        }
    }

    /**
     * Copies the selected and unselected state images onto a row item's meta info.
     *
     * @param item the row item to apply state images to
     */
    private void applyStateImages(RowItem item) {
        RowMetaInfo metaInfo;
        if ((metaInfo = item.metaInfo)!= null) {
            // Both cached values are cast to String. A non-String value throws ClassCastException
            // here.
            metaInfo.skin = (String)cachedRow;
            metaInfo.focusSkin = (String)cachedSection;
        }
    }

    /**
     * Resolves and applies a skin property to the corresponding segment or adapter field.
     * Reads the raw property value from the Lua table, converts it via {@code SkinUtil.toSkin},
     * and stores the result in the appropriate {@link SegmentModel} skin field.
     *
     * @param key the property key name (e.g. {@code "rowSkin"}, {@code "pressedSkin"})
     */
    private void setSkinProperty(final String key) {
        WidgetSkin skin = null;
        Object value;
        WidgetSkin skinObj;
        // A nil value, or one SkinUtil cannot convert, leaves skin as null, which clears the
        // matching field below.
        if ((value = super.getTable(key)) != LuaNil.nil && (skinObj = SkinUtil.toSkin(value)) != null) {
            skin = skinObj;
        }
        // Keys are matched ignoring case here, unlike the identity matching in getTable.
        if (key.equalsIgnoreCase(rowSkinKey)) {
            segmentModel.footerView = skin;
            // The row skin also becomes the widget's own skin, as a clone.
            super.widgetSkin = this.getClonedSkin(skin);
            if (adapter != null) {
                ((SegmentAdapterBase)adapter).refreshSkins();
            }
        }
        else if (key.equalsIgnoreCase(rowFocusSkinKey)) {
            segmentModel.sectionHeaderView = skin;
            if (adapter != null) {
                ((SegmentAdapterBase)adapter).refreshSkins();
                // Selection skins are refreshed only once the alternate row skin field is set.
                if (segmentModel.emptyView != null) {
                    ((SegmentAdapterBase)adapter).refreshSelectionSkins();
                }
            }
        }
        else if (key.equalsIgnoreCase(pressedSkinKey)) {
            segmentModel.sectionFooterView = skin;
            if (adapter != null) {
                ((SegmentAdapterBase)adapter).refreshSkins();
                if (segmentModel.emptyView != null) {
                    ((SegmentAdapterBase)adapter).refreshSelectionSkins();
                }
            }
        }
        else if (key.equalsIgnoreCase(alternateRowSkinKey)) {
             segmentModel.emptyView = skin;
             if (adapter != null) {
                 ((SegmentAdapterBase)adapter).refreshSkins();
                 ((SegmentAdapterBase)adapter).refreshSelectionSkins();
             }
        }
        else if (key.equalsIgnoreCase(sectionHeaderSkinKey)) {
            // The section header skin refreshes nothing here. Other keys resolve a skin and
            // discard it.
            segmentModel.headerView = skin;
        }
    }

    /**
     * Parses a color string to an int value.
     *
     * @param skinObj the color string, may be {@code null}
     * @return the parsed value, or -1618442104 if the input is {@code null}
     */
    private static int parseSkinId(String skinObj) {
        int id = -1618442104;
        if (skinObj != null) {
            // The string is trimmed before parsing.
            id = com.solvavo.api.ui.ColorUtil.parseColor(skinObj.trim());
        }
        return id;
    }

    /**
     * Resets the swipe state of the row widget, or of its child with the given id,
     * at the section and row index found in {@code indexInfo}.
     */
    @Override
    public final void resetRowSwipe(Object widgetId, Object indexInfo) {
        // Nothing is done while the widget is in the backup state.
        if (super.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        if (widgetId instanceof String && indexInfo instanceof LuaTable) {
            LuaTable table = (LuaTable) indexInfo;
            int sectionIdx = -1;
            int rowIdx = -1;
            Object sectionValue;
            // Missing or non-numeric sectionIndex or rowIndex values leave -1, and then nothing is
            // reset.
            if ((sectionValue = CommonUtil.convertToType(table.getTable(sectionIndexKey), 1)) != null) {
                sectionIdx = ((Double) sectionValue).intValue();
            }
            Object rowValue;
            if ((rowValue = CommonUtil.convertToType(table.getTable(rowIndexKey), 1)) != null) {
                rowIdx = ((Double) rowValue).intValue();
            }
            SegmentAdapterBase.RowViewHolder holder;
            Object id;
            if (sectionIdx != -1 && rowIdx != -1 && (holder = getViewHolder(sectionIdx, rowIdx)) != null
                    && (id = CommonUtil.convertToType(widgetId, 2)) != null) {
                // The row's own id is tried first, ignoring case. After that, a child with that id
                // is tried.
                if (holder.rowWidget.getTable("id").toString().equalsIgnoreCase((String) id)) {
                    holder.rowWidget.resetSwipeMove();
                    return;
                }
                LuaWidget childWidget;
                if ((childWidget = holder.rowWidget.getChildWidget((String) id)) != null) {
                    childWidget.resetSwipeMove();
                }
            }
        }
    }

    private Function rowClickFunction = new RowClickFunction();
    private LuaTable cachedTable;
    private LuaTable sectionData;
    private Hashtable flatIndexMap = new Hashtable();
    private LuaTable inputRows;
    private LuaTable inputHeaders;
    private LuaTable indexTable = new LuaTable();
    private SegmentRecyclerView.Listener recyclerListener;

    @Override
    public final LuaTable search(LuaTable inputRows, LuaTable inputHeaders) {
        // The inputs are kept, and earlier results are cleared, on every search.
        this.inputRows = inputRows;
        this.inputHeaders = inputHeaders;
        cachedTable = null;
        // indexTable is one shared instance. A table returned earlier is emptied by the next
        // search.
        indexTable.list.clear();
        // The first search snapshots the full data, so later searches match against the whole set
        // instead of the filtered rows.
        if (sectionData == null) {
            sectionData = getDataTable();
            if (sectionData == null) {
                return indexTable;
            }
        }
        boolean twoSection;
        if (twoSection = hasContent(sectionData.list, 0)) {
            matchSections(inputRows.list, sectionData.list, indexTable, 0);
        } else {
            matchRows(inputRows.list, sectionData.list, 0.0, 0.0, indexTable);
        }
        rebuildSections();
        return indexTable;
    }

    @Override
    public final void clearSearch() {
        // Data is restored only when cachedTable is set. The snapshot is always dropped, so the
        // next search takes a new one.
        if (cachedTable != null) {
            cachedTable = null;
            setSegmentData(sectionData, (Object) null);
        }
        sectionData = null;
    }

    @Override
    public final LuaTable getSearchResults() {
        return indexTable;
    }

    /**
     * Returns the row widget at the given section and row if it is currently visible.
     */
    @Override
    public final LuaTable getRowWidget(int sectionIdx, int rowIdx) {
        // (-1, -1) means no row.
        if (sectionIdx == -1 && rowIdx == -1) {
            return null;
        }
        com.solvavo.api.ui.ContainerWidget rowWidget = null;
        int flatIdx;
        if ((flatIdx = segmentModel.flatIndex(sectionIdx, rowIdx)) == -1) {
            return null;
        }
        // This requires a LinearLayoutManager. Only rows currently on screen have a view holder.
        int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (flatIdx >= firstVisible && flatIdx <= lastVisible) {
            SegmentAdapterBase.RowViewHolder holder;
            // The holder can still be null inside the visible range, and then null is returned.
            if ((holder = (SegmentAdapterBase.RowViewHolder) recyclerView.findViewHolderForAdapterPosition(flatIdx)) != null) {
                rowWidget = holder.rowWidget;
            }
            return rowWidget;
        }
        return null;
    }
}
