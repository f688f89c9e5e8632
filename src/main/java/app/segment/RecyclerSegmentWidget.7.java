package app.segment;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nb;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

public final class RecyclerSegmentWidget extends LuaWidget implements SegmentScroller.ScrollEventListener, LuaTableWriter {
    private static String dataKey = "data";
    private SegmentAdapter adapter = null;
    private int bindMode;
    private Vector<SectionData> sections = new Vector<>(1);
    private int rowMode;
    private LuaTable cachedTable;
    private LuaTable sectionData;
    private LuaTable inputRows;
    private LuaTable inputHeaders;
    // Entries are {sectionIndex, rowIndex} pairs stored as doubles.
    private LuaTable indexTable = new LuaTable();

    final class RowClickFunction extends Function {

        RowClickFunction() {
        }

        @Override
        public final Object[] execute(Object[] objArr) throws Exception {
            // Both indices arrive boxed as Integer and the cast fails otherwise; they are replaced
            // in objArr below, so the callback receives the CommonUtil.fH forms rather than these
            // ints.
            int selectedSection = (int) objArr[1];
            int selectedRow = (int) objArr[2];
            boolean selectedVisible = (boolean) objArr[3];
            // Selection is recorded before the handler lookup, so it updates even when no
            // onRowClick callback is set.
            segmentModel.selectedSection = selectedSection;
            segmentModel.selectedRow = selectedRow;
            Object value = RecyclerSegmentWidget.super.getTable(RecyclerSegmentWidget.onRowClickKey);
            if (value != LuaNil.nil) {
                if (RecyclerSegmentWidget.this.enableHapticFeedback && RecyclerSegmentWidget.this.Vv != null) {
                    RecyclerSegmentWidget.this.Vv.performHapticFeedback(0);
                }
                // The same array is passed on, so these writes are what the callback sees as its
                // section and row arguments.
                objArr[1] = CommonUtil.fH(selectedSection);
                objArr[2] = CommonUtil.fH(selectedRow);
                RecyclerSegmentWidget.this.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) value).execute(objArr);
            }
            return null;
        }
    }

    final class TemplateTouchHandler implements nb {

        TemplateTouchHandler() {
        }

        public final void f(TemplateWidget templateWidget) {
            // Climb to the outermost template container before clearing the flag.
            LuaWidget widget = templateWidget;
            while (widget.getParent() instanceof com.solvavo.api.ui.gv) {
                widget = (com.solvavo.api.ui.gv) widget.getParent();
            }
            // Only the outermost container's flag is cleared; nested template widgets keep theirs.
            widget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    /**
     * With cachedTable set this removes row i from section i2 of sectionData; otherwise it inserts
     * obj at that position, or removes from the bound data when nothing is rendered yet.
     */
    @Override
    public final void setSlot(int i, int i2, Object obj) {
        if (cachedTable != null) {
            int i3 = i2;
            int i4 = i;
            if (i4 < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid index to remove row at: ").append(i4).append(" in segment ")
                        .append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            if (i3 < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid section index ").append(i3).append(" to remove row at: ").append(i4)
                        .append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            // In this branch each section table keeps its rows at element 1; outside it,
            // sectionData is one flat list, and only section 0 is accepted.
            if (a(sectionData.list, 0)) {
                if (i3 < sectionData.list.size()) {
                    LuaTable luaTable = (LuaTable) sectionData.list.get(i3);
                    LuaTable arrayOfRows = (LuaTable) luaTable.list.get(1);
                    if (arrayOfRows.list.size() > i4) {
                        arrayOfRows.list.remove(i4);
                        // Drop the stored index of the removed row and shift the following rows up.
                        int size = indexTable.list.size();
                        int indexToDelete = -1;
                        for (int i5 = 0; i5 < size; i5++) {
                            LuaTable luaTable2 = (LuaTable) indexTable.list.elementAt(i5);
                            // Indices are stored as Lua numbers (Double) and truncated back to int
                            // here.
                            int sectionIndex = ((Double) luaTable2.list.elementAt(0)).intValue();
                            int rowIndex = ((Double) luaTable2.list.elementAt(1)).intValue();
                            if (sectionIndex == i3 && rowIndex == i4) {
                                indexToDelete = i5;
                                break;
                            }
                        }
                        if (indexToDelete != -1) {
                            indexTable.list.remove(indexToDelete);
                        }
                        // Example: removing row 2 of section 1 with stored pairs
                        // {1,1},{1,2},{1,4},{0,5} drops {1,2}, turns {1,4} into {1,3} and leaves
                        // {0,5} alone.
                        int sizeNow = indexTable.list.size();
                        for (int i5 = 0; i5 < sizeNow; i5++) {
                            LuaTable luaTable2 = (LuaTable) indexTable.list.elementAt(i5);
                            int sectionIndex = ((Double) luaTable2.list.elementAt(0)).intValue();
                            if (sectionIndex == i3) {
                                int rowIndex = ((Double) luaTable2.list.elementAt(1)).intValue();
                                if (rowIndex > i4) {
                                    luaTable2.list.set(1, Double.valueOf((double) (rowIndex - 1)));
                                }
                            }
                        }
                        // Sections are rebuilt only when the removed row had a stored entry;
                        // shifting alone does not trigger a rebuild.
                        if (indexToDelete != -1) {
                            rebuildSections();
                            return;
                        }
                        return;
                    }
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                            new StringBuilder("Invalid index to remove row at: ").append(i4).append(" in  section ")
                            .append(i3).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid section index ").append(i3).append(" in segment ")
                        .append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            if (i3 == 0) {
                if (sectionData.list.size() > i4) {
                    sectionData.list.remove(i4);
                    int indexToDelete = -1;
                    int sizeNow = indexTable.list.size();
                    // The list is flat here, so entries are matched on row index alone and the
                    // section value is ignored.
                    for (int i5 = 0; i5 < sizeNow; i5++) {
                        LuaTable luaTable2 = (LuaTable) indexTable.list.elementAt(i5);
                        int rowIndex = ((Double) luaTable2.list.elementAt(1)).intValue();
                        if (rowIndex == i4) {
                            indexToDelete = i5;
                            break;
                        }
                    }
                    if (indexToDelete != -1) {
                        indexTable.list.remove(indexToDelete);
                    }
                    sizeNow = indexTable.list.size();
                    for (int i5 = 0; i5 < sizeNow; i5++) {
                        LuaTable luaTable2 = (LuaTable) indexTable.list.elementAt(i5);
                        int rowIndex = ((Double) luaTable2.list.elementAt(1)).intValue();
                        if (rowIndex > i4) {
                            luaTable2.list.set(1, Double.valueOf((double) (rowIndex - 1)));
                        }
                    }
                    if (indexToDelete != -1) {
                        rebuildSections();
                        return;
                    }
                    return;
                }
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid index to remove row at: ").append(i4).append(" in  section ")
                        .append(i3).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }

            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    new StringBuilder("Invalid section index ").append(i3).append(" in segment ")
                    .append(super.getTable(ATTR_WIDGET_ID)).toString());
            return;

        }
        // Set before the index checks, so bindMode stays 1 even when the call is rejected below.
        this.bindMode = 1;
        Object obj2 = obj;
        int i3 = i2;
        int i4 = i;
        if (i4 < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    new StringBuilder("Invalid index to remove row at: ").append(i4).append(" in segment ")
                    .append(super.getTable(ATTR_WIDGET_ID)).toString());
            return;
        }

        if (i3 < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    new StringBuilder("Invalid section index ").append(i3).append(" to remove row at: ").append(i4)
                    .append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
            return;

        }
        Object obj7;
        Object value;
        if (rowMode == 0 && sections.size() == 0) {
            // Nothing is rendered yet, so edit the bound data table directly.
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            // This path removes row i from section i2 of the data table.
            value = super.getTable(RecyclerSegmentWidget.dataKey);
            if (value != LuaNil.nil) {
                int i5 = i2;
                int i6 = i;
                LuaTable luaTable = (LuaTable) value;
                Vector list = luaTable.list;
                if (a(list, 0)) {
                    if (list.size() <= i5) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                new StringBuilder("Invalid section index ").append(i5).append(" in segment ")
                                .append(super.getTable(ATTR_WIDGET_ID)).toString());
                        return;
                    }
                    LuaTable arrayOfList = (LuaTable) list.get(i5);
                    LuaTable recordsList = (LuaTable) arrayOfList.list.get(1);
                    if (recordsList.list.size() <= i6) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                new StringBuilder("Invalid index to remove row at: ").append(i6).append(" in  section ")
                                .append(i5).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID))
                                .toString());

                        return;
                    }
                    recordsList.list.remove(i6);
                    // The same table is written back under dataKey so the change goes through
                    // setTable.
                    super.setTable(RecyclerSegmentWidget.dataKey, luaTable);
                    return;
                }
                if (i5 == 0) {
                    if (list.size() <= i6) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                new StringBuilder("Invalid index to remove row at: ").append(i6).append(" in  section ")
                                .append(i5).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID))
                                .toString());
                        return;
                    }
                    list.remove(i6);
                    super.setTable(RecyclerSegmentWidget.dataKey, luaTable);
                    return;
                }
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid section index ").append(i5).append(" in segment ")
                        .append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            return;
        }
        obj7 = null;
        // obj may be null or a LuaTable; any other type raises LuaError 11001.
        if (obj2 != null) {
            if (obj2 instanceof LuaTable) {
                obj7 = obj2;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        // The section index must lie below the number of built sections, otherwise the call is
        // only logged.
        if (i3 < this.sections.size()) {
            int insertedRowIndexCheck = a(i4, i3, (LuaTable) obj7, true);
            // The adapter hears of exactly one inserted row, and only when the returned position
            // is non-negative and amR equals KONY_WIDGET_RESTORE.
            if (this.amR == KONY_WIDGET_RESTORE && insertedRowIndexCheck >= 0) {
                this.adapter.notifyRowInserted(insertedRowIndexCheck, 1);
                return;
            }
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                new StringBuilder("Invalid section index ").append(i3).append(" in segment ")
                .append(super.getTable(ATTR_WIDGET_ID)).toString());
    }

    @Override
    public final void appendTableValue(LuaTable luaTable, Object obj) {
        if (cachedTable != null) {
            // State is cleared before the new data is set, and mergeTables runs afterwards on the
            // inputRows and inputHeaders fields.
            clearState();
            setSegmentData(luaTable, obj);
            mergeTables(this.inputRows, this.inputHeaders);
            return;
        }
        // Without a cached table the data is set once, with no clearing or merging.
        this.bindMode = 2;
        setSegmentData(luaTable, obj);
    }

    @Override
    public final void setEntry(int i, Object obj) {
        // Removes section i only when it is in range and the a check on sectionData holds;
        // otherwise the call does nothing.
        if (cachedTable != null) {
            int i2 = i;
            if (this.sectionData.size() > i2 && a(this.sectionData.list, 0)) {
                this.sectionData.list.remove(i2);
                // Drop the stored indices of the removed section and shift the following sections up.
                Vector vector = new Vector();
                int size = this.indexTable.list.size();
                // The snapshot taken before editing decides the rebuild, so any removal or shift
                // of a stored index triggers it.
                String before = this.indexTable.toString();
                for (int i5 = 0; i5 < size; i5++) {
                    LuaTable luaTable2 = (LuaTable) this.indexTable.list.elementAt(i5);
                    int intValue = ((Double) luaTable2.list.elementAt(0)).intValue();
                    if (intValue == i2) {
                        vector.add(luaTable2);
                    }
                }
                if (vector.size() > 0) {
                    this.indexTable.list.removeAll(vector);
                }
                size = this.indexTable.list.size();
                for (int i6 = 0; i6 < size; i6++) {
                    LuaTable luaTable2 = (LuaTable) this.indexTable.list.elementAt(i6);
                    int intValue = ((Double) luaTable2.list.elementAt(0)).intValue();
                    if (intValue > i2) {
                        luaTable2.list.set(0, Double.valueOf((double) (intValue - 1)));
                    }
                }
                if (!before.equals(this.indexTable.toString())) {
                    rebuildSections();
                }
                return;
            }
            return;
        }
        // Without a cached table the entry is handed to a together with bindMode 1.
        this.bindMode = 1;
        a(i, obj, true);
    }
}
