/*
 * Keeps a sectioned list's data in two structures: the sections vector, where each section holds
 * its row items, and the flat rows vector, where rows appear in display order and a section with a
 * title or header table also gets a header entry. Each RowInfo carries the flat offset of its
 * section's header, its section and row indices, and a view type index into viewTypes.
 * insertSections, addRowsToSection, applyRowChange, shiftSections and removeRows keep these
 * numbers consistent as rows and sections come and go, while rowIndexMapper turns section/row
 * pairs into flat positions. When amR equals KONY_WIDGET_RESTORE, mutations end in refreshRows and
 * scrollTo at a selection index adjusted for the change. Selection lives in each RowInfo's
 * selected flag and is rebuilt from savedSelection or the focus fields after selection settings
 * change.
 */
package app.segment;

import android.view.View;
import android.widget.BaseAdapter;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.nj;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ak;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class SectionedListWidget extends ListWidgetBase {
    /**
     * Set only through setAdapter and dropped in cleanup; while it is null, notifyChanged does
     * nothing.
     */
    private BaseAdapter adapter = null;

    private boolean pendingRefresh = false;
    /**
     * Distinct view type keys; a key's position is the viewType stored in RowInfo. String titles
     * share the "title" key, while widget headers and row templates are keyed by their widget
     * object.
     */
    protected ArrayList<Object> viewTypes = new ArrayList<Object>();
    /**
     * Flat display list: header entries and row entries interleaved, in the order they are shown.
     */
    protected Vector<RowInfo> rows = new Vector<RowInfo>();
    /**
     * Created in initState with the rows and sections vectors. Used to turn a section/row pair
     * into a flat index and to skip forward to the next data entry.
     */
    protected PositionMapper rowIndexMapper;
    /**
     * KIND_TITLE marks a section with a string title, KIND_WIDGET one whose header is a widget
     * built from a table.
     */
    private static int KIND_TITLE = 0;
    private static int KIND_WIDGET = 1;
    /**
     * How the selected index is adjusted after a mutation: RESTORE_FIRST jumps to 0, RESTORE_NEXT
     * moves forward, and RESTORE_KEEP shifts the index so the same row stays selected.
     */
    private static int RESTORE_FIRST = 1000;
    private static int RESTORE_NEXT = 1001;
    private static int RESTORE_KEEP = 1002;
    /**
     * Defaults to RESTORE_KEEP.
     */
    private int restoreMode = RESTORE_KEEP;

    /**
     * Called by refreshAndScroll after every restore-state mutation, and by loadFromTable when
     * sections already exist.
     */
    protected abstract void refreshRows();

    /**
     * Receives the flat index computed by the mutation methods after their selection adjustment.
     */
    protected abstract void scrollTo(int flatIndex);

    /**
     * Read before each mutation's selection adjustment, so it must still report the index from
     * before the change.
     */
    protected abstract int getSelectedIndex();

    public SectionedListWidget(LuaTable config, long handle) {
        super(config, handle);
        initState();
    }

    public SectionedListWidget(LuaTable config, LuaTable layoutConfig, LuaTable platformConfig, long handle) {
        super(config, layoutConfig, platformConfig, handle);
        initState();
    }

    /**
     * sections has to exist before the PositionMapper is built over it, and both must exist before
     * loadFromTable runs. Loading happens only if dataSource is already set at construction time.
     */
    private void initState() {
        sections = new Vector<SectionBase>(1);
        rowIndexMapper = new PositionMapper(rows, sections, this);
        resetFocus();
        if (dataSource != null) {
            loadFromTable();
        }
    }

    public final void setAdapter(CoverFlow.CoverFlowAdapter coverFlowAdapter) {
        adapter = coverFlowAdapter;
    }

    @Override
    protected final void loadFromTable() {
        int len = 0;
        if (sections != null) {
            len = sections.size();
        }

        // With no sections yet, they are built from the KEY_DATA table. Otherwise the existing
        // rows are only refreshed.
        if (len == 0) {
            Object obj = getTable(KEY_DATA);
            // Both LuaNil.nil and a plain null mean there is no data to load.
            if (obj != LuaNil.nil && obj != null) {
                loadSections((LuaTable) obj);
            }
        } else {
            refreshRows();
        }

        // 1: single selection, 2: multiple selection
        if (selectionMode == 1 || selectionMode == 2) {
            // Selections kept in savedSelection are applied again to the freshly loaded or
            // refreshed rows.
            restoreSelectionFromMap();
        }
    }

    @Override
    public final void restoreState(Vector data) {
        // After the base state is restored, the view is refreshed and scrolled to the first entry.
        super.restoreState(data);
        if (amR == KONY_WIDGET_RESTORE) {
            refreshAndScroll(0);
        }
    }

    @Override
    public final void appendRows(Vector sectionTables) {
        // Rows are appended to the last section. When there are no sections, an untitled section
        // without a header entry is created first. For example, with 3 sections the rows go to
        // section 2.
        int sectionIndex = sections.size();
        int offset = 0;
        SectionInfo curSection = null;
        if (sectionIndex == 0) {
            curSection = new SectionInfo();
            sections.add(curSection);
        } else {
            // Despite its name, offset holds a section index here. The flat index of -1 passed
            // below makes addRowsToSection append the entries to the end of rows, and gives them
            // an offset of -1.
            offset = sectionIndex - 1;
            curSection = (SectionInfo) sections.elementAt(offset);
        }
        addRowsToSection(sectionTables, offset, -1, curSection);
    }

    @Override
    protected final void insertSections(Vector sectionTables, int sectionIndex) {
        int len = sectionTables.size();
        sections.ensureCapacity(len);
        int nSections = sections.size();
        // A sectionIndex of -1, or one past the last section, means append after the existing
        // sections.
        if (sectionIndex == -1 || sectionIndex >= nSections) {
            // Clamped so that an index past the end appends. For example, with 3 sections an index
            // of 7 becomes 3.
            sectionIndex = nSections;
        }
        // flat index at which the header of the first inserted section goes
        int flatIndex;
        if (sections != null && !sections.isEmpty()) {
            int count = sections.size();
            if (sectionIndex >= count) {
                SectionInfo last = (SectionInfo) sections.get(count - 1);
                // When appending after the last section, the new header goes after the last
                // header, its rows, and one slot for that header. For example, a header at 5 with
                // 3 rows puts the new header at 9.
                flatIndex = last.rowInfo != null ? last.rowInfo.offset + last.rowItems.size() + 1 : 0;
            } else {
                SectionInfo next = (SectionInfo) sections.get(sectionIndex);
                // When inserting before an existing section, the new header takes that section's
                // header offset. This method does not update the offsets of the sections that
                // follow.
                flatIndex = next.rowInfo != null ? next.rowInfo.offset : 0;
            }
        } else {
            flatIndex = 0;
        }
        for (int secIndex = 0; secIndex < len; ++secIndex) {
            LuaTable sectionTable = (LuaTable) sectionTables.elementAt(secIndex);
            // A section table with an empty list is skipped entirely. No section is added and
            // sectionIndex does not advance.
            if (sectionTable.list.size() == 0)
                continue;
            SectionInfo section = null;
            // Element 0 is the header: a string title, a header table, or another non-nil value.
            // nil means the section gets no header entry.
            Object annotationElement = sectionTable.list.get(0);
            Serializable ref = null;
            if (annotationElement != LuaNil.nil) {
                RowInfo entry = new RowInfo();
                if (annotationElement instanceof String) {
                    String title = (String) annotationElement;
                    LuaTable table = null;
                    // A table at position 2 of the section table is passed as the constructor's
                    // last argument. Anything else there is ignored.
                    if (sectionTable.list.size() > 2) {
                        Object headerTemplate = sectionTable.list.get(2);
                        if (headerTemplate instanceof LuaTable)
                            table = (LuaTable) headerTemplate;
                    }
                    // A string title uses KIND_TITLE and shares the "title" key in viewTypes. A table
                    // header uses KIND_WIDGET and its own widget as the key.
                    section = new SectionInfo(title, entry, KIND_TITLE, table);
                    ref = "title";
                } else if (annotationElement instanceof LuaTable) {
                    Hashtable table = ((LuaTable) annotationElement).map;
                    // The header widget is resolved from the header table's map, and that same
                    // widget becomes the view type key.
                    gv widget = resolveSectionTemplate(table);
                    LuaTable accessibilityConfig = getAccessibilityConfig(table, widget);
                    section = new SectionInfo(widget, (LuaTable) annotationElement, entry, KIND_WIDGET, accessibilityConfig);
                    ref = widget;
                } else {
                    // Any other non-nil header value becomes a title made of a single space.
                    section = new SectionInfo(" ", entry, KIND_TITLE, null);
                    ref = "title";
                }
                // A header entry's offset is its own flat index. The row entries of this section
                // later record the same offset.
                entry.offset = flatIndex;
                entry.sectionIndex = sectionIndex;
                entry.data = section;
                if (section.header instanceof TemplateWidget) {
                    // The two flags returned by ak.s are copied into hasLeading and hasTrailing,
                    // in that order.
                    Boolean[] results = ak.s(section.header);
                    entry.hasLeading = results[0].booleanValue();
                    entry.hasTrailing = results[1].booleanValue();
                }
                entry.viewType = indexOfViewType(ref);
                // Inserting here pushes every later entry of rows one position down.
                rows.add(flatIndex, entry);
            } else {
                // With no header, rowInfo stays null. The rows still start at flatIndex + 1, and
                // flatIndex still advances by one extra slot below.
                section = new SectionInfo();
            }

            // Element 1 holds the row tables. When it is missing, an empty table is used so the
            // section is still added, with no rows.
            Object items = sectionTable.list.size() > 1 ? sectionTable.list.get(1) : new LuaTable();
            if (items != null) {
                addRowsToSection(((LuaTable) items).list, sectionIndex, flatIndex, section);

                // Advances past this header and its rows. For example, a header at 4 with 2 rows
                // puts the next header at 7.
                flatIndex += section.rowItems.size() + 1;
            }

            // Each section is inserted at the running index, so the tables keep their order. For
            // example, inserting two sections at 1 places them at indices 1 and 2.
            sections.add(sectionIndex, section);
            ++sectionIndex;
        }
    }

    /**
     * Titles are matched with equals(). An equal title or widget reuses its first index, so
     * viewType stays stable until reset() clears the list.
     */
    private int indexOfViewType(Serializable key) {
        // Lookup goes through ArrayList.indexOf, so a null template matches an earlier null key
        // and shares its view type.
        int index = viewTypes.indexOf(key);
        if (index == -1) {
            viewTypes.add(key);
            // A new key gets the next index. For example, with ["title", w1] already present, a
            // new widget w2 gets 2.
            index = viewTypes.size() - 1;
        }
        return index;
    }

    /**
     * Operation codes for applyRowChange. Any other value makes it return without changes.
     */
    private int OP_ADD = 0;
    private int OP_REMOVE = 1;

    private void applyRowChange(RowInfo row, int sectionIndex, int rowIndex, int operation) {
        int insertFlatIndex;

        if (operation == OP_ADD) {
            if (sectionsAsRows) {
                // In sectionsAsRows mode, the new row records its section header's flat offset.
                SectionInfo section = (SectionInfo) sections.get(sectionIndex);
                row.offset = section.rowInfo.offset;
            }

            insertFlatIndex = rowIndexMapper.toFlatIndexOfRow(sectionIndex, rowIndex);
            // If the flat position is outside 0..rows.size(), the method returns without touching
            // rows.
            if (insertFlatIndex < 0 || insertFlatIndex > rows.size())
                return;
            rows.add(insertFlatIndex, row);
            // The adjustment loop below starts after the new entry, so the new entry itself is not
            // renumbered.
            ++insertFlatIndex;
        } else if (operation == OP_REMOVE) {
            insertFlatIndex = rowIndexMapper.toFlatIndexOfRow(sectionIndex, rowIndex);
            boolean removed = false;
            // An out-of-range position, or nothing removed, ends the method before any
            // renumbering. After a removal, insertFlatIndex points at the entry that followed the
            // removed one.
            if (insertFlatIndex >= 0 && insertFlatIndex < rows.size()) {
                RowInfo rowRemoved = rows.remove(insertFlatIndex);
                removed = rowRemoved != null;
            }
            if (!removed) {
                return;
            }
        } else {
            // not supported
            return;
        }

        // Adjust the rows
        int rowCount = rows.size();
        RowInfo other;
        // Only entries after the change are adjusted. In the same section, rows at or past
        // rowIndex shift their rowIndex by one. Entries of later sections shift their header
        // offset by one. For example, adding at row 1 of section 0 turns the old row 1 into row 2
        // and moves section 1's header offset from 4 to 5. A header entry's rowIndex of -1 never
        // matches the first case unless rowIndex is negative.
        for (int flatIndex = insertFlatIndex; flatIndex < rowCount; ++flatIndex) {
            other = rows.get(flatIndex);
            if (other.sectionIndex == sectionIndex && other.rowIndex >= rowIndex) {
                if (operation == OP_ADD) {
                    ++other.rowIndex;
                } else if (operation == OP_REMOVE) {
                    --other.rowIndex;
                }
            } else if (other.sectionIndex > sectionIndex) {
                if (operation == OP_ADD) {
                    ++other.offset;
                } else if (operation == OP_REMOVE) {
                    --other.offset;
                }
            }
        }
    }

    private void addRowsToSection(Vector rowTables, int sectionIndex, int flatIndex,
            SectionInfo section) {
        int len = rowTables.size();
        // The section's rowItems vector is created on first use, sized for the incoming tables.
        Vector rowItems = section.rowItems;
        if (rowItems == null) {
            rowItems = new Vector<RowBase>(len);
            section.rowItems = rowItems;
        }

        // offset for the rows that are already present
        int rowIndex = rowItems.size();
        // Row entries start right after the header slot at flatIndex.
        int rowFlatIndex = flatIndex + 1;
        for (int tableIndex = 0; tableIndex < len; ++tableIndex) {
            LuaTable rowTable = (LuaTable) rowTables.elementAt(tableIndex);
            // A row table with an empty map is skipped, but its position still counts toward
            // rowIndex + tableIndex.
            if (rowTable.map.size() == 0)
                continue;
            Hashtable table = rowTable.map;
            gv template = resolveRowTemplate(table);
            // An accessibility config is looked up only when a row template was resolved.
            LuaTable accessibilityConfig = template != null ? getAccessibilityConfig(table, template) : null;
            RowInfo entry = new RowInfo();
            // Each row records its header's flat offset, or -1 when called with -1 to append.
            entry.offset = flatIndex;
            entry.sectionIndex = sectionIndex;
            entry.rowIndex = rowIndex + tableIndex;
            entry.viewType = indexOfViewType(template);
            RowBase rowBase = new Row(template, rowTable, entry, createRowState(rowTable), accessibilityConfig);
            entry.data = rowBase;
            if (rowBase.widget instanceof TemplateWidget) {
                Boolean[] results = ak.s(rowBase.widget);
                entry.hasLeading = results[0].booleanValue();
                entry.hasTrailing = results[1].booleanValue();
            }
            // A flatIndex of -1 appends each entry to the end of rows. Otherwise the entries are
            // inserted one after another following the header.
            if (flatIndex == -1) {
                rows.add(entry);
            } else {
                rows.add(rowFlatIndex, entry);
                ++rowFlatIndex;
            }
            rowItems.add(rowBase);
        }

    }

    protected void notifyChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    private void refreshAndScroll(int selectedIndex) {
        // The refresh comes first, so the scroll target already exists in the refreshed view.
        refreshRows();
        scrollTo(selectedIndex);
    }

    @Override
    public final void setData(LuaTable table) {
        // While a pending table is set, new data goes to pendingSetData and nothing else happens.
        if (pendingTable != null) {
            pendingSetData(table);
            return;
        }

        super.setData(table);
        if (amR == KONY_WIDGET_RESTORE) {
            // Adjusts the selection for the new data: RESTORE_FIRST goes to 0, RESTORE_NEXT moves
            // forward one, and RESTORE_KEEP leaves the index unchanged.
            int selectedIndex = getSelectedIndex();
            if (restoreMode == RESTORE_FIRST) {
                selectedIndex = 0;
            } else if (restoreMode == RESTORE_NEXT) {
                ++selectedIndex;
            }
            refreshAndScroll(selectedIndex);
        }
    }

    @Override
    public final void insertRow(LuaTable rowData, Vector<RowBase> rowItems, int rowIndex,
            int sectionIndex) {
        // The entry starts with the requested section and row indices. applyRowChange then places
        // it in rows.
        RowInfo entry = new RowInfo(sectionIndex, rowIndex);
        Hashtable table = rowData.map;

        gv widget = resolveRowTemplate(table);
        // The same sharedWidget check guards the matching CommonUtil.b call in removeRow.
        if (widget != sharedWidget) {
            CommonUtil.c(this, widget);
        }

        LuaTable accessibilityConfig = getAccessibilityConfig(table, widget);

        RowBase rowBase = new Row(widget, rowData, entry, createRowState(rowData), accessibilityConfig);
        entry.data = rowBase;
        if (rowBase.widget instanceof TemplateWidget) {
            Boolean[] results = ak.s(rowBase.widget);
            entry.hasLeading = results[0].booleanValue();
            entry.hasTrailing = results[1].booleanValue();
        }
        entry.viewType = indexOfViewType(widget);

        // An index at or past the end of rowItems appends the row instead, while entry.rowIndex
        // keeps the requested value.
        if (rowIndex < rowItems.size()) {
            rowItems.add(rowIndex, rowBase);
        } else {
            rowItems.add(rowBase);
        }

        applyRowChange(entry, sectionIndex, rowIndex, OP_ADD);

        if (amR == KONY_WIDGET_RESTORE) {
            int selectedIndex = getSelectedIndex();
            if (restoreMode == RESTORE_FIRST) {
                selectedIndex = 0;
            } else if (selectedIndex >= rowIndexMapper.toFlatIndex(sectionIndex, rowIndex)) {
                ++selectedIndex;
            }

            refreshAndScroll(selectedIndex);
        }
    }

    @Override
    public final void removeRow(Vector<RowBase> rowItems, int rowIndex, int sectionIndex) {
        Row row = (Row) rowItems.elementAt(rowIndex);

        gv widget = row.widget;
        if (widget != null && widget != sharedWidget) {
            CommonUtil.b(this, widget);

            if (widgetSet != null) {
                widgetSet.remove(widget);
            }
        }

        // The flat position is read before the row leaves rows and rowItems.
        int flatRowIndex = rowIndexMapper.toFlatIndex(sectionIndex, rowIndex);

        // applyRowChange looks up the flat position while the row is still in rowItems, and only
        // then is the row removed from it.
        applyRowChange(null, sectionIndex, rowIndex, OP_REMOVE);
        rowItems.removeElementAt(rowIndex);

        if (amR == KONY_WIDGET_RESTORE) {
            int selectedIndex = getSelectedIndex();
            if (restoreMode == RESTORE_FIRST) {
                selectedIndex = 0;
            } else if (restoreMode == RESTORE_KEEP || restoreMode == RESTORE_NEXT) {
                // A selection at or after the removed row moves back one. For example, selection 7
                // with row 4 removed becomes 6. Selecting the removed row itself also moves back.
                if (selectedIndex >= flatRowIndex) {
                    --selectedIndex;
                }
            }

            refreshAndScroll(selectedIndex);
        }
    }

    @Override
    public final void insertSection(LuaTable sectionsData, int sectionIndex, boolean hasHeader) {
        // A negative index is logged and the call is ignored.
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaSegUI2",
                    "Invalid sectionIndex: " + sectionIndex + " to add section at");
            return;
        }
        SectionInfo sectionInfo = null;
        int sectionCount = sections.size();
        // The first inserted section's index, clamped to the section count. The selection
        // logic below compares it with a row's sectionIndex.
        int insertIndex = sectionIndex < sectionCount ? sectionIndex : sectionCount;

        // The row count before the insert is kept so the number of added entries can be worked out
        // afterwards.
        int rowsBefore = rows.size();

        super.insertSection(sectionsData, sectionIndex, hasHeader);

        // the items added: the new entries less the new sections' header entries
        int delta = Math.abs(rowsBefore - rows.size()) - (sections.size() - sectionCount);

        boolean added = false;
        // Becomes the index just past the inserted sections. For example, inserting 2 sections at
        // 1 into 3 sections gives 5 - 3 + 1 = 3.
        sectionIndex = (sections.size() - sectionCount + sectionIndex);
        // Only when sections follow the inserted ones: the following sections are renumbered from
        // the slot after the last inserted section. For example, a last inserted header at 4 with
        // 2 rows makes them start at 7. Appending at the end leaves added false.
        if (sectionIndex < sections.size()) {
            added = true;
            sectionInfo = (SectionInfo) sections.get(sectionIndex - 1);
            Vector prevRowItems = sectionInfo.rowItems;
            int count = prevRowItems.size();
            int offset = sectionInfo.rowInfo.offset + count + 1;
            shiftSections(sectionIndex, offset);
        }

        if (amR == KONY_WIDGET_RESTORE) {
            int selectedIndex = getSelectedIndex();
            // The selected section is read from the selected data entry, or from entry 0 when
            // nothing is selected.
            RowInfo rowInfo = (RowInfo) rows.get(selectedIndex >= 0 ? rowIndexMapper.findNextDataIndex(selectedIndex) : 0);
            int selectedSection = rowInfo.sectionIndex;
            // When the new sections sit at or before the selected section, RESTORE_KEEP adds delta
            // to keep the same row and RESTORE_FIRST adds delta - 1. RESTORE_NEXT adds delta, or
            // one when the insert came after the selection.
            if (added) {
                if (restoreMode == RESTORE_FIRST) {
                    if (selectedSection >= insertIndex) {
                        selectedIndex += (delta - 1);
                    }
                } else if (restoreMode == RESTORE_NEXT) {
                    if (selectedSection >= insertIndex) {
                        selectedIndex += delta;
                    } else {
                        ++selectedIndex;
                    }
                } else { // RESTORE_KEEP
                    if (selectedSection >= insertIndex) {
                        selectedIndex += delta;
                    }
                }
            } else if (restoreMode == RESTORE_NEXT) {
                if (selectedSection > insertIndex) {
                    selectedIndex += delta;
                } else if (selectedSection < insertIndex) {
                    ++selectedIndex;
                }
            }

            refreshAndScroll(selectedIndex);
        }
    }

    @Override
    public final void removeSection(int sectionIndex, boolean hasHeader) {
        // While a pending table is set, the removal is applied to it and the live rows are left
        // alone.
        if (pendingTable != null) {
            removePendingSection(sectionIndex);
            return;
        }
        if (sections == null || sectionIndex < 0 || sectionIndex >= sections.size()) {
            return;
        }

        // The flat index of the section's last row is taken before anything is removed. It stays
        // -1 for an empty section.
        int size = sections.get(sectionIndex).rowItems.size();
        int lastFlatIndex = -1;
        if (size > 0) {
            RowInfo lastInfo = ((Row) sections.get(sectionIndex).rowItems.get(size - 1)).rowInfo;
            lastFlatIndex = rowIndexMapper.toFlatIndex(lastInfo.sectionIndex,
                    lastInfo.rowIndex);
        }
        super.removeSection(sectionIndex, hasHeader);
        SectionInfo section = (SectionInfo) sections.remove(sectionIndex);

        ArrayList<gv> removedWidgets = null;

        gv widget = section.header;
        // The header widget is collected for release unless it is sharedTitleWidget.
        if (widget != null && widget != sharedTitleWidget) {
            removedWidgets = new ArrayList<gv>();
            removedWidgets.add(widget);

            if (widgetSet != null) {
                widgetSet.remove(widget);
            }
        }

        // The removed header's offset is where the following sections will now start.
        int actualIndex = section.rowInfo.offset;
        // The selection cut-off point: the last removed row, or the header when the section had no
        // rows.
        int flatIndex = (lastFlatIndex == -1) ? actualIndex : lastFlatIndex;

        int tempIndex = sectionIndex;

        // RowInfo does not override equals, so rows.remove(Object) removes this exact header
        // entry.
        rows.remove(section.rowInfo);

        int rowItemsLen = section.rowItems.size();
        Vector rowItems = section.rowItems;
        for (int j = 0; j < rowItemsLen; ++j) {
            Row row = (Row) rowItems.get(j);

            // remove all the row
            rows.remove(row.rowInfo);

            widget = row.widget;
            if (widget != null && widget != sharedWidget) {
                if (removedWidgets == null) {
                    removedWidgets = new ArrayList<gv>();
                }
                removedWidgets.add(widget);

                if (widgetSet != null) {
                    widgetSet.remove(widget);
                }
            }
        }

        if (removedWidgets != null) {
            // All collected widgets, header and rows, go to CommonUtil.a in one call.
            CommonUtil.a(this, removedWidgets);
        }

        // update all sections from position sectionIndex to sections.size();
        shiftSections(tempIndex, actualIndex);

        if (amR == KONY_WIDGET_RESTORE) {
            int rowCount = rowItemsLen;
            int selectedIndex = getSelectedIndex();
            if (restoreMode == RESTORE_FIRST) {
                selectedIndex = 0;
            } else if (restoreMode == RESTORE_KEEP || restoreMode == RESTORE_NEXT) {
                // A selection at or after the last removed row moves back by the section's row
                // count; the header slot is not counted. For example, selection 12 with 3 rows
                // ending at 9 becomes 9.
                if (selectedIndex >= flatIndex) {
                    selectedIndex -= rowCount;
                }
            }

            refreshAndScroll(selectedIndex);
        }
    }

    @Override
    protected final int removeRows(Vector<RowBase> rowItems, int rowIndex, int lastIndex) {
        int len = rowItems.size();
        int startFlatIndex = rowIndex;
        int endFlatIndex = lastIndex;
        if (sectionsAsRows) {
            int lastRowIndex = lastIndex;
            // When lastIndex equals the item count, the last existing row is used to find the flat
            // end.
            if (len == lastIndex) {
                lastRowIndex = lastIndex - 1;
            }
            Row firstRow = (Row) rowItems.get(startFlatIndex);
            Row lastRow = (Row) rowItems.get(lastRowIndex);
            startFlatIndex = rowIndexMapper.toFlatIndexOfRow(firstRow.rowInfo.sectionIndex,
                    firstRow.rowInfo.rowIndex);
            endFlatIndex = rowIndexMapper.toFlatIndexOfRow(lastRow.rowInfo.sectionIndex,
                    lastRow.rowInfo.rowIndex);
        }
        // both end indices become exclusive
        lastIndex++;
        endFlatIndex++;
        if (lastIndex > len) {
            lastIndex = len;
        }
        if (!sectionsAsRows && endFlatIndex > len) {
            endFlatIndex = len;
        }

        // A subList view: clearing it further down removes these entries from rows itself.
        List<RowInfo> rowsToDelete = rows.subList(startFlatIndex, endFlatIndex);

        int rowCount = rowsToDelete.size();
        if (rowCount > 0) {
            RowInfo startRow = rowsToDelete.get(0);
            RowInfo endRow = rowsToDelete.get(rowCount - 1);
            // Tapped and focus positions inside the removed range reset to -1, and positions after
            // it move back by the count. For example, removing rows 2..4 moves focusRow 6 to 3.
            // Both checks run only when focusSection is at or after the first removed row's
            // section.
            if (focusSection >= startRow.sectionIndex) {
                if ((tappedRow >= startRow.rowIndex && tappedRow <= endRow.rowIndex)) {
                    tappedSection = tappedRow = -1;
                } else if (tappedRow > endRow.rowIndex) {
                    tappedRow -= rowCount;
                }
                if (focusRow >= startRow.rowIndex && focusRow <= endRow.rowIndex) {
                    focusSection = focusRow = -1;
                } else if (focusRow > endRow.rowIndex) {
                    focusRow -= rowCount;
                }
            }
            // Each removed row is released while its section and row indices are still the old
            // ones.
            for (int i = 0; i < rowCount; ++i) {
                RowInfo row = rowsToDelete.get(i);
                releaseRow(row.sectionIndex, row.rowIndex);
            }
        }

        rowsToDelete.clear();

        // The same range is removed from rowItems, using the clamped exclusive end.
        rowItems.subList(rowIndex, lastIndex).clear();


        int flatRowIndex = 0;
        int sectionsLen;

        // In sectionsAsRows mode, every offset and index is rebuilt from sections. For example,
        // with 2 rows in section 0, section 1's header lands at 3.
        if (sectionsAsRows) {
            sectionsLen = sections.size();
            flatRowIndex = 0;

            for (int i = 0; i < sectionsLen; i++) {
                SectionInfo section = (SectionInfo) sections.elementAt(i);
                section.rowInfo.offset = flatRowIndex;
                section.rowInfo.sectionIndex = i;

                for (int k = 0, rowItemLen = section.rowItems.size(); k < rowItemLen; k++) {
                    Row row = (Row) section.rowItems.get(k);
                    row.rowInfo.offset = flatRowIndex;
                    row.rowInfo.sectionIndex = i;
                    row.rowInfo.rowIndex = k;
                }
                flatRowIndex += section.rowItems.size() + 1;

            }
        } else {
            // Otherwise each entry's rowIndex becomes its flat position.
            sectionsLen = rows.size();
            for (int j = 0; j < sectionsLen; j++) {
                rows.get(j).rowIndex = j;
            }
        }

        if (amR == KONY_WIDGET_RESTORE) {
            refreshAndScroll(getSelectedIndex());
        }
        return rowCount;
    }

    /**
     * Starting at sectionIndex, each section's header and rows get the given start offset and
     * their section index, then the offset advances by the row count plus one header slot. Row
     * indices inside a section are not changed. For example, starting at 6 with 2 rows, the next
     * section starts at 9.
     */
    private void shiftSections(int sectionIndex, int offset) {
        final int len = sections.size();
        for (int i = sectionIndex; i < len; ++i) {
            final SectionInfo sectionInfo = (SectionInfo) sections.get(i);
            final SectionBase section = sectionInfo;
            sectionInfo.rowInfo.offset = offset;
            sectionInfo.rowInfo.sectionIndex = i;
            final Vector rowItems = section.rowItems;
            // update all rows in this section
            final int count = rowItems.size();
            for (int j = 0; j < count; ++j) {
                final Row row = (Row) rowItems.get(j);
                row.rowInfo.offset = offset;
                row.rowInfo.sectionIndex = i;
            }
            offset += count + 1;
        }
    }

    @Override
    protected void onRowChanged(RowBase row, LuaTable rowTable) {
        // The adapter is notified only in restore state.
        if (amR == KONY_WIDGET_RESTORE) notifyChanged();
    }

    @Override
    public void reset(boolean useTemplate) {
        // rows and viewTypes are cleared before the base reset, so view type numbering restarts at
        // 0 for anything added afterwards.
        if (rows != null) {
            rows.clear();
        }

        if (viewTypes != null) {
            viewTypes.clear();
        }

        super.reset(useTemplate);

        if (amR == KONY_WIDGET_RESTORE) {
            notifyChanged();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Selection flags and the cache are dropped only in selection modes 1 and 2. Clearing the
        // adapter makes later notifyChanged calls do nothing.
        if (selectionMode == 1 || selectionMode == 2) {
            clearSelection();
            cache = null;
        }
        adapter = null;
    }

    @Override
    public void handleOrientationChange(int newOrientation) {
        super.handleOrientationChange(newOrientation);
        // Refreshes and keeps the current selection in view after the base class handles the new
        // orientation.
        refreshAndScroll(getSelectedIndex());
    }

    @Override
    protected final nj createRowContextProvider() {
        return new RowTagProvider();
    }

    @Override
    protected final SectionBase createSectionInfo() {
        return new SectionInfo();
    }

    private RowInfo selectedRow;

    /**
     * In mode 1, picking a different row clears the previous selectedRow, and picking the already
     * selected row keeps it selected, so both return true. In mode 2 the row's flag flips and the
     * new value is returned. Any other mode returns true without changes.
     */
    public final boolean toggleRow(int sectionIndex, int rowIndex) {
        boolean selected = true;
        if (selectionMode == 1) {
            SectionInfo sectionInfo = (SectionInfo) sections.get(sectionIndex);
            Row row = (Row) sectionInfo.rowItems.get(rowIndex);
            RowInfo rowInfo = row.rowInfo;
            if (!rowInfo.selected) {
                if (selectedRow != null) {
                    selectedRow.selected = false;
                }
                rowInfo.selected = true;
            }
            selectedRow = rowInfo;
        } else if (selectionMode == 2) {
            SectionInfo sectionInfo = (SectionInfo) sections.get(sectionIndex);
            Row row = (Row) sectionInfo.rowItems.get(rowIndex);
            RowInfo rowInfo = row.rowInfo;
            selected = !rowInfo.selected;
            rowInfo.selected = selected;
        }
        return selected;
    }

    /**
     * No bounds check: indices out of range throw from Vector.get.
     */
    public final boolean isRowSelected(int sectionIndex, int rowIndex) {
        SectionInfo sectionInfo = (SectionInfo) sections.get(sectionIndex);
        Row row = (Row) sectionInfo.rowItems.get(rowIndex);
        return row.rowInfo.selected;
    }

    @Override
    protected final void restoreSelection(LuaTable table) {
        // Every selection flag is cleared before savedSelection is applied again, so earlier
        // selections do not remain.
        super.restoreSelection(table);
        clearSelection();
        restoreSelectionFromMap();
    }

    @Override
    protected final void onSelectionConfig(LuaTable table) {
        super.onSelectionConfig(table);
        clearSelection();
        // In single-select mode the selection comes from focusSection and focusRow. Otherwise it
        // comes from savedSelection.
        if (selectionMode == 1) {
            restoreSingleSelection();
        } else {
            restoreSelectionFromMap();
        }
    }

    @Override
    protected final void onSelectionChanged(LuaTable table) {
        super.onSelectionChanged(table);
        clearSelection();
        restoreSelectionFromMap();
    }

    @Override
    protected final void onSelectionToggled(LuaTable table) {
        super.onSelectionToggled(table);
        clearSelection();
        if (selectionMode == 1) {
            restoreSingleSelection();
        } else {
            restoreSelectionFromMap();
        }
    }

    @Override
    protected final void onSelectionLoaded(LuaTable selectionState) {
        super.onSelectionLoaded(selectionState);
        // Only clears flags; nothing is reapplied here.
        clearSelection();
    }

    @Override
    protected final void setMode(int selMode) {
        // Flags are cleared only when the mode actually changes, and before the base class
        // switches it.
        if (selectionMode != selMode)
            clearSelection();
        super.setMode(selMode);
    }

    @Override
    public void setTable(Object key, Object value) {
        // The key must be a String. Interning it lets == match the interned string literal below.
        key = ((String) key).intern();
        if (key == "enableCloneControllerForRowTemplates") {
            // The value is converted by CommonUtil.d, with Boolean.FALSE passed as the default.
            rowIndexMapper.cloneRowTemplates = (Boolean) CommonUtil.d(value, 0, Boolean.FALSE);
        }
        super.setTable(key, value);
    }

    @Override
    protected void onPropertyChanged(Object key, Object value) {
        // Keys are compared by identity with the PROP constants. Data and template changes notify
        // before the base class runs.
        if (key == PROP_DATA || key == PROP_WIDGET_DATA_MAP || key == PROP_ROW_TEMPLATE || key == PROP_SECTION_TEMPLATE) {
            notifyChanged();
        }

        super.onPropertyChanged(key, value);

        // Changes to layout and selection properties refresh and rescroll after the base class
        // runs. Skin and title changes only notify.
        if (key == PROP_SEL_MODE || key == PROP_VIEW_CONFIG || key == PROP_ROW_SKIN || key == PROP_PADDING || key == PROP_MARGIN || key == PROP_ENABLED) {
            refreshAndScroll(getSelectedIndex());
        } else if (key == PROP_SECTION_HEADER_SKIN || key == PROP_TITLE_TEXT || key == PROP_WIDGET_SKIN) {
            notifyChanged();
        }
    }

    protected final RowInfo getRow(int flatRowIndex) {
        RowInfo row = null;
        if (sectionsAsRows) {
            // In sectionsAsRows mode, a header position is moved on to the next data entry.
            flatRowIndex = rowIndexMapper.findNextDataIndex(flatRowIndex);
        }

        if (rows != null) {
            // A position past the end yields null.
            row = flatRowIndex < rows.size() ? rows.get(flatRowIndex) : null;
        }

        return row;
    }

    protected final RowInfo findRow(int sectionIndex, int rowIndex) {
        RowInfo row = null;
        if (!sections.isEmpty()) {
            int numSections = sections.size();
            // Out-of-range section or row indices give null rather than throwing.
            if (numSections <= 0 || sectionIndex < 0 || sectionIndex >= sections.size()) {
                return null;
            }
            SectionInfo section = (SectionInfo) sections.get(sectionIndex);
            if (rowIndex >= 0 && section.rowItems != null && rowIndex < section.rowItems.size()) {
                row = ((Row) section.rowItems.get(rowIndex)).rowInfo;
            }
        }
        return row;
    }

    private void clearSelection() {
        if (rows == null)
            return;

        // Header entries hold a SectionInfo in data, so only row entries have their selection
        // image cleared.
        selectedRow = null;

        int len = rows.size();
        Vector items = rows;
        for (int i = 0; i < len; ++i) {
            RowInfo row = (RowInfo) items.get(i);
            row.selected = false;

            Object rw = row.data;
            if (rw instanceof Row) {
                CellHolder rowState = ((Row) rw).rowState;
                if (rowState != null) {
                    rowState.selectionImage = null;
                }
            }
        }
    }

    @Override
    public void setVisibility(boolean value) {
        super.setVisibility(value);
        // onHidden runs only when the widget is hidden in restore state.
        if (amR == KONY_WIDGET_RESTORE && !value) {
            onHidden();
        }
    }

    private void restoreSelectionFromMap() {
        if (savedSelection == null || savedSelection.isEmpty() || sections == null || sections.isEmpty())
            return;

        // Keys are section indices. In mode 1 each value is a single row index; in mode 2 it is an
        // ArrayList of row indices. Indices past the ends are ignored.
        HashMap selMap = savedSelection;
        Iterator<Integer> itr = selMap.keySet().iterator();
        if (selectionMode == 1) {
            // Only the first key from the HashMap iterator is used, and its iteration order is not
            // specified.
            if (itr.hasNext()) {
                Integer sectionIndex = (Integer) itr.next();
                if (sectionIndex < sections.size()) {
                    Integer rowIndex = (Integer) selMap.get(sectionIndex);
                    if (rowIndex != null) {
                        SectionInfo info = (SectionInfo) sections.get(sectionIndex);
                        if (rowIndex < info.rowItems.size()) {
                            Row row = (Row) info.rowItems.get(rowIndex);
                            RowInfo rowInfo = row.rowInfo;
                            rowInfo.selected = true;
                            selectedRow = rowInfo;
                        }
                    }
                }
            }
        } else if (selectionMode == 2) {
            Vector sect = sections;
            while (itr.hasNext()) {
                Integer sectionIndex = (Integer) itr.next();
                if (sectionIndex < sect.size()) {
                    ArrayList rowIndices = (ArrayList) selMap.get(sectionIndex);
                    if (rowIndices != null) {
                        SectionInfo info = (SectionInfo) sect.get(sectionIndex);
                        int len = rowIndices.size();
                        for (int i = 0; i < len; ++i) {
                            Integer rowIndex = (Integer) rowIndices.get(i);
                            if (rowIndex < info.rowItems.size()) {
                                RowInfo rowInfo = ((Row) info.rowItems.get(rowIndex)).rowInfo;
                                rowInfo.selected = true;
                            }
                        }
                    }
                }
            }
        }
    }

    private void restoreSingleSelection() {
        // Selects the focused row when both focus fields are set and inside the current sections
        // and rows.
        if (focusSection != -1 && focusRow != -1 && sections != null
                && focusSection < sections.size()) {
            SectionInfo info = (SectionInfo) sections.get(focusSection);
            if (focusRow < info.rowItems.size()) {
                Row row = (Row) info.rowItems.get(focusRow);
                RowInfo rowInfo = row.rowInfo;
                rowInfo.selected = true;
                selectedRow = rowInfo;
            }
        }
    }

    final class RowInfo {
        Object data;
        /**
         * offset is the flat index of the section's header, which for a header entry is its own
         * position. Index fields stay -1 until set, and header entries keep rowIndex -1.
         */
        int offset = -1;
        int sectionIndex = -1;
        int rowIndex = -1;
        int viewType;
        boolean selected;
        private boolean flagged = false;
        boolean hasLeading;
        boolean hasTrailing;
        private SectionedListWidget owner;

        public RowInfo() {
            this.owner = SectionedListWidget.this;
        }

        public RowInfo(int sectionIndex, int rowIndex) {
            this.owner = SectionedListWidget.this;
            this.sectionIndex = sectionIndex;
            this.rowIndex = rowIndex;
        }
    }

    final class SectionInfo extends SectionBase {
        /**
         * The header entry in rows, or null for a section created without a header. kind stays -1
         * for such a section.
         */
        RowInfo rowInfo;
        int kind = -1;
        private SectionedListWidget owner;

        public SectionInfo() {
            super(SectionedListWidget.this);
            this.owner = SectionedListWidget.this;
        }

        public SectionInfo(String label, RowInfo row, int kind, LuaTable accessibilityConfig) {
            super(SectionedListWidget.this, label, accessibilityConfig);
            this.owner = SectionedListWidget.this;
            this.rowInfo = row;
            this.kind = kind;
        }

        public SectionInfo(gv widget, LuaTable properties, RowInfo row, int kind, LuaTable accessibilityConfig) {
            super(SectionedListWidget.this, widget, properties, accessibilityConfig);
            this.owner = SectionedListWidget.this;
            this.rowInfo = row;
            this.kind = kind;
        }
    }

    final class Row extends RowBase {
        RowInfo rowInfo;
        /**
         * Per-row cell state whose selectionImage clearSelection resets.
         */
        CellHolder rowState;
        private SectionedListWidget owner;

        Row(gv widget, LuaTable properties, RowInfo entry,
                CellHolder rowState, LuaTable accessibilityConfig) {
            super(SectionedListWidget.this, widget, properties, accessibilityConfig);
            this.owner = SectionedListWidget.this;
            this.rowInfo = entry;
            this.rowState = rowState;
        }
    }

    final class RowTagProvider extends RowBuilder {
        private SectionedListWidget owner;

        RowTagProvider() {
            super();
            this.owner = SectionedListWidget.this;
        }

        @Override
        protected final LuaTable buildRowTable(View parent, final gv itemWidget) {
            // The parent view's tag must be a RowPosition.
            RowPosition tag = (RowPosition) parent.getTag();

            // When itemWidget.qr() is true, this row is recorded on the list as the tapped row.
            if (itemWidget.qr()) {
                owner.tappedRow = tag.rowIndex;
                owner.tappedSection = tag.sectionIndex;
            }

            LuaTable table = new LuaTable();
            // Positions are stored as Double values. rowIndex is left out when it is -1, and
            // widgetInfo refers to the owning list.
            if (tag.rowIndex != -1) {
                table.setTable("rowIndex", new Double(tag.rowIndex));
            }

            table.setTable("sectionIndex", new Double(tag.sectionIndex));

            table.setTable("widgetInfo", owner);
            return table;
        }
    }
}
