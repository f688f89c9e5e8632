package app.segment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.ne;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.an;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView. setTable records a property and does any model
 * bookkeeping, while e applies the recorded value to the view.
 */
public final class RecyclerSegmentWidget extends LuaWidget
    implements SegRecyclerView.ScrollEventListener, SegmentDataSource {

    private static String widgetSkinKey = "widgetSkin";
    private static String rowSkinKey = "rowSkin";
    private static String rowFocusSkinKey = "rowFocusSkin";
    private static String alternateRowSkinKey = "alternateRowSkin";
    private static String sectionHeaderSkinKey = "sectionHeaderSkin";
    private static String rowTemplateKey = "rowTemplate";
    private static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    private static String dockSectionHeadersKey = "dockSectionHeaders";
    private static String pressedSkinKey = "pressedSkin";
    private static String retainSelectionKey = "retainSelection";
    private static String separatorRequiredKey = "separatorRequired";
    private static String separatorColorKey = "separatorColor";
    private static String separatorThicknessKey = "separatorThickness";
    private static String selectionBehaviorKey = "selectionBehavior";
    private static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    private static String selectedIndexKey = "selectedIndex";
    private static String focusedIndexKey = "focusedIndex";
    private static String widgetDataMapKey = "widgetDataMap";
    private static String selectedIndicesKey = "selectedIndices";
    private static String selectedRowIndexKey = "selectedRowIndex";
    private static String selectedRowIndicesKey = "selectedRowIndices";
    public static String scrollingEventsKey = "scrollingEvents";
    private static String pullToRefreshI18NKeyKey = "pullToRefreshI18NKey";
    private static String releaseToPullRefreshI18NKeyKey = "releaseToPullRefreshI18NKey";
    private static String pushToRefreshI18NKeyKey = "pushToRefreshI18NKey";
    private static String releaseToPushRefreshI18NKeyKey = "releaseToPushRefreshI18NKey";
    private static String pullToRefreshSkinKey = "pullToRefreshSkin";
    private static String pushToRefreshSkinKey = "pushToRefreshSkin";
    private static String dataKey = "data";
    private static String contentOffsetKey = "contentOffset";
    private static String onRowDisplayKey = "onRowDisplay";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";
    private static String enableReorderingKey = "enableReordering";
    private static String onDragCompletedKey = "onDragCompleted";
    private static String dynamicImageLoadingKey = "dynamicImageLoading";
    private static String prevScrollPositionKey = "prevScrollPosition";

    private SegmentModel segmentModel;
    private LuaTable widgetDataMap;
    private SegRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegmentDividerDecoration scrollHelper = null;
    private RowAdapter adapter = null;

    private Vector<SegmentSection> sections = new Vector<SegmentSection>(1);
    private Object animationParam = null;
    private Object dragCompletedCallback = null;
    private Vector<SegmentRow> pendingRows;
    private LinkedHashSet<String> pendingIds = new LinkedHashSet<String>();
    private Object lock = new Object();

    private boolean dockSectionHeaders = false;
    private boolean headersChanged = false;
    private boolean footersDirty = false;
    private boolean contentReset = false;
    private boolean pushing = false;

    private gv defaultTemplate = null;
    private gv rowTemplate = null;

    @Override
    public final void setTable(Object key, Object obj) {
        // Interned so the switch and the key comparisons in e can match literal keys.
        String name = ((String) key).intern();
        switch (name) {
            case "data":
                // setData runs inside the runnable handed to KonyMain.a. A LuaNil value becomes
                // null, which clears the data.
                ne runnable = new ne(new Runnable() {
                    @Override
                    public final void run() {
                        setData((obj == LuaNil.nil) ? null : (LuaTable) obj,
                            null);
                    }
                });

                KonyMain.a(runnable);
                runnable.sN();
                break;
            case "contentOffset":
                // The saved previous scroll position is cleared so that the explicit offset wins
                // over it.
                super.setTable(prevScrollPositionKey, null);
                super.setTable("contentOffset", obj);
                break;
            case "selectedRowIndex":
                restoreScrollPosition((obj != LuaNil.nil) ? (LuaTable) obj
                    : null, selectedRowIndexKey);
                // Cleared after the restore so a later refresh does not bring back the old
                // position.
                super.setTable(prevScrollPositionKey, null);
                break;
            case "selectedRowIndices":
                setSelectedRowIndices((obj != LuaNil.nil) ? (LuaTable) obj : null,
                    selectedRowIndicesKey);
                break;
            case "widgetDataMap":
                if (obj != null && obj != LuaNil.nil) {
                    widgetDataMap = (LuaTable) obj;
                } else {
                    widgetDataMap = null;
                }
                break;
            case "rowTemplate": {
                if (obj == null || obj == LuaNil.nil) {
                    // A null or nil template is ignored. The return also skips the restore hook at
                    // the end of this method.
                    return;
                }
                Object template = obj;
                if (obj instanceof String) {
                    template = getOrCreateSkin(obj);
                }

                gv newTemplate = (gv) template;
                // Template ids are rebuilt from scratch, so the shared set is cleared under the
                // lock before collecting.
                synchronized (lock) {
                    pendingIds.clear();
                }
                int num = (sections != null) ? sections.size() : 0;
                for (int i = 0; i < num; i++) {
                    SegmentSection section = sections.get(i);
                    if (section.headerRow != null) {
                        if (section.headerRow.template != null &&
                            section.headerRow.template != defaultTemplate) {
                            collectTemplateIds(section.headerRow.template);

                        }
                    }

                    Vector<SegmentItem> items = section.items;
                    int itemNum = items.size();
                    for (int j = 0; j < itemNum; j++) {
                        SegmentRow row = items.get(j).row;
                        // Rows still on the current row template move to the new one. Rows with
                        // their own template keep it, and its ids are collected.
                        if (row.template == rowTemplate) {
                            row.template = newTemplate;
                        } else if (row.template != null) {
                            collectTemplateIds(row.template);
                        }
                        // Every row is registered again, because its template may have changed
                        // above.
                        row.registeredKey = registerItemKey(row.template, row);
                    }

                    for (int j = 0; j < itemNum; j++) {
                        SegmentRow row = items.get(j).row;
                    }
                }

                setRowTemplate(newTemplate, rowTemplate);
                collectTemplateIds(rowTemplate);

                if (defaultTemplate != null) {
                    collectTemplateIds(defaultTemplate);
                }

                // Runs only after the templates are swapped, so the rows are refreshed against the
                // new template.
                applyToAllRows(1);

                break;
            }
            case "sectionHeaderTemplate": {
                if (obj == null || obj == LuaNil.nil) {
                    return;
                }

                Object template = obj;
                if (obj instanceof String) {
                    template = getOrCreateSkin(obj);
                }
                gv newTemplate = (gv) template;
                // Without section headers, the template is only stored as the default for later
                // use.
                if (!segmentModel.hasSectionHeaders) {
                    defaultTemplate = newTemplate;
                } else {
                    synchronized (lock) {
                        pendingIds.clear();
                    }
                    int num = (sections != null) ? sections.size() : 0;
                    for (int i = 0; i < num; i++) {
                        SegmentSection section = sections.get(i);
                        if (section.headerRow.template != null) {
                            // Headers still on the default template switch to the new one. Custom
                            // header templates keep theirs, and their ids are collected.
                            if (section.headerRow.template == defaultTemplate) {
                                section.headerRow.template = newTemplate;
                            } else if (section.headerRow.template != null) {
                                collectTemplateIds(section.headerRow.template);
                            }
                        }

                        Vector<SegmentItem> items = section.items;
                        int itemNum = items.size();
                        for (int j = 0; j < itemNum; j++) {
                            SegmentRow row = items.get(j).row;
                            // Rows on the plain row template are skipped. Their ids are collected
                            // once, after the loop.
                            if (row.template == null || row.template == rowTemplate) {
                                continue;
                            }
                            collectTemplateIds(row.template);
                        }
                    }
                    setSectionTemplate(newTemplate, defaultTemplate);
                    collectTemplateIds(defaultTemplate);
                    collectTemplateIds(rowTemplate);
                }
                break;
            }
            case "retainSelection":
                // Null or nil means false. Any other non-Boolean value throws ClassCastException.
                segmentModel.dirty = (obj != null && obj != LuaNil.nil) ? ((Boolean) obj)
                        .booleanValue()
                    : false;
                break;
            case "focusedIndex":
                restoreScrollPosition((obj != LuaNil.nil) ? (LuaTable) obj
                    : null, focusedIndexKey);
                break;
            case "selectedIndex":
                setSelectedItems((obj != LuaNil.nil) ? (LuaTable) obj : null,
                    selectedIndexKey);

                break;
            case "selectedIndices":
                // Behaviors 0 and 1 use item selection. Every other behavior uses row-index
                // selection.
                if (segmentModel.defaultIndex == 0 || segmentModel.defaultIndex == 1) {
                    setSelectedItems((obj != LuaNil.nil) ? (LuaTable) obj : null,
                        selectedIndicesKey);
                } else {
                    setSelectedRowIndices((obj != LuaNil.nil) ? (LuaTable) obj : null,
                        selectedIndicesKey);
                }
                break;
            case "onRowDisplay":
                animationParam = (obj != null && obj != LuaNil.nil) ? obj : null;
                updateItemAnimator(null, null);
                break;
            case "separatorColor": {
                Object separatorRequired = super.getTable(separatorRequiredKey);
                // Ignored unless separatorRequired is already true, so set separatorRequired
                // first. The return skips the restore hook.
                if (separatorRequired == LuaNil.nil || !(Boolean) separatorRequired) {
                    return;
                }
                super.setTable("separatorColor", obj);

                break;
            }
            case "separatorThickness": {
                Object separatorRequired = super.getTable(separatorRequiredKey);
                // Same rule as separatorColor: ignored unless separatorRequired is already true.
                if (separatorRequired == LuaNil.nil || !(Boolean) separatorRequired) {
                    return;
                }
                super.setTable("separatorThickness", obj);

                break;
            }
            case "selectionBehavior":

                if (obj != null && obj != LuaNil.nil) {
                    // Lua numbers arrive as Double. For example, 2.0 becomes behavior 2.
                    int behavior = ((Double) obj).intValue();
                    if (segmentModel.defaultIndex != behavior) {
                        // Rows are updated before defaultIndex changes, so this call still sees
                        // the old behavior. It runs only when the value actually changes.
                        applyToAllRows(1);
                        segmentModel.defaultIndex = behavior;
                    }
                }
                super.setTable(name, obj);
                break;
            case "selectionBehaviorConfig":
                if (obj != null && obj != LuaNil.nil) {
                    // Rows are updated before the new configuration is loaded.
                    applyToAllRows(1);
                    loadProperties((LuaTable) obj);
                }
                super.setTable(name, obj);
                break;
            case "enableCloneControllerForRowTemplates":
                // Defaults to false when no value is given.
                segmentModel.autoScroll = (Boolean) CommonUtil.d(obj, 0, Boolean.FALSE);
                super.setTable(name, obj);
                break;
            default:
                super.setTable(name, obj);
                break;
        }

        // When restoring, every property that reached this point is passed to k as well.
        if (super.amR == KONY_WIDGET_RESTORE) {
            k(name, obj);
        }
    }

    @Override
    protected final void e(Object key, Object obj) {
        // During backup the values are only recorded, never applied to the view.
        if (super.amR == KONY_WIDGET_BACKUP) {
            // Backing up the widget: properties are not applied
            return;
        }

        switch (((String) key).intern()) {
            case "data":
                // A fresh layout manager is installed on each data change. Later code casts it to
                // LinearLayoutManager, so whatever manager is installed here must be one.
                if (segmentModel.animated) {
                    layoutManager = new WrapContentLayoutManager(recyclerView);
                    if ((scrollListener != null) && scrollListener.hasRefreshHeader()) {
                        ((WrapContentLayoutManager) layoutManager).resetAnchor(true);
                    }
                } else {
                    layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                    // Auto-measure is turned off for the plain linear layout.
                    layoutManager.setAutoMeasureEnabled(false);
                }

                recyclerView.setLayoutManager(layoutManager);
                break;

            case "rowTemplate":
            case "sectionHeaderTemplate":
                if (segmentModel.animated) {
                    // Same layout manager replacement as for data, because a template change
                    // re-creates every row view.
                    layoutManager = new WrapContentLayoutManager(recyclerView);
                    if ((scrollListener != null) && scrollListener.hasRefreshHeader()) {
                        ((WrapContentLayoutManager) layoutManager).resetAnchor(true);
                    }
                } else {
                    layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                    layoutManager.setAutoMeasureEnabled(false);
                }

                recyclerView.setLayoutManager(layoutManager);
                break;
            case "focusedIndex":
            case "selectedIndices":
            case "selectedIndex":
                // These were already applied in setTable, so nothing more is done here.
                break;

            case "selectedRowIndex":
            case "selectedRowIndices": {
                KonyApplication.getKonyLoggerInstance()
                    .c(0, "LuaRecyclerSegUI",
                        "Setting SEGUI SELECTED INDEX as : " + obj);

                try {
                    // Behaviors 0 and 1 handle single selection here. Every other behavior simply
                    // refreshes.
                    if ((segmentModel.defaultIndex == 0) ||
                        (segmentModel.defaultIndex == 1)) {
                        int newSelectedIndex = segmentModel.flatIndex(segmentModel.selectedSection,
                            segmentModel.selectedRow);
                        // -1 means the model's selected section and row are not in the data.
                        // Behavior 1 then reports and drops any pending item.
                        if (newSelectedIndex == -1) {
                            if ((segmentModel.defaultIndex == 1) && (segmentModel.pendingItem != null)) {
                                notifySelectedRow();
                                segmentModel.pendingItem = null;
                            }

                            return;
                        }

                        if (obj != LuaNil.nil) {
                            Vector<Object> secRowNums = ((LuaTable) obj).list;
                            LuaTable indexLT = (LuaTable) obj;
                            int szInput = indexLT.list.size();
                            // An empty index list is ignored.
                            if (szInput == 0) {
                                // An empty index list is ignored.
                                return;
                            }

                            if (!(secRowNums.isEmpty())) {
                                int sectionNum;
                                int rowNum;
                                Object sectionORrowObj = secRowNums.get(0);
                                // Two input forms are accepted: {section, {row}} and {section,
                                // row}. For example, {0, {2}} and {0, 2} both mean section 0, row
                                // 2.
                                if (sectionORrowObj instanceof LuaTable) {
                                    Vector<Object> indices = ((LuaTable) sectionORrowObj).list;
                                    sectionNum = ((Double) indices.get(0)).intValue();
                                    Object rowObj = indices.get(1);
                                    if (rowObj instanceof LuaTable) {
                                        indices = ((LuaTable) rowObj).list;
                                        rowNum = ((Double) indices.get(0)).intValue();
                                    } else {
                                        KonyApplication.getKonyLoggerInstance()
                                            .c(0,
                                                "LuaRecyclerSegUI",
                                                "Invalid input params");
                                        return;
                                    }
                                } else {
                                    sectionNum = ((Double) secRowNums.get(0)).intValue();
                                    rowNum = ((Double) secRowNums.get(1)).intValue();
                                }

                                // Nothing is refreshed or scrolled unless the input matches the
                                // model's current selection.
                                if ((sectionNum != segmentModel.selectedSection) || (rowNum != segmentModel.selectedRow)) {
                                    return;
                                }
                            }
                        }

                        if (segmentModel.defaultIndex == 1) {
                            // In behavior 1, the row is reported only when the pending item has
                            // moved. The new item is then remembered as pending.
                            int pendingIndex = segmentModel.indexOfItem(segmentModel.pendingItem);
                            if (pendingIndex != newSelectedIndex) {
                                notifySelectedRow();
                                segmentModel.pendingItem = segmentModel.getItem(segmentModel.flatIndex(segmentModel.selectedSection,
                                    segmentModel.selectedRow));
                            }
                        }

                        if (newSelectedIndex != -1) {
                            adapter.refreshRow(segmentModel.selectedSection,
                                segmentModel.selectedRow, 1);
                        }

                        // Scrolls so the selected row sits one divider below the top edge. A nil
                        // value refreshes the row without scrolling.
                        if (obj != LuaNil.nil) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(newSelectedIndex,
                                scrollHelper.getDividerSize());
                        }
                    } else {
                        refreshData();
                    }
                } catch (IllegalStateException i) {
                    KonyApplication.getKonyLoggerInstance()
                        .c(0, "LuaRecyclerSegUI",
                            "caught exception - " + i.getMessage());
                }
            }
            break;
            case "widgetSkin": {

                final eb nod;

                // Null, nil or an unresolvable skin all clear the background.
                if (obj == null || obj == LuaNil.nil) {
                    recyclerView.setBackgroundTheme(null);
                    break;
                }

                nod = an.bm(obj);
                if (nod == null) {
                    recyclerView.setBackgroundTheme(null);
                } else {
                    recyclerView.setBackgroundTheme(nod);
                }

                break;
            }
            case "rowSkin":
                segmentModel.rowSkin = null;
                if (obj != null && obj != LuaNil.nil) {
                    eb nod = an.bm(obj);
                    if (nod != null) {
                        segmentModel.rowSkin = nod;
                    }
                }

                // Cached row skins are invalidated before the refresh so rows rebind with the new
                // skin.
                if (adapter != null) {
                    ((SegmentAdapterBase) adapter).invalidateRowSkins();
                }

                refreshData();
                break;
            case "rowFocusSkin":
                segmentModel.sectionHeaderView = null;
                if (obj != null && obj != LuaNil.nil) {
                    eb nod = an.bm(obj);
                    if (nod != null) {
                        segmentModel.sectionHeaderView = nod;
                    }
                }

                // This skin affects both plain and alternate rows, so both caches are invalidated.
                if (adapter != null) {
                    ((SegmentAdapterBase) adapter).invalidateRowSkins();
                    ((SegmentAdapterBase) adapter).invalidateAlternateSkins();
                }

                refreshData();
                break;
            case "alternateRowSkin":
                segmentModel.emptyView = null;
                if (obj != null && obj != LuaNil.nil) {
                    eb nod = an.bm(obj);
                    if (nod != null) {
                        segmentModel.emptyView = nod;
                    }
                }
                // Only the alternate-row cache depends on this skin.
                if (adapter != null) {
                    ((SegmentAdapterBase) adapter).invalidateAlternateSkins();
                }

                refreshData();
                break;

            case "sectionHeaderSkin":

                // Null, nil or an unresolvable skin all clear the header skin.
                if (obj != null && obj != LuaNil.nil) {
                    eb nod = an.bm(obj);
                    if (nod != null) {
                        segmentModel.headerView = nod;
                    } else {
                        segmentModel.headerView = null;
                    }
                } else {
                    segmentModel.headerView = null;
                }

                refreshData();
                break;

            case "pressedSkin":
                segmentModel.sectionFooterView = null;
                // Both row caches are invalidated, as for rowFocusSkin.
                if (obj != null && obj != LuaNil.nil) {
                    eb nod = an.bm(obj);
                    if (nod != null) {
                        segmentModel.sectionFooterView = nod;
                    }
                }

                if (adapter != null) {
                    ((SegmentAdapterBase) adapter).invalidateRowSkins();
                    ((SegmentAdapterBase) adapter).invalidateAlternateSkins();
                }

                refreshData();
                break;

            case "retainSelection":
                // A nil value goes to the superclass. Any other value only refreshes, because the
                // flag was already stored in setTable.
                if (obj != LuaNil.nil) {
                    refreshData();
                } else {
                    super.e(key, obj);
                }
                break;

            case "separatorThickness":
                if (scrollHelper != null) {
                    // Nil falls back to a thickness of 1 before conversion.
                    scrollHelper.setDividerSize((obj != LuaNil.nil) ?
                        eb.cO(((Double) obj).intValue()) :
                        eb.cO(1));
                }

                refreshData();
                break;

            case "separatorColor":
                int id = parseSkinId(obj != LuaNil.nil ? (String) obj : null);
                if (scrollHelper != null) {
                    scrollHelper.setDividerColor(id);
                }

                refreshData();
                break;

            case "selectionBehavior":
                // Refreshes only when the behavior differs from baseIndex.
                if ((obj != null && obj != LuaNil.nil) &&
                    (segmentModel.defaultIndex != segmentModel.baseIndex)) {
                    refreshData();
                }

                break;

            case "selectionBehaviorConfig":

                if (obj == null || obj == LuaNil.nil) {
                    break;
                }

                // Passes 0 here, whereas setTable passed 1 before loading the configuration.
                applyToAllRows(0);
                refreshData();

                break;

            case "widgetDataMap":
                refreshData();
                break;
            case "contentOffset":
                if ((obj == null) || (obj == LuaNil.nil)) {
                    break;
                }

                // Values that are not tables are ignored.
                if (obj instanceof LuaTable) {
                    applyContentOffset((LuaTable) obj);
                }
                break;

            case "enableReordering": {

                Object flag = CommonUtil.bj(obj);
                // A value that CommonUtil.bj cannot read disables reordering.
                if (flag == null) {
                    setDragEnabled(false);
                } else {
                    setDragEnabled(((Boolean) flag).booleanValue());
                }

                break;
            }

            case "onDragCompleted": {
                // Only a Function is kept. Anything else clears the callback.
                if ((obj != null) && obj instanceof Function) {
                    dragCompletedCallback = obj;
                } else {
                    dragCompletedCallback = null;
                }

                break;
            }

            case "scrollingEvents": {
                if ((obj != null) && (obj != LuaNil.nil)) {
                    // Captured before any refresh header rows are added or removed, so the same
                    // row can stay at the top afterwards.
                    int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    boolean oldHeadersChanged = this.headersChanged;

                    trimPendingRows();
                    readReachingCallbacks((LuaTable) obj);

                    // The refresh views are rebuilt only when one of these flags is set.
                    if (contentReset || pushing || headersChanged || footersDirty) {
                        recyclerView.initRefreshViews(scrollListener);
                    }

                    if ((scrollListener != null) && scrollListener.hasRefreshHeader()) {
                        addHeaderRow();
                    }

                    if ((scrollListener != null) && scrollListener.hasRefreshFooter()) {
                        addFooterRow();
                    }

                    // If headersChanged flipped during the calls above, a header row was removed
                    // or added at the top. The position shifts by one to match, for example from 5
                    // to 6 when a header appears.
                    if (oldHeadersChanged && !headersChanged) {
                        firstVisibleItem--;
                    } else if (!oldHeadersChanged && headersChanged) {
                        firstVisibleItem++;
                    }

                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(firstVisibleItem,
                        scrollHelper.getDividerSize());
                }
                break;
            }

            case "pullToRefreshI18NKey": {
                if ((obj != null) && (obj != LuaNil.nil)) {
                    recyclerView.setPullText((String) obj);
                    break;
                }

                recyclerView.setPullText(null);
                break;
            }

            case "releaseToPullRefreshI18NKey": {
                if ((obj != null) && (obj != LuaNil.nil)) {
                    recyclerView.setReleaseText((String) obj);
                    break;
                }

                recyclerView.setReleaseText(null);
                break;
            }

            case "pushToRefreshI18NKey": {
                if ((obj != null) && (obj != LuaNil.nil)) {
                    recyclerView.setPushText((String) obj);
                    break;
                }

                recyclerView.setPushText(null);
                break;
            }

            case "releaseToPushRefreshI18NKey": {
                if ((obj != null) && (obj != LuaNil.nil)) {
                    recyclerView.setBottomReleaseText((String) obj);
                    break;
                }

                recyclerView.setBottomReleaseText(null);
                break;
            }

            case "pullToRefreshSkin": {
                if ((obj != null) && (obj != LuaNil.nil)) {
                    eb skin = an.bm(obj);
                    recyclerView.setTopTheme((skin != null) ? skin : null);
                    break;
                }

                recyclerView.setTopTheme(null);
                break;
            }

            case "pushToRefreshSkin": {
                if ((obj != null) && (obj != LuaNil.nil)) {
                    eb skin = an.bm(obj);
                    recyclerView.setBottomTheme((skin != null) ? skin : null);
                    break;
                }

                recyclerView.setBottomTheme(null);
                break;
            }
            case "dockSectionHeaders":
                if ((obj != null) && (obj != LuaNil.nil)) {
                    dockSectionHeaders = ((Boolean) obj).booleanValue();

                    // Turning docking off detaches the listener but does not refresh. Turning it
                    // on refreshes twice.
                    if (!dockSectionHeaders) {
                        detachSearchListener();
                    } else {
                        if ((pendingRows != null) && (pendingRows.size() > 0)) {
                            // The scroll offset counts the pending rows. For example, 3 pending
                            // rows give an offset of 3.
                            recyclerView.setScrollOffset(pendingRows.size());
                        }
                        resetAndRefresh();
                    }

                    refreshData();
                } else {
                    // Null or nil behaves like false, except that no refresh happens.
                    detachSearchListener();
                }
                break;

            case "dynamicImageLoading":
                // obj is replaced by the CommonUtil.bj result. Null turns the flag off.
                if ((obj = CommonUtil.bj(obj)) == null) {
                    recyclerView.layoutPending = false;
                } else {
                    recyclerView.layoutPending = (Boolean) obj;
                }
                break;

            case "onScrollStart":
            case "onScrolling":
            case "onScrollTouchReleased":
            case "onScrollEnd":
                // Any of the four scroll keys registers this widget once. The callbacks themselves
                // are looked up later, when events arrive.
                recyclerView.setScrollCallback(this);
                break;

            case "enableHapticFeedback":
                setEnableHapticFeedback(obj);
                break;

            default:
                if (key == ATTR_WIDGET_ISVISIBLE && obj != LuaNil.nil) {
                    // Nil leaves visibility unchanged.
                    boolean visible = (Boolean) obj;
                    recyclerView.setVisibilityState(bX(visible));
                } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
                    Object height = CommonUtil.i(obj, 1);
                    if ((height != null) && (height != LuaNil.nil)) {
                        // The height is updated only when CommonUtil.i yields a non-nil value.
                        super.amk = ((Double) height).intValue();
                        updateHeight();
                    }
                } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
                    Object height = CommonUtil.i(obj, 1);
                    if ((height != null) && (height != LuaNil.nil)) {
                        super.anr = ((Double) height).floatValue();
                        updateHeight();
                    }
                } else {
                    super.e(key, obj);
                }
        }
    }

    /**
     * Clears the flag on the outermost enclosing gv, not on the template itself.
     */
    final class TemplateTouchHandler implements nb {
        public final void f(TemplateWidget template) {
            LuaWidget t = template;
            // Climbs while the parent is a gv. A template with no gv parent is cleared directly.
            while (t.getParent() instanceof gv) {
                t = (gv) t.getParent();
            }
            t.hasTemplateTouch_Dolayout_Registered = null;
        }


    }

    /**
     * Row click handler. arg[1] and arg[2] must be Integer indices and arg[3] a Boolean, otherwise
     * the casts throw.
     */
    final class RowClickFunction extends Function {
        @Override
        public final Object[] execute(Object[] arg) throws Exception {
            int section = (Integer) arg[1];
            int row = (Integer) arg[2];
            boolean selected = (Boolean) arg[3];

            // The model selection is updated even when no onRowClick callback is set.
            segmentModel.selectedSection = section;
            segmentModel.selectedRow = row;

            Object onRowClick;

            if ((onRowClick = RecyclerSegmentWidget.super.getTable(onRowClickKey)) != LuaNil.nil) {
                if (enableHapticFeedback) {
                    // Haptic feedback needs both the enableHapticFeedback flag and a non-null Vv.
                    if (Vv != null) {
                        Vv.performHapticFeedback(0);
                    }
                }

                // The indices are converted with CommonUtil.fH before the arguments reach the Lua
                // callback. The Integer values above are not passed on.
                arg[1] = CommonUtil.fH(section);
                arg[2] = CommonUtil.fH(row);
                reportUIEvent("Touch",
                    "Segment_onRowClick");
                ((Function) onRowClick).execute(arg);
            }

            return null;
        }
    }
}
