package app.segment;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.nj;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.an;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the list widgets whose rows one view shows one at a time (the cover flow and the page
 * view). It loads rows and sections from the data table, edits them, keeps the selection and the
 * focus, and builds its view the first time the view is asked for. Each row table is a map; each
 * section table is [header, rows], the header being a title string or a table bound to a header
 * template.
 */
public abstract class ListWidgetBase extends LuaWidget implements ScrollListener {
    /**
     * Not private, so that PageViewWidget can match this key with == when the property changes.
     */
    static String onSwipeKey = "onSwipe";
    protected static String KEY_DATA = "data";
    private static String KEY_ROW_TEMPLATE = "rowTemplate";
    private static String KEY_SECTION_TEMPLATE = "sectionHeaderTemplate";
    private static String KEY_WIDGET_DATA_MAP = "widgetDataMap";
    private static String KEY_SCREEN_LEVEL = "screenLevelWidget";
    private static String KEY_SELECTION = "selectionBehavior";
    private static String KEY_SELECTION_CONFIG = "selectionBehaviorConfig";
    static String KEY_SELECTED_ROW = "selectedRowIndex";
    private static String KEY_SELECTED_ROWS = "selectedRowIndices";
    private static String KEY_TEMPLATE = "template";
    private static String KEY_META_INFO = "metaInfo";

    /**
     * Properties whose change refreshes the view; onPropertyChanged compares keys with == against
     * these interned strings. No property sets the text of section titles (it comes with the
     * data), so PROP_TITLE_TEXT matches no key.
     */
    protected static String PROP_DATA = KEY_DATA;
    protected static String PROP_WIDGET_DATA_MAP = KEY_WIDGET_DATA_MAP;
    protected static String PROP_ROW_TEMPLATE = KEY_ROW_TEMPLATE;
    protected static String PROP_SECTION_TEMPLATE = KEY_SECTION_TEMPLATE;
    protected static String PROP_SEL_MODE = KEY_SELECTION;
    protected static String PROP_VIEW_CONFIG = "viewConfig";
    protected static String PROP_ROW_SKIN = "rowSkin";
    protected static String PROP_PADDING = ATTR_WIDGET_PADDING;
    protected static String PROP_MARGIN = ATTR_WIDGET_MARGIN;
    protected static String PROP_ENABLED = ATTR_WIDGET_ENABLE;
    protected static String PROP_SECTION_HEADER_SKIN = "sectionHeaderSkin";
    protected static String PROP_TITLE_TEXT = null;
    protected static String PROP_WIDGET_SKIN = "widgetSkin";

    protected Vector<SectionBase> sections;
    /** The data table given at creation; null when there was none. */
    protected Object dataSource;
    /** Data set while a table is pending is kept here instead of being shown. */
    protected LuaTable pendingTable;
    protected LuaTable cachedTable;
    protected Object cache;
    /** 1: single selection, 2: multiple selection, anything else: none. */
    protected int selectionMode;
    /** True when the sections have header entries among the rows. */
    protected boolean sectionsAsRows;
    /**
     * Read from screenLevelWidget; it is true only when that value is the Boolean true.
     */
    protected boolean autogrowEnabled;
    /** The row template and the section header template that rows without their own share. */
    protected gv sharedWidget;
    protected gv sharedTitleWidget;
    /** Templates that single rows and sections brought along. */
    protected ArrayList<gv> widgetSet = new ArrayList<gv>();
    /**
     * -1 means no focus. Both indices are set together and cleared together.
     */
    protected int focusSection = -1, focusRow = -1;
    /**
     * Cleared when the view is hidden and on reset, whereas the focus survives hiding.
     */
    protected int tappedSection = -1, tappedRow = -1;
    protected boolean highlightEnabled;
    protected int highlightRow = -1, highlightSection = -1, lastRow = -1, lastSection = -1;
    /** Section index to an Integer row index (mode 1) or an ArrayList of them (mode 2). */
    protected HashMap<Integer, Object> savedSelection = new HashMap<Integer, Object>();
    protected View sharedImage;
    protected Object normalImage, selectedImage;
    /**
     * Maps a widget id in the template to the key of the row data it shows. When null, bindWidget
     * only sets the event listener.
     */
    private LuaTable widgetDataMap;
    private WidgetHost widgetHost;
    /**
     * Made by bindWidget the first time it is needed, then shared by every bound row.
     */
    private nj rowContextProvider;

    /**
     * Called by buildView once the view is attached and setTable forwards changes.
     */
    protected abstract void loadFromTable();

    public abstract void appendRows(Vector rowTables);

    protected abstract void insertSections(Vector sectionTables, int sectionIndex);

    public abstract void insertRow(LuaTable rowData, Vector<RowBase> rowItems, int rowIndex, int sectionIndex);

    public abstract void removeRow(Vector<RowBase> rowItems, int rowIndex, int sectionIndex);

    protected abstract int removeRows(Vector<RowBase> rowItems, int rowIndex, int lastIndex);

    protected abstract void onRowChanged(RowBase row, LuaTable rowTable);

    protected abstract nj createRowContextProvider();

    protected abstract SectionBase createSectionInfo();

    public ListWidgetBase(LuaTable config, long handle) {
        super(config, WidgetDefaults.get());
        ((KonyJSObject) this).nativeHandle = handle;
        readConfig();
    }

    public ListWidgetBase(LuaTable config, LuaTable layoutConfig, LuaTable platformConfig, long handle) {
        // Sized for the entries of all three tables; a missing layout or platform table counts 0,
        // so 5 + 2 + nothing gives 7.
        super(0, config.map.size() + (layoutConfig != null ? layoutConfig.map.size() : 0)
                + (platformConfig != null ? platformConfig.map.size() : 0), 1.0F, true);
        ((KonyJSObject) this).nativeHandle = handle;
        // readConfig reads the properties that init has just stored, so it has to run after it.
        super.init(config, layoutConfig, platformConfig);
        readConfig();
    }

    private void readConfig() {
        Object value = getTable(KEY_DATA);
        // nil is kept as null, so a widget with no data table is told apart by a null check.
        dataSource = value != LuaNil.nil ? value : null;
        // 101 marks row templates and 100 section templates.
        value = getTable(KEY_ROW_TEMPLATE);
        if (value instanceof gv) {
            sharedWidget = (gv) value;
            sharedWidget.dB(101);
        }
        value = getTable(KEY_SECTION_TEMPLATE);
        if (value instanceof gv) {
            sharedTitleWidget = (gv) value;
            sharedTitleWidget.dB(100);
        }
        value = getTable(KEY_WIDGET_DATA_MAP);
        widgetDataMap = value instanceof LuaTable ? (LuaTable) value : null;
        value = getTable(KEY_SCREEN_LEVEL);
        autogrowEnabled = value instanceof Boolean && (Boolean) value;
        // A value that gives no number leaves mode 0, which means no selection.
        value = CommonUtil.i(getTable(KEY_SELECTION), 1);
        selectionMode = value != null ? ((Double) value).intValue() : 0;
        value = getTable(KEY_SELECTION_CONFIG);
        if (value instanceof LuaTable) {
            readSelectionImages((LuaTable) value);
        }
        // The mode is read first because readSelection stores rows in the shape of that mode. Each
        // read clears the earlier one, so selectedRowIndices, when it is a table, replaces
        // selectedRowIndex.
        value = getTable(KEY_SELECTED_ROW);
        if (value instanceof LuaTable) {
            readSelection((LuaTable) value, false);
        }
        value = getTable(KEY_SELECTED_ROWS);
        if (value instanceof LuaTable) {
            readSelection((LuaTable) value, true);
        }
    }

    /**
     * The view is built on the first call.
     */
    @Override
    public View getWidget() {
        // Vv is set by attachView from the subclass's buildView, so later calls return the same
        // view.
        if (Vv == null) {
            buildView();
        }
        return Vv;
    }

    protected final void attachView(View view) {
        Vv = view;
        // The view has to be a WidgetHost, otherwise the cast throws.
        widgetHost = (WidgetHost) view;
    }

    /**
     * Runs after the subclass has made its view: from here on the view shows the rows.
     */
    protected void buildView() {
        widgetHost.setScrollListener(this);
        widgetHost.refresh();
        // From here on setTable passes changes to onPropertyChanged; earlier ones are only stored
        // and are read by the load below.
        amR = KONY_WIDGET_RESTORE;
        loadFromTable();
        // Turning to a row needs the rows, so it comes after the load.
        turnToRow(getTable(KEY_SELECTED_ROW));
    }

    protected void onLayoutChanged() {
    }

    /**
     * The view reports the row the user picked; it becomes the focus.
     */
    @Override
    public final void onPositionChanged(int sectionIndex, int rowIndex, boolean selected) {
        // The selected flag is not kept; only the position becomes the focus.
        focusSection = sectionIndex;
        focusRow = rowIndex;
    }

    protected final void resetFocus() {
        focusSection = focusRow = -1;
        tappedSection = tappedRow = -1;
    }

    /**
     * The focus stays, so the view can go back to the focused row when it is shown again.
     */
    protected final void onHidden() {
        tappedSection = tappedRow = -1;
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (amR == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    protected void onPropertyChanged(Object key, Object value) {
        // Keys are compared by identity. A data value that is not a table clears the rows, because
        // it is replaced by an empty table.
        if (key == PROP_DATA) {
            setData(value instanceof LuaTable ? (LuaTable) value : new LuaTable());
        } else if (key == PROP_WIDGET_DATA_MAP) {
            widgetDataMap = value instanceof LuaTable ? (LuaTable) value : null;
        } else if (key == PROP_SEL_MODE) {
            value = CommonUtil.i(value, 1);
            setMode(value != null ? ((Double) value).intValue() : 0);
        } else if (key == KEY_SELECTION_CONFIG && value instanceof LuaTable) {
            onSelectionConfig((LuaTable) value);
        } else if (key == KEY_SELECTED_ROW && value instanceof LuaTable) {
            onSelectionChanged((LuaTable) value);
            // The selection is stored before the view turns to the row.
            turnToRow(value);
        } else if (key == KEY_SELECTED_ROWS && value instanceof LuaTable) {
            restoreSelection((LuaTable) value);
        }
    }

    protected void setMode(int selMode) {
        selectionMode = selMode;
    }

    /** A selectedRowIndices table: [[section, [row, ...]], ...]. */
    protected void restoreSelection(LuaTable table) {
        readSelection(table, true);
    }

    /** A selectionBehaviorConfig table: the images of unselected and selected rows. */
    protected void onSelectionConfig(LuaTable table) {
        readSelectionImages(table);
    }

    /** A selectedRowIndex table: [section, row]. */
    protected void onSelectionChanged(LuaTable table) {
        readSelection(table, false);
    }

    /** A selectedRowIndex [section, row] turns the view to that row. */
    private void turnToRow(Object value) {
        // A table with fewer than two entries is ignored. Its entries are cast to Double as they
        // stand, so any other value type throws.
        if (value instanceof LuaTable && ((LuaTable) value).list.size() > 1) {
            Vector index = ((LuaTable) value).list;
            widgetHost.selectRow(((Double) index.get(0)).intValue(), ((Double) index.get(1)).intValue());
        }
    }

    protected void onSelectionToggled(LuaTable table) {
    }

    protected void onSelectionLoaded(LuaTable selectionState) {
    }

    private void readSelectionImages(LuaTable config) {
        Object value = config.getTable("unselectedStateImage");
        normalImage = value != LuaNil.nil ? value : null;
        value = config.getTable("selectedStateImage");
        selectedImage = value != LuaNil.nil ? value : null;
    }

    /**
     * Fills savedSelection in the shape of the current mode; in mode 1 only the first row given
     * counts.
     */
    private void readSelection(LuaTable table, boolean many) {
        // A new selection table replaces the old one rather than adding to it; one with fewer than
        // two entries leaves nothing selected.
        savedSelection.clear();
        if (!many) {
            if (table.list.size() > 1) {
                select(table.list.get(0), table.list.get(1));
            }
            return;
        }
        for (Object item : table.list) {
            // Each item has to be a table, otherwise the cast throws. Items without a row table in
            // their second entry are skipped.
            Vector entry = ((LuaTable) item).list;
            if (entry.size() > 1 && entry.get(1) instanceof LuaTable) {
                for (Object row : ((LuaTable) entry.get(1)).list) {
                    select(entry.get(0), row);
                }
            }
        }
    }

    private void select(Object sectionValue, Object rowValue) {
        Object section = CommonUtil.i(sectionValue, 1);
        Object row = CommonUtil.i(rowValue, 1);
        // A pair that CommonUtil.i turns to null is dropped without selecting anything.
        if (section == null || row == null) {
            return;
        }
        Integer sectionIndex = ((Double) section).intValue();
        Integer rowIndex = ((Double) row).intValue();
        // Mode 2 keeps every row given, so a row listed twice appears twice in the list.
        if (selectionMode == 2) {
            ArrayList<Integer> rowIndices = (ArrayList<Integer>) savedSelection.get(sectionIndex);
            if (rowIndices == null) {
                rowIndices = new ArrayList<Integer>();
                savedSelection.put(sectionIndex, rowIndices);
            }
            rowIndices.add(rowIndex);
        } else if (savedSelection.isEmpty()) {
            savedSelection.put(sectionIndex, rowIndex);
        }
    }

    /**
     * Sectioned data starts with a section table, which has an array part; a row keeps its values
     * in the hash part.
     */
    private static boolean isSectioned(Vector tables) {
        // The first table that has any entry decides. Empty tables are skipped, and if all are
        // empty the data counts as rows. For example, [{}, ["Title", [...]]] is sectioned.
        for (Object item : tables) {
            LuaTable table = (LuaTable) item;
            if (table.list.size() > 0) {
                return true;
            } else if (table.map.size() > 0) {
                return false;
            }
        }
        return false;
    }

    private void loadRows(Vector tables) {
        // Callers have already reset the widget, so empty data leaves it with no sections.
        if (tables.isEmpty()) {
            return;
        }
        if (isSectioned(tables)) {
            // The flag is set before the subclass inserts the sections, so the subclass already
            // sees it while building them.
            sectionsAsRows = true;
            insertSections(tables, -1);
        } else {
            appendRows(tables);
        }
    }

    protected final void loadSections(LuaTable table) {
        loadRows(table.list);
    }

    public void restoreState(Vector data) {
        reset(true);
        loadRows(data);
    }

    public void setData(LuaTable table) {
        reset(true);
        loadRows(table.list);
    }

    protected final void pendingSetData(LuaTable table) {
        pendingTable = table;
    }

    protected final void removePendingSection(int sectionIndex) {
        // An index outside the pending list is ignored. pendingTable must be set before this call.
        if (sectionIndex >= 0 && sectionIndex < pendingTable.list.size()) {
            pendingTable.list.remove(sectionIndex);
        }
    }

    public void insertSection(LuaTable sectionsData, int sectionIndex, boolean hasHeader) {
        if (hasHeader) {
            // A section without a header leaves the flag as it was; it never clears it.
            sectionsAsRows = true;
        }
        insertSections(sectionsData.list, sectionIndex);
    }

    /**
     * Moves the focus off the section or up past it; the subclass removes the section's rows.
     */
    public void removeSection(int sectionIndex, boolean hasHeader) {
        // A section after the removed one shifts up by one: with the focus on section 3, removing
        // section 1 leaves it on 2.
        if (focusSection == sectionIndex) {
            focusSection = focusRow = -1;
        } else if (focusSection > sectionIndex) {
            --focusSection;
        }
    }

    /**
     * Drops all sections and the templates that single rows brought along. The shared templates
     * stay.
     */
    public void reset(boolean useTemplate) {
        sections.clear();
        sectionsAsRows = false;
        if (!widgetSet.isEmpty()) {
            // A copy is passed because widgetSet is cleared on the next line.
            CommonUtil.a(this, new ArrayList<gv>(widgetSet));
            widgetSet.clear();
        }
        resetFocus();
    }

    /**
     * A row's own template ("template" in its data) or else the shared row template.
     */
    protected final gv resolveRowTemplate(Hashtable rowData) {
        return resolveTemplate(rowData, sharedWidget, 101);
    }

    protected final gv resolveSectionTemplate(Hashtable sectionData) {
        return resolveTemplate(sectionData, sharedTitleWidget, 100);
    }

    private gv resolveTemplate(Hashtable data, gv shared, int kind) {
        Object template = data.get(KEY_TEMPLATE);
        // The shared template is never added to widgetSet, so reset and releaseRow never release
        // it.
        if (template instanceof gv && template != shared) {
            // Each call adds one entry, even for a template already listed, and releaseRow removes
            // one entry at a time.
            widgetSet.add((gv) template);
            ((gv) template).dB(kind);
            return (gv) template;
        }
        return shared;
    }

    /**
     * The template rows without one of their own are drawn with.
     */
    protected final gv getSharedRowTemplate() {
        return sharedWidget;
    }

    /**
     * The accessibility config of a row or section: its own, else its template's.
     */
    protected final LuaTable getAccessibilityConfig(Hashtable data, gv widget) {
        // Without a widget the result is null, even when the data has its own config.
        if (widget == null) {
            return null;
        }
        Object config = data.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (config instanceof LuaTable) {
            return (LuaTable) config;
        }
        config = widget.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        return config instanceof LuaTable ? (LuaTable) config : null;
    }

    /**
     * A row's state from its metaInfo: its skin, and whether it takes clicks (default true).
     */
    protected final CellHolder createRowState(LuaTable rowTable) {
        CellHolder state = new CellHolder();
        // Clickable unless metaInfo holds a Boolean false; a value of any other type is ignored.
        state.clickable = true;
        Object meta = rowTable.getTable(KEY_META_INFO);
        if (meta instanceof LuaTable) {
            Object value = ((LuaTable) meta).getTable("clickable");
            if (value instanceof Boolean) {
                state.clickable = (Boolean) value;
            }
            value = ((LuaTable) meta).getTable("skin");
            if (value != LuaNil.nil) {
                state.skin = an.bm(value);
            }
        }
        return state;
    }

    /**
     * Releases the template that the row (or, for row index -1, the section header) brought
     * along.
     */
    protected final void releaseRow(int sectionIndex, int rowIndex) {
        SectionBase section = sections.get(sectionIndex);
        // Title-only sections have no header widget, and then nothing is released.
        gv widget = rowIndex == -1 ? section.header : section.rowItems.get(rowIndex).widget;
        // Only templates listed in widgetSet are released, never the shared ones.
        if (widget != null && widgetSet.remove(widget)) {
            CommonUtil.b(this, widget);
        }
    }

    /**
     * Shows a row's (or section header's) data in a copy of its template: each widget named in
     * widgetDataMap gets the value under its data key, or the template's value when the data has
     * none.
     */
    final void bindWidget(gv widget, Hashtable data, gv template) {
        if (rowContextProvider == null) {
            rowContextProvider = createRowContextProvider();
        }
        // The listener is set even when there is no widgetDataMap to bind values from.
        widget.setWidgetInSegUIEventListener(rowContextProvider, widget);
        if (widgetDataMap == null) {
            return;
        }
        for (Object id : widgetDataMap.map.keySet()) {
            LuaWidget child = widget.getChildWidget((String) id);
            if (child == null) {
                continue;
            }
            child.setWidgetInSegUIEventListener(rowContextProvider, widget);
            String property = child.getWidgetDefaultProperty();
            // A data key that is missing falls back to the template child's value, or to nil when
            // the template has no such child.
            Object value = data.get(widgetDataMap.map.get(id));
            if (value == null) {
                LuaWidget original = template != null ? template.getChildWidget((String) id) : null;
                value = original != null ? original.getTable(property) : LuaNil.nil;
            }
            // A non-empty table sets each of its hash entries as a property of the child. Anything
            // else, an empty table included, goes to the default property.
            if (value instanceof LuaTable && ((LuaTable) value).map.size() > 0) {
                for (Object key : ((LuaTable) value).map.keySet()) {
                    child.setTable(key, ((LuaTable) value).map.get(key));
                }
            } else {
                child.setTable(property, value);
            }
        }
    }

    private boolean isRowInRange(int rowIndex, int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size() || rowIndex < 0
                || rowIndex >= sections.get(sectionIndex).rowItems.size()) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaSegUI2",
                    "Invalid row index " + rowIndex + " in section " + sectionIndex);
            return false;
        }
        return true;
    }

    // The data calls of the script: each maps to one method below.

    /** addAll: rows go to the last section, sections after the last one. */
    protected final void appendRows(LuaTable data) {
        Vector tables = data.list;
        if (tables.isEmpty()) {
            return;
        }
        if (isSectioned(tables)) {
            // Sectioned data goes in after the last section.
            insertSection(data, sections.size(), true);
            return;
        }
        // Rows added to a widget with no sections get a first section to live in.
        if (sections.isEmpty()) {
            sections.add(createSectionInfo());
        }
        int sectionIndex = sections.size() - 1;
        Vector<RowBase> rowItems = sections.get(sectionIndex).rowItems;
        for (Object row : tables) {
            insertRow((LuaTable) row, rowItems, rowItems.size(), sectionIndex);
        }
    }

    /** addDataAt: one row; an index past the end appends, and the focus moves down with it. */
    protected final void insertRowAt(LuaTable data, int rowIndex, int sectionIndex, boolean adjustFocus) {
        // This lets addDataAt fill an empty widget, but only at section 0.
        if (sections.isEmpty() && sectionIndex == 0) {
            sections.add(createSectionInfo());
        }
        if (rowIndex < 0 || sectionIndex < 0 || sectionIndex >= sections.size()) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaSegUI2",
                    "Invalid index to add data at: " + rowIndex + ", " + sectionIndex);
            return;
        }
        Vector<RowBase> rowItems = sections.get(sectionIndex).rowItems;
        // An index past the end appends: with 3 rows, index 10 becomes 3.
        rowIndex = Math.min(rowIndex, rowItems.size());
        insertRow(data, rowItems, rowIndex, sectionIndex);
        // A focus at or below the insert point moves down one: a focus on row 2, with a row
        // inserted at 2, moves to 3.
        if (adjustFocus && focusSection == sectionIndex && focusRow >= rowIndex) {
            ++focusRow;
        }
    }

    /** addSectionAt: the sections in data go in at index. */
    protected final void insertSectionsAt(LuaTable data, int index, boolean adjustFocus) {
        // The count before the insert gives how many sections went in.
        int sectionCount = sections.size();
        insertSection(data, index, true);
        // A negative index leaves the focus alone; otherwise a focus at or after the index moves
        // down by the number of sections added.
        if (adjustFocus && index >= 0 && focusSection >= index) {
            focusSection += sections.size() - sectionCount;
        }
    }

    /** removeAt: one row; the focus on it is dropped, the focus below it moves up. */
    protected final void removeRowAt(int rowIndex, int sectionIndex, boolean adjustFocus) {
        if (!isRowInRange(rowIndex, sectionIndex)) {
            return;
        }
        removeRow(sections.get(sectionIndex).rowItems, rowIndex, sectionIndex);
        if (adjustFocus && focusSection == sectionIndex && focusRow >= rowIndex) {
            // Removing the focused row clears both indices. A focus on a later row moves up one.
            focusRow = focusRow == rowIndex ? -1 : focusRow - 1;
            focusSection = focusRow == -1 ? -1 : focusSection;
        }
    }

    /** setData. */
    protected final void applyRowData(LuaTable data) {
        setData(data);
    }

    /** setDataAt: the row keeps its place and its selection and shows the new data. */
    protected final void replaceRowAt(LuaTable data, int rowIndex, int sectionIndex) {
        if (!isRowInRange(rowIndex, sectionIndex)) {
            return;
        }
        RowBase row = sections.get(sectionIndex).rowItems.get(rowIndex);
        // Selection is kept by index and is not touched. The row keeps its widget, so a template
        // in the new data is not used.
        row.properties = data;
        row.accessibilityConfig = getAccessibilityConfig(data.map, row.widget);
        onRowChanged(row, data);
    }

    /** setSectionAt: data is one section table [header, rows]. */
    protected final void replaceSectionAt(LuaTable data, int index) {
        if (index < 0 || index >= sections.size()) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaSegUI2", "Invalid section index " + index);
            return;
        }
        // The focus on the replaced section is dropped. The table is wrapped because insertSection
        // reads a list of section tables.
        removeSection(index, true);
        LuaTable sectionTables = new LuaTable();
        sectionTables.add(data);
        insertSection(sectionTables, index, true);
    }

    public void clearState() {
        cachedTable = null;
    }

    public void addAll(LuaTable data, Object template) {
        appendRows(data);
    }

    public void addDataAt(LuaTable data, int rowIndex, int sectionIndex, Object template) {
        insertRowAt(data, rowIndex, sectionIndex, true);
    }

    public void addSectionAt(LuaTable data, int index, Object template) {
        insertSectionsAt(data, index, true);
    }

    public void removeAll(Object template) {
        // Removing everything also drops the cached table.
        if (cachedTable != null) {
            clearState();
        }
        reset(true);
    }

    public void removeAt(int rowIndex, int sectionIndex, Object template) {
        removeRowAt(rowIndex, sectionIndex, true);
    }

    public void removeSectionAt(int index, Object template) {
        removeSection(index, true);
    }

    public void setRowData(LuaTable data, Object template) {
        applyRowData(data);
    }

    public void setDataAt(LuaTable data, int rowIndex, int sectionIndex, Object template) {
        replaceRowAt(data, rowIndex, sectionIndex);
    }

    public void setSectionAt(LuaTable data, int index, Object template) {
        replaceSectionAt(data, index);
    }

    // Calls a view that shows one row at a time has no use for.

    public int removeRowsInRange(Object[] args) {
        return 0;
    }

    public LuaTable getFirstVisibleRow() {
        return null;
    }

    public LuaTable getLastVisibleRow() {
        return null;
    }

    public void setAnimations(Object[] args) {
    }

    public void animateRows(Object[] args) {
    }

    public LuaTable getRowWidget(int rowIndex, int sectionIndex) {
        return null;
    }

    /**
     * A section: its header (a title or a widget bound with properties), its accessibility config
     * and its rows.
     */
    public static class SectionBase {
        Vector<RowBase> rowItems = new Vector<RowBase>();
        String title;
        gv header;
        gv sectionTemplate;
        LuaTable properties;
        LuaTable accessibilityConfig;

        public SectionBase(ListWidgetBase owner) {
        }

        /**
         * A titled section has no header widget, so releaseRow finds nothing to release for it.
         */
        public SectionBase(ListWidgetBase owner, String label, LuaTable accessibilityConfig) {
            this.title = label;
            this.accessibilityConfig = accessibilityConfig;
        }

        public SectionBase(ListWidgetBase owner, gv widget, LuaTable properties, LuaTable accessibilityConfig) {
            // For a widget header, the header and its template are the same widget.
            this.header = widget;
            this.sectionTemplate = widget;
            this.properties = properties;
            this.accessibilityConfig = accessibilityConfig;
        }
    }
}
