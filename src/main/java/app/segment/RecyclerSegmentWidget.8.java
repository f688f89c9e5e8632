package app.segment;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nb;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Each absolute index is mapped to a section and row through segmentModel.sectionRowOf. An index
 * that does not map to a row is only logged, and nothing changes.
 */
public final class RecyclerSegmentWidget extends LuaWidget implements SegRecyclerView.ScrollEventListener, LuaTableWriter {
    final class TemplateTouchHandler implements nb {
        public final void f(TemplateWidget templateWidget) {
            LuaWidget widget = templateWidget;
            // The walk climbs through every gv parent, so the flag is cleared on the outermost
            // one, not on the template itself.
            while (widget.getParent() instanceof com.solvavo.api.ui.gv) {
                widget = (com.solvavo.api.ui.gv) widget.getParent();
            }
            widget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    // Collects the row widgets, or their named child widgets, to animate
    private void collectMatchingWidgets(LuaTable rows, LuaTable widgetIds,
                                         Vector<Object> animatableSet) {
        int rowCount = rows.list.size();
        for (int i = 0; i < rowCount; i++) {
            Object rowEntry = rows.list.get(i);
            if ((rowEntry instanceof LuaTable)) {
                LuaTable rowTable = (LuaTable) rowEntry;
                int sIdx = -1;
                int rIdx = -1;

                // Read section and row index directly from LuaTable
                Object sectionVal = CommonUtil.i(rowTable.getTable(sectionIndexKey), 1);
                if (sectionVal != null) sIdx = ((Double) sectionVal).intValue();

                Object rowVal = CommonUtil.i(rowTable.getTable(rowIndexKey), 1);
                if (rowVal != null) rIdx = ((Double) rowVal).intValue();

                // Rows that lack either a section index or a row index are skipped.
                if (sIdx != -1 && rIdx != -1) {
                    SegmentAdapterBase.RowHolder holder = getViewHolderAt(sIdx, rIdx);
                    // Rows that currently have no view holder are skipped.
                    if (holder == null) continue;

                    int idCount = widgetIds.list.size();
                    for (int j = 0; j < idCount; j++) {
                        Object wId;
                        // Id entries for which CommonUtil.i returns null are skipped.
                        if ((wId = CommonUtil.i(widgetIds.list.get(j), 2)) != null) {
                            // An id equal to the row item's own id, ignoring case, selects the
                            // whole row. Otherwise a child with that id is selected only when the
                            // row has an itemView and the child is flex-parented or a template.
                            if (((LuaTable) holder.item).getTable("id").toString().equalsIgnoreCase(
                                    ((String) wId))) {
                                animatableSet.add(holder.item);
                            } else {
                                LuaWidget lw;
                                if ((lw = ((LuaWidget) holder.item).getChildWidget((String) wId)) != null
                                        && holder.itemView != null
                                        && (lw.isParentTypeFlex() || (lw instanceof TemplateWidget))) {
                                    animatableSet.add(lw);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * These strings are the keys read from and written to Lua tables, so changing one changes the
     * script-facing API.
     */
    private static String focusedIndexKey = "focusedIndex";
    private static String widgetDataMapKey = "widgetDataMap";
    private static String dataKey = "data";
    private static String visibleKey = "visible";
    private static String invisibleKey = "invisible";
    private static String rowsKey = "rows";
    private static String contextKey = "context";
    private static String widgetsKey = "widgets";
    private static String widgetIDKey = "widgetID";
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private static String prevScrollPositionKey = "prevScrollPosition";

    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegRecyclerView recyclerView;
    private SegmentModel segmentModel;

    private boolean headersChanged = false;
    private boolean footersDirty = false;

    private CssItemAnimator rowAnimator = null;

    private Vector<RowItem> pendingRows;
    private Vector<RowItem> footerRows;

    private int bindMode;
    private int rowMode;

    private LinkedHashSet<String> pendingIds = new LinkedHashSet<>();
    private Object lock = new Object();

    private Vector<SectionData> sections = new Vector<>(1);
    private com.solvavo.api.ui.gv defaultTemplate = null;
    private LuaTable widgetDataMap;
    private ArrayList<LuaWidget> attachedWidgets;

    private void setRowData(RowItem row, LuaTable data) {
        // Only template rows take bound data. A null data table is ignored.
        if (!(row.widget instanceof TemplateWidget) || data == null) return;
        SegmentAdapterBase.RowHolder holder = null;
        if (row.itemView != null) {
            holder = (SegmentAdapterBase.RowHolder) row.itemView.getTag();
        }
        // bindMode decides which slot receives the data: 0 stores keyData, 1 stores positionData,
        // and 2 stores orderData, on both the row and its bound holder. Any other value stores
        // nothing, but the animator is still updated.
        if (bindMode == 0) {
            row.bindMode = 0;
            row.keyData = data;
            if (holder != null) holder.keyData = row.keyData;
        } else if (bindMode == 1) {
            row.bindMode = 1;
            row.positionData = data;
            if (holder != null) {
                holder.positionData = row.positionData;
                // indexData is built only once per holder, from its adapter position at that
                // moment, and is left unset if the position maps to no section and row.
                if (holder.indexData == null) {
                    LuaTable indexData = new LuaTable();
                    int absIndex = holder.getAdapterPosition();
                    int[] sri = segmentModel.sectionRowForPosition(absIndex);
                    if (sri != null && sri.length > 0) {
                        indexData.setTable(sectionIndexKey, new Double(sri[0]));
                        indexData.setTable(rowIndexKey, new Double(sri[1]));
                        holder.indexData = indexData;
                    }
                }
            }
        } else if (bindMode == 2) {
            row.bindMode = 2;
            row.orderData = data;
            if (holder != null) holder.orderData = row.orderData;
        }
        if (data != null && row != null) {
            // A row with no bound holder still refreshes the animator, using null arguments.
            if (holder == null) {
                updateItemAnimator(null, null);
            } else {
                updateItemAnimator(holder, row);
            }
        }
    }

    private void restoreFocus() {
        if (super.amR == KONY_WIDGET_RESTORE) {
            View focusedView = recyclerView.findFocus();
            if (focusedView != null) {
                recyclerView.setDescendantFocusability(393216);
                focusedView.clearFocus();
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().an();
                }
                recyclerView.setDescendantFocusability(262144);
            }
        }
    }

    private void addAll2(Object data) {
        LuaTable dataTable = null;
        if (data != null) {
            if (!(data instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            dataTable = (LuaTable) data;
        }
        restoreFocus();
        synchronized (lock) {
            pendingIds.clear();
        }
        int totalItems = 0;
        if (sections == null || sections.isEmpty()) {
            super.setTable(dataKey, LuaNil.nil);
        } else {
            // The item count must be read before sections are cleared, because it feeds the range
            // notified below.
            totalItems = segmentModel.countItems();
            applyToAllSections(dataTable);
            sections.clear();
            segmentModel.pendingItem = null;
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;
            super.setTable(focusedIndexKey, LuaNil.nil);
            super.setTable(prevScrollPositionKey, null);
        }
        segmentModel.hasSectionHeaders = false;
        int headerCount = pendingRows != null ? pendingRows.size() : 0;
        int footerCount = footerRows != null ? footerRows.size() : 0;
        // Only the rows between the headers and footers are notified. For example, 12 items with 1
        // header and 1 footer give notifyRange(1, 10).
        int remainingItems = (totalItems - headerCount) - footerCount;
        if (super.amR == KONY_WIDGET_RESTORE && remainingItems > 0) {
            adapter.notifyRange(headerCount, remainingItems);
        }
    }

    private int removeRowAt(int rowIdx, int sectionIdx, LuaTable dataTable, boolean adjustFocus) {
        SectionData section = sections.get(sectionIdx);
        Vector<RowItem> rows = section.rows;
        if (rowIdx < rows.size()) {
            int flatIndex = removeRow(rows, rowIdx, sectionIdx, dataTable);
            // The selection is only adjusted when removeRow reports a valid flat index.
            if (adjustFocus && flatIndex != -1
                    && segmentModel.selectedSection == sectionIdx) {
                // Removing the selected row clears the selection. Removing a row above it moves
                // the selection up by one, so selected row 4 becomes 3 after row 2 is removed.
                if (segmentModel.selectedRow == rowIdx) {
                    segmentModel.selectedRow = -1;
                    segmentModel.selectedSection = -1;
                } else if (segmentModel.selectedRow > rowIdx) {
                    segmentModel.selectedRow--;
                }
            }
            return flatIndex;
        }
        // A row index past the end of the section is logged, and -1 is returned.
        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                "Invalid index to remove row at: " + rowIdx + " in  section " + sectionIdx
                        + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return -1;
    }

    private void addSectionAt3(LuaTable sectionData, int index, Object rowData, boolean adjustFocus) {
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI",
                    "Invalid sectionIndex: " + index + " to add section at");
            return;
        }
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + ((LuaTable) this).toString(), 9999);
        }
        // In row mode 0 with no sections, the call goes to addSectionAt2 without the
        // widgetDataMap-independent checks below.
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            addSectionAt2(sectionData, index);
            return;
        }
        // Sections cannot be added once the segment holds data without section headers.
        if (!segmentModel.hasSectionHeaders && sections.size() > 0) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
                    + super.getTable(ATTR_WIDGET_ID)
                    + "' is invalid if it is already set with data having no sections",
                            9999);
        }
        LuaTable rowDataTable = null;
        if (rowData != null) {
            if (!(rowData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addSectionAt() method",
                        11001);
            }
            rowDataTable = (LuaTable) rowData;
        }
        unregisterTemplates();
        segmentModel.hasSectionHeaders = true;
        // Widgets attached while the sections are inserted are added at the end of
        // attachedWidgets. Anything past the old count is passed to detachWidgetsFrom.
        int widgetCountBefore = attachedWidgets != null ? attachedWidgets.size() : 0;
        insertSections(sectionData.list, index, rowDataTable);
        int widgetCountAfter = attachedWidgets != null ? attachedWidgets.size() : 0;
        if (widgetCountBefore != widgetCountAfter) {
            detachWidgetsFrom(widgetCountBefore);
        }
        // A selected section at or after the insert point moves down by the number of inserted
        // sections. For example, selected 2 with 3 sections inserted at 1 becomes 5.
        if (adjustFocus && segmentModel.selectedSection >= index) {
            segmentModel.selectedSection += sectionData.list.size();
        }
    }

    private void removeSectionAt(int sectionIndex, Object dataTable, boolean adjustFocus) {
        if (adjustFocus) {
            adjustSelectionOnRemove(sectionIndex);
        }
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            removeSectionAt(sectionIndex);
            return;
        }
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            LuaTable effectiveData = null;
            if (dataTable != null) {
                if (!(dataTable instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method",
                            11001);
                }
                effectiveData = (LuaTable) dataTable;
            }
            restoreFocus();
            ArrayList<LuaWidget> removedWidgets = null;
            // The flat start index must be taken while the section is still in the list, because
            // sections.remove below shifts later sections.
            int firstRowIndex = this.segmentModel.flatIndex(sectionIndex, -1);
            SectionData section = sections.get(sectionIndex);
            applyToSection(section, effectiveData);
            com.solvavo.api.ui.gv headerWidget;
            // The defaultTemplate header is shared, so it is never handed to CommonUtil.a or
            // dropped from attachedWidgets.
            if ((headerWidget = section.header.widget) != null && headerWidget != defaultTemplate) {
                removedWidgets = new ArrayList<>();
                removedWidgets.add(headerWidget);
                if (attachedWidgets != null) {
                    attachedWidgets.remove(headerWidget);
                }
            }
            if (removedWidgets != null) {
                CommonUtil.a(this, removedWidgets);
            }
            // With defaultIndex 1, a pending item that belonged to the removed rows is cleared so
            // it does not outlive them.
            if (this.segmentModel.defaultIndex == 1) {
                if (SegmentModel.indexOfEntry(section.rows,
                        this.segmentModel.pendingItem) != -1) {
                    this.segmentModel.pendingItem = null;
                }
            }
            sections.remove(sectionIndex);
            if (super.amR == KONY_WIDGET_RESTORE) {
                // The range covers the section header plus its rows. A section with 3 rows
                // notifies 4 positions starting at its first index.
                adapter.notifyRange(firstRowIndex, 1 + section.rows.size());
            }
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    public final void setFontColor(Object[] argsObj) {
    }

    public final void setFocus() {
    }

    @Override
    public final void setVisibility(boolean visible) {
        // The visibility attribute is always stored, but the view itself is only updated in the
        // restore state.
        if (super.amR == KONY_WIDGET_RESTORE) {
            recyclerView.setVisibilityDirect(bX(visible));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
    }

    @Override
    public final LuaTable getSnapshot() {
        // Returns null while in the backup state, when there is no layout manager, or when no item
        // is visible.
        if (super.amR == KONY_WIDGET_BACKUP) return null;
        LuaTable snapshot = null;
        if (layoutManager != null) {
            int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // When headersChanged is set, position 0 is never reported, so a first visible
            // position of 0 is read as 1. Any other position is used as it is.
            if (headersChanged && firstVisible == 0) firstVisible++;
            int[] sectionRowIndex = null;
            if (firstVisible != -1) {
                sectionRowIndex = this.segmentModel.sectionRowForPosition(firstVisible);
            }
            if (sectionRowIndex != null) {
                snapshot = new LuaTable(2, 0);
                snapshot.setTable(sectionIndexKey, CommonUtil.fH(sectionRowIndex[0]));
                // A row index of -1 means the position has no row, so the snapshot then holds only
                // sectionIndex.
                if (sectionRowIndex[1] != -1) {
                    snapshot.setTable(rowIndexKey, CommonUtil.fH(sectionRowIndex[1]));
                }
            }
        }
        return snapshot;
    }

    @Override
    public final LuaTable getBackupTable() {
        if (super.amR == KONY_WIDGET_BACKUP) return null;
        LuaTable backupTable = null;
        if (layoutManager != null) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // When footersDirty is set and the last adapter position is visible, the position
            // before it is reported instead. With 10 items and position 9 visible, position 8 is
            // used.
            if (footersDirty && lastVisible == ((LinearLayoutManager) layoutManager).getItemCount() - 1) {
                lastVisible--;
            }
            int[] sectionRowIndex = null;
            if (lastVisible != -1) {
                sectionRowIndex = this.segmentModel.sectionRowForPosition(lastVisible);
            }
            if (sectionRowIndex != null) {
                backupTable = new LuaTable(2, 0);
                backupTable.setTable(sectionIndexKey, CommonUtil.fH(sectionRowIndex[0]));
                if (sectionRowIndex[1] != -1) {
                    backupTable.setTable(rowIndexKey, CommonUtil.fH(sectionRowIndex[1]));
                }
            }
        }
        return backupTable;
    }

    @Override
    public final void pushValues(Object[] argsObj) {
        // Exactly two arguments are required, and the second must be a table with at least one
        // keyed entry. A table holding only list entries throws code 102.
        if (argsObj.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }
        if (!(argsObj[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        }
        LuaTable animationTable = (LuaTable) argsObj[1];
        Object matchObj;
        if (animationTable.hashSize() > 0) {
            // The visible entry is stored as segmentModel.dataTable and the invisible entry as
            // stateTable. An absent key leaves the previous value in place.
            if ((matchObj = animationTable.getTable(visibleKey)) != LuaNil.nil) {
                segmentModel.dataTable = (LuaTable) matchObj;
            }
            if ((matchObj = animationTable.getTable(invisibleKey)) != LuaNil.nil) {
                segmentModel.stateTable = (LuaTable) matchObj;
            }
        } else {
            throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
        }
    }

    @Override
    public final void replaceValues(Object[] argsObj) {
        if (argsObj[1] != null && (argsObj[1] instanceof LuaTable)) {
            LuaTable dataTable = (LuaTable) argsObj[1];
            Object matchObj;
            // context takes precedence over rows. rows is only read when context is nil.
            if ((matchObj = dataTable.getTable(contextKey)) == LuaNil.nil) {
                if ((matchObj = dataTable.getTable(rowsKey)) == LuaNil.nil) {
                    throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                }
            }
            if ((matchObj instanceof LuaTable)) {
                LuaTable rows = (LuaTable) matchObj;
                int rowsCount = rows.list.size();
                // An empty row list returns without animating or raising an error.
                if (rowsCount <= 0) {
                    return;
                }
                Vector<Object> animatableSet = new Vector<>();
                if ((matchObj = dataTable.getTable(widgetsKey)) != LuaNil.nil) {
                    if ((matchObj instanceof LuaTable)) {
                        LuaTable widgetIds = (LuaTable) matchObj;
                        int widgetIdsCount = widgetIds.list.size();
                        // An empty widgets list animates whole view holders, just as when no
                        // widget key is given.
                        if (widgetIdsCount > 0) {
                            collectMatchingWidgets(rows, widgetIds, animatableSet);
                        } else {
                            collectViewHolders(rows, animatableSet);
                        }
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                    }
                } else if ((matchObj = dataTable.getTable(widgetIDKey)) != LuaNil.nil) {
                    Object objStr;
                    if ((objStr = CommonUtil.i(matchObj, 2)) == null) {
                        throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                    }
                    LuaTable widgetIds = new LuaTable();
                    widgetIds.add((String) objStr);
                    collectMatchingWidgets(rows, widgetIds, animatableSet);
                } else {
                    collectViewHolders(rows, animatableSet);
                }
                // The animator is refreshed before animating, and animateRows2 runs only when
                // rowAnimator exists after that refresh.
                if (animatableSet.size() > 0) {
                    updateItemAnimator(null, null);
                    if (this.rowAnimator != null) {
                        CssItemAnimator.animateRows2(animatableSet, dataTable);
                    }
                }
                return;
            }
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        } else {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
    }

    @Override
    public final void clearTableIndex(LuaTable dataTable, int index) {
        KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Enter addAt()");
        // Data given by absolute index must hold keyed row data only. Any list entries are treated
        // as section data and rejected.
        if (dataTable.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '"
                    + super.getTable(ATTR_WIDGET_ID)
                    + "', the data parameter should contain only rows & no section information",
                            9999);
        }
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget "
                    + ((LuaTable) this).toString(), 9999);
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid index to add data at: " + index + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        unregisterTemplates();
        int sectionIndex;
        int rowIndex;
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
            return;
        }
        // When the segment is empty outside row mode 0, one section without headers is created so
        // the absolute index has somewhere to land.
        if (sections.size() == 0) {
            SectionData section = new SectionData();
            section.rows = new Vector<>();
            sections.add(section);
            segmentModel.hasSectionHeaders = false;
        }
        int[] sectionRowIndex;
        if ((sectionRowIndex = segmentModel.sectionRowOf(index)) != null) {
            sectionIndex = sectionRowIndex[0];
            rowIndex = sectionRowIndex[1];
        } else {
            // An index beyond the last row appends to the end of the last section. If that section
            // holds 4 rows, the new row goes to row index 4.
            sectionIndex = sections.size() - 1;
            SectionData section = sections.get(sectionIndex);
            rowIndex = section.rows.size();
        }
        insertRowAt(dataTable, rowIndex, sectionIndex, null);
    }

    @Override
    public final void removeTableEntry(LuaTable dataTable, int index) {
        KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Enter setDataAt()");
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
            return;
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid index to set data at: " + index + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        unregisterTemplates();
        int[] sectionRowIndex;
        if ((sectionRowIndex = segmentModel.sectionRowOf(index)) != null) {
            int sectionIndex = sectionRowIndex[0];
            int rowIndex = sectionRowIndex[1];
            updateTableCell(dataTable, rowIndex, sectionIndex, null);
        } else {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid index to set data at: " + index + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
        }
    }

    @Override
    public final void removeIndex(int index) {
        KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Enter removeAt()");
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
            return;
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid index to remove at: " + index + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        int[] sectionRowIndex;
        if ((sectionRowIndex = segmentModel.sectionRowOf(index)) != null) {
            int sectionIndex = sectionRowIndex[0];
            int rowIndex = sectionRowIndex[1];
            setSlot(rowIndex, sectionIndex, null);
        } else {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid index to remove at: " + index + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
        }
    }
}
