package app.segment;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.nj;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ak;
import com.solvavo.api.util.an;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView. Creates the list view, applies the
 * widget properties and populates the row templates with data.
 */
public final class RecyclerSegmentWidget extends LuaWidget implements
        SegRecyclerView.ScrollEventListener, LuaTableWriter {
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;
    private SegRecyclerView recyclerView;
    private SegmentModel segmentModel;
    private Object dragCompletedCallback = null;
    private boolean dockSectionHeaders = false;
    private boolean headersChanged = false;
    private boolean footersDirty = false;
    private boolean contentReset = false;
    private boolean pushing = false;
    private Vector<RowItem> pendingRows;
    private Vector<SectionData> sections = new Vector<>(1);
    private static int ROW_MODE_TEMPLATE = 1;
    private int rowMode;


    private static String widgetSkinKey = "widgetSkin";
    private static String rowSkinKey = "rowSkin";
    private static String rowFocusSkinKey = "rowFocusSkin";
    private static String alternateRowSkinKey = "alternateRowSkin";
    private static String sectionHeaderSkinKey = "sectionHeaderSkin";
    private static String contextMenuKey = "contextMenu";
    private static String dockSectionHeadersKey = "dockSectionHeaders";
    private static String pressedSkinKey = "pressedSkin";
    private static String separatorRequiredKey = "separatorRequired";
    private static String separatorColorKey = "separatorColor";
    private static String separatorThicknessKey = "separatorThickness";
    private static String selectedItemsKey = "selectedItems";
    private static String selectedIndexKey = "selectedIndex";
    private static String focusedIndexKey = "focusedIndex";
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
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";
    private static String enableReorderingKey = "enableReordering";
    private static String onDragCompletedKey = "onDragCompleted";
    private static String dynamicImageLoadingKey ="dynamicImageLoading";
    private static String retainScrollPositionModeKey = "retainScrollPositionMode";


    /**
     * Row Touch Behaviour, receives click callback
     */
    final class RowClickFunction extends Function {

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            // The arguments must carry the section at 1, the row at 2 and a Boolean at 3. Other
            // types fail the casts with a ClassCastException.
            final int sec = (Integer) args[1];
            final int row = (Integer) args[2];
            final boolean isWidgetClick = (Boolean) args[3];
            // The tapped section and row are recorded before the handler check. Selection is
            // updated even when no onRowClick handler is set.
            RecyclerSegmentWidget.this.segmentModel.selectedSection = sec;
            RecyclerSegmentWidget.this.segmentModel.selectedRow = row;
            Object cb;
            // With no handler set, the click ends here, so haptic feedback and the UI event report
            // happen only when a handler exists.
            if ((cb = RecyclerSegmentWidget.super.getTable(onRowClickKey)) == LuaNil.nil) {
                return null;
            }
            if (RecyclerSegmentWidget.this.enableHapticFeedback && RecyclerSegmentWidget.this.Vv != null) {
                RecyclerSegmentWidget.this.Vv.performHapticFeedback(0);
            }
            // The same argument array goes on to the handler, with slots 1 and 2 replaced by
            // converted indices and the widget-click flag passed through as is.
            args[1] = CommonUtil.fH(sec);
            args[2] = CommonUtil.fH(row);
            RecyclerSegmentWidget.this.reportUIEvent("Touch", "Segment_onRowClick");
            ((Function) cb).execute(args);
            return null;
        }
    }

    public final void setWeight() {

    }

    @Override
    public final LuaWidget getParent() {
        return ane;
    }

    public final int getWidth() {
        return 0;
    }

    /**
     * Creates the list view on first use, applies the widget properties and
     * populates the data.
     *
     * @return the list view
     */
    @Override
    public final View getWidget() {
        // Once the view exists, later calls return it without re-reading any property. Property
        // changes after the first build must be applied elsewhere.
        if (Vv != null) {
            return Vv;
        }
        // The build runs only in the backup state. Setting the state to restore at the end of the
        // block stops it from running again.
        if (amR == KONY_WIDGET_BACKUP) {
            this.recyclerView = new SegRecyclerView(KonyMain.getActContext());
            this.adapter = new SegmentAdapter(segmentModel, this);
            final KonyMain context = KonyMain.getActContext();
            recyclerView.setAdapter(adapter);
            scrollHelper = new ScrollOffsetHelper(LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(scrollHelper);
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(layoutManager);

            // With no item animator, row changes appear at once without animation.
            recyclerView.setItemAnimator(null);
            unregisterTemplates();


            Object val;
            eb skin;
            if ((val = super.getTable(widgetSkinKey)) != LuaNil.nil && (skin = an.bm(val)) != null) {
                recyclerView.setBackgroundTheme(skin);
            }

            if ((val = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
                recyclerView.setVisibilityDirect(bX((Boolean) val));
            }
            if ((val = super.getTable("enableCloneControllerForRowTemplates")) != LuaNil.nil) {
                // The flag stays false when the property is absent.
                segmentModel.cloneControllerEnabled = (Boolean) CommonUtil.d(val,0,Boolean.FALSE);
            }else{
                segmentModel.cloneControllerEnabled = false ;
            }

            // Set Margin
            if ((val = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                recyclerView.setMargins(convertMarginsToPixels(val, ane));

            }
            // Set Padding
            if ((val = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                recyclerView.setSizes(convertPaddingToPixels(val, ane));

            }

            // Set container height reference
            if ((val = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
                Double amkDbl;
                // A null conversion leaves amk at its previous value.
                if ((amkDbl = (Double) CommonUtil
                        .i(val, 1)) != null) {
                    amk = amkDbl.intValue();
                }

            }
            if ((val = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
                Double sizeDbl = (Double) CommonUtil
                        .i(val, 1);
                // The height is recalculated only when the container height converts to a number.
                if (sizeDbl != null) {
                    anr = sizeDbl.floatValue();
                    updateHeight();
                }


            }

            setSkinProperty(rowSkinKey);
            setSkinProperty(rowFocusSkinKey);
            setSkinProperty(pressedSkinKey);
            setSkinProperty(alternateRowSkinKey);
            setSkinProperty(sectionHeaderSkinKey);


            // Setting Separator properties
            if ((val = super.getTable(separatorRequiredKey)) != LuaNil.nil && (Boolean) val) {
                int thickness;
                if ((val = super.getTable(separatorThicknessKey)) != LuaNil.nil
                        && (thickness = ((Double) val).intValue()) >= 0) {
                    int pixel;
                    if ((val = super.getTable(separatorColorKey)) != LuaNil.nil) {
                        pixel = parseSeparatorColor((String) val);
                    }
                    else {
                        // A missing color is passed on as null, and parseSeparatorColor decides
                        // the result.
                        pixel = parseSeparatorColor(null);
                    }
                    if (scrollHelper != null) {
                        scrollHelper.setDividerColor(pixel);
                        scrollHelper.setDividerSize(eb.cO(thickness));
                    }
                }
            }
            else {
                if(scrollHelper != null){
                scrollHelper.setDividerSize(0);
                }
            }

            if ((val = super.getTable(dockSectionHeadersKey)) != LuaNil.nil) {
                dockSectionHeaders = (Boolean) val;
            }

            if ((val = super.getTable(scrollingEventsKey)) != LuaNil.nil) {
                trimPendingRows();
                readReachingCallbacks((LuaTable) val);
                // Refresh views are initialised only if reading the scrolling callbacks set at
                // least one of these flags.
                if (contentReset|| pushing ||headersChanged || footersDirty  ) {
                    recyclerView.initRefreshViews(scrollListener);
                }
            }

            if ((val = super.getTable(pullToRefreshI18NKeyKey)) != LuaNil.nil) {
                // A non-string value clears the text by passing null. The three setters below
                // follow the same rule.
                recyclerView.setPullText(val instanceof  String ? (String) val: null) ;
            }

            if ((val = super.getTable(releaseToPullRefreshI18NKeyKey)) != LuaNil.nil) {
                recyclerView.setReleaseText(val instanceof  String ? (String) val: null) ;
            }

            if ((val = super.getTable(pushToRefreshI18NKeyKey)) != LuaNil.nil) {
                recyclerView.setPushText(val instanceof  String ? (String) val: null) ;
            }

            if ((val = super.getTable(releaseToPushRefreshI18NKeyKey)) != LuaNil.nil) {
                recyclerView.setBottomReleaseText(val instanceof  String ? (String) val: null) ;
            }

            eb refSkin = null;
            if ((val = super.getTable(pullToRefreshSkinKey)) != LuaNil.nil && (refSkin = an.bm(val)) != null) {
                recyclerView.setTopTheme(refSkin);
            }

            eb pushrefSkin = null;
            if ((val = super.getTable(pushToRefreshSkinKey)) != LuaNil.nil && (pushrefSkin = an.bm(val)) != null) {
                recyclerView.setBottomTheme(pushrefSkin);
            }


            // The widget listens for scroll callbacks only if at least one of the four scroll
            // events is set.
            if(super.getTable(onScrollStartKey) != LuaNil.nil ||
                    super.getTable(onScrollingKey) != LuaNil.nil ||
                    super.getTable(onScrollTouchReleasedKey) != LuaNil.nil ||
                    super.getTable(onScrollEndKey) != LuaNil.nil) {
                recyclerView.setScrollCallback(this);
            }

            if ((val = super.getTable(enableReorderingKey)) != LuaNil.nil) {
                // A value that CommonUtil.bj cannot turn into a Boolean disables dragging instead
                // of leaving it unchanged.
                if((val = CommonUtil.bj(val)) != null){
                    setDragEnabled((Boolean) val);
                }else{
                    setDragEnabled(false);
                }
            }

            if ((val = super.getTable(onDragCompletedKey)) != LuaNil.nil) {
                if (val instanceof Function) {
                    dragCompletedCallback = val;
                }else{
                    dragCompletedCallback = null ;
                }
            }

            if ((val = super.getTable(dynamicImageLoadingKey)) != LuaNil.nil) {
                if((val = CommonUtil.bj(val)) != null){
                    recyclerView.dynamicImageLoading = (Boolean) val;
                }else{
                    recyclerView.dynamicImageLoading = false;
                }
            }

            // From here on the widget counts as built. handleOrientationChange stops returning
            // early, and its posted refreshes are allowed to run.
            amR = KONY_WIDGET_RESTORE;
            rowMode = ROW_MODE_TEMPLATE;

            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Enter populateData()");

            // Add header and footer rows to sections if pull and push to refresh enabled
            if (scrollListener != null && scrollListener.hasPullToRefresh()) {
                addHeaderRow();
            }

            if (scrollListener != null && scrollListener.hasPushToRefresh()) {
                addFooterRow();
            }

            // The scroll offset is the count of pending rows. It is applied only when section
            // headers dock and at least one row is pending.
            if (dockSectionHeaders  && pendingRows != null && pendingRows.size() > 0) {
                recyclerView.setScrollOffset(pendingRows.size());
            }

            int sectionCount;
            // Data is appended only while no sections exist. Otherwise the existing sections are
            // refreshed and the list scrolls to the selected row, offset by the divider size.
            if ((sectionCount = (sections != null ) ? sections.size() : 0) == 0 &&
                    (val = super.getTable(dataKey)) != LuaNil.nil) {
                appendTableValue((LuaTable) val, (Object) null);
            } else {
                refreshData();
                int cursor;
                if(segmentModel.selectedSection != -1 && segmentModel.selectedSection != -1 &&
                        (cursor = segmentModel.flatIndex(segmentModel.selectedSection,segmentModel.selectedRow)) != -1
                        && layoutManager != null) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(cursor,scrollHelper.getDividerSize());
                }
            }

            if (segmentModel.hasSectionHeaders && dockSectionHeaders) {
                resetAndRefresh();
            }

            if ((val = super.getTable(selectedRowIndexKey)) != LuaNil.nil) {
                applyIndexProperty(val, selectedRowIndexKey);
            }
            if ((val = super.getTable(contentOffsetKey)) != LuaNil.nil) {
                restoreScrollPosition((LuaTable) val);
            }

            if ((val = super.getTable(selectedRowIndicesKey)) != LuaNil.nil) {
                setSelectedRowIndices((val != LuaNil.nil) ? (LuaTable) val : null,
                        selectedRowIndicesKey);
            }

            if ((val = super.getTable(retainScrollPositionModeKey)) != LuaNil.nil) {
                Double retainMode;
                if ((retainMode = (Double) CommonUtil.i(val, 1)) != null) {
                    restoreScrollState(retainMode.intValue());
                }
                else {
                    restoreScrollState(0);
                }
            }

            if ((val = super.getTable("enableHapticFeedback")) != LuaNil.nil) {
                setEnableHapticFeedback(val);
            }

            if ((val = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
                setEnabled((Boolean) val);
            }

            if ((val = super.getTable(focusedIndexKey)) != LuaNil.nil) {
                applyIndexProperty(val, focusedIndexKey);
            }
            if ((val = super.getTable(selectedIndexKey)) != LuaNil.nil) {
                setSelectedItems((val != LuaNil.nil) ? (LuaTable) val : null,
                        selectedIndexKey);
            }
            if ((val = super.getTable(selectedIndicesKey)) != LuaNil.nil) {
                // When defaultIndex is 0 or 1, selectedIndices is applied as selected items; any
                // other value applies it as section and row indices.
                if (segmentModel.defaultIndex != 0
                        && segmentModel.defaultIndex != 1) {
                    setSelectedRowIndices((val != LuaNil.nil) ? (LuaTable) val : null,
                            selectedIndicesKey);
                }
                else {
                    setSelectedItems((val != LuaNil.nil) ? (LuaTable) val : null,
                            selectedIndicesKey);
                }
            }
            // Data is refreshed again so the selection and focus applied above are shown.
            refreshData();
            setWidgetEvents();
            if ((val = super.getTable(ATTR_WIDGET_HEIGHT)) != LuaNil.nil) {
                // bit pattern of NaN
                if (SegLayoutWidget.ValueCodec.toLongBits(val) == 9221120237041090560L) {
                    applyAutogrow();
                } else {
                    setLayoutMode(false);
                }
            } else {
                applyAutogrow();
            }
            // A widget ID is assigned only when KonyMain.dk is set.
            if (KonyMain.dk) {
                this.setWidgetID(recyclerView);
            }
        }
        // This runs on every call that builds the view, after all properties are applied.
        recyclerView.applyContentParams();
        Vv = recyclerView;
        return Vv;
    }


    public final Object getProperty(String key) {
        Object value = super.getTable(key);
        return value;
    }

    public final Hashtable getProperties() {
        // A new map from property name to value type is built on each call.
        Hashtable table = new Hashtable();
        table.put(selectedItemsKey, "table");
        table.put(selectedIndexKey, "number");
        table.put(selectedIndicesKey, "table");
        table.put(ATTR_WIDGET_SKIN, "table");
        table.put(alternateRowSkinKey, "table");
        table.put(rowFocusSkinKey, "table");
        table.put(sectionHeaderSkinKey, "table");
        table.put(contextMenuKey, "table");
        return table;
    }

    @Override
    public final LuaWidget getChildWidget(String key) {
        return null;
    }

    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final String getType() {
        return "SegmentUI2";
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    public final void setWidth(int width) {}

    public final void setHeight(int height) {}

    public final void handleOrientationChange(int orientation) {
        // Orientation changes are ignored until the view has been built.
        if (amR == KONY_WIDGET_BACKUP) {
            return;
        }
        Object val;
        // Set Padding
        if ((val = super.getTable(ATTR_WIDGET_PADDING)) != null && val != LuaNil.nil) {
            recyclerView.setSizes(convertPaddingToPixels(val, this.ane));
        }
        // Set Margin
        if ((val = super.getTable(ATTR_WIDGET_MARGIN)) != null && val != LuaNil.nil) {
            recyclerView.setMargins(convertMarginsToPixels(val, this.ane));
        }
        updateHeight();
        setHeight();
        // The refresh is posted to the view's queue so it runs after the size changes above. It is
        // skipped unless the widget is still in the restore state at that time.
        recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                if (amR == KONY_WIDGET_RESTORE) {
                    refreshData();
                }
            }
        });
    }

    /**
     * Provides the section and row index table of a widget inside a row
     * template.
     */
    private nj newWidgetTableProvider() {
        return new WidgetTableProvider();
    }

    final class WidgetTableProvider implements nj {
        @Override
        public final LuaTable a(com.solvavo.api.ui.gv widget,
                                boolean needsReadOnlyClone) {
            LuaTable table = null;
            // Only the first branch passes needsReadOnlyClone on. The second always asks for a
            // table without the clone side effect.
            if (widget.qr()) {
                table = tagToTable(((LuaWidget) widget).getWidget(), needsReadOnlyClone);
            }
            else if (widget.qq()) {
                table = tagToTable(((LuaWidget) widget).getWidget(), false);
            }
            // This method never returns null. A position that cannot be resolved yields an empty
            // table.
            if (table == null) {
                return new LuaTable();
            }
            // Clone setup runs only while the widget's JS object clone has not been created.
            if (!((KonyJSObject) widget).isJsObjectCloneCreated()) {
                boolean enableClone = ak.a(widget, Boolean.FALSE);
                widget.aaK = enableClone;
                if (enableClone) ak.c(widget, ((LuaWidget) widget).controller);
                ak.b(widget, RecyclerSegmentWidget.this, enableClone);
            }
            return table;
        }

        private LuaTable tagToTable(View view,
                                    boolean needsReadOnlyClone) {
            LuaTable table = null;
            Object tag = view.getTag();
            if (tag == null) {
                return null;
            }

            // An Integer tag is the adapter position itself. Any other non-null tag must be a
            // RowHolder, or the cast fails.
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                int[] secRow = segmentModel.sectionRowForPosition(position);
                if (secRow == null) {
                    return null;
                }
                table = new LuaTable();
                table.setTable("sectionIndex", new Double(secRow[0]));
                // A row index of -1 marks a section header, so rowIndex is left out of the table.
                if (secRow[1] != -1) {
                    table.setTable("rowIndex", new Double(secRow[1]));
                }
                table.setTable("widgetInfo", RecyclerSegmentWidget.this);
            } else {
                SegmentRowViews.RowHolder rh = (SegmentRowViews.RowHolder) tag;
                int position = rh.getAdapterPosition();
                int[] secRow = segmentModel.sectionRowForPosition(position);
                if (secRow != null) {
                    // Building a read-only clone table also moves the selection to this row.
                    if (needsReadOnlyClone) {
                        segmentModel.selectedSection = secRow[0];
                        segmentModel.selectedRow = secRow[1];
                    }
                    table = new LuaTable();
                    table.setTable("sectionIndex", new Double(secRow[0]));
                    if (secRow[1] != -1) {
                        table.setTable("rowIndex", new Double(secRow[1]));
                    }
                    table.setTable("widgetInfo", RecyclerSegmentWidget.this);
                }
            }
            return table;
        }

    }

    /**
     * Binds row data to template widgets and records the properties they
     * change.
     */
    private WidgetEventListener newRowDataBinder() {
        return new RowDataBinder();
    }

    final class RowDataBinder implements WidgetEventListener {

        @Override
        public final void onWidgetBound(LuaWidget widget,
                                        WidgetData templateWidgetData, LuaTable rowTable) {
            if (templateWidgetData == null && (Object) widget instanceof com.solvavo.api.ui.jt) {
                // For this widget type, a missing template binding only triggers a layout pass,
                // and only when dynamic image loading is on.
                if (recyclerView.dynamicImageLoading) {
                    recyclerView.post(new SegRecyclerView.LayoutRunnable(recyclerView));
                }
                return;
            }

            SegmentRowViews.RowHolder holder;
            if ((holder = (SegmentRowViews.RowHolder) templateWidgetData.nativeView.getTag()) == null) {
                return;
            }
            int position = holder.getAdapterPosition();
            int[] secRow = segmentModel.sectionRowForPosition(position);
            if (secRow == null) {
                return;
            }

            SectionData section = sections.get(secRow[0]);
            Vector rows = section.rows;
            // The row index must be -1 for the section header or a valid index into the section's
            // rows; anything else leaves the widget unbound.
            if (secRow[1] < -1 || secRow[1] > rows.size() - 1) {
                return;
            }
            LuaTable value;
            if (secRow[1] == -1) {
                // header row
                value = (LuaTable) section.sectionRow.rowTable;
            } else {
                RowWrapper wrapper = (RowWrapper) rows.get(secRow[1]);
                value = ((LuaTable) wrapper.row.rowTable);
            }
            Object obj = value.getTable(templateWidgetData.userData);
            // With this flag set, a plain value is wrapped in a table under the widget's default
            // property, so the table branch below binds it. The row's own value is not changed
            // here.
            if (widget.hasToUpdateModelDataAndEnableControllerClone &&
                    !(obj instanceof LuaTable)) {
                Object data = obj;
                obj = new LuaTable();
                ((LuaTable) obj).setTable(widget.getWidgetDefaultProperty(),
                        data);
            }
            if (obj instanceof LuaTable) {
                // An empty table bound to this widget type is nested under its default property
                // rather than applied as an empty set of properties.
                if (((LuaTable) obj).map.size() == 0 && (Object) widget instanceof com.solvavo.api.ui.jt) {
                    LuaTable t = new LuaTable();
                    t.setTable(widget.getWidgetDefaultProperty(), obj);
                    obj = t;
                }
                copyProperties((LuaTable) obj, rowTable);
                templateWidgetData.bindValue(widget, obj);
                // The row entry is overwritten with the properties the template widget now holds,
                // so later reads of the row data see the bound state.
                value.setTable(templateWidgetData.userData,
                        templateWidgetData.properties);
                applySearchVisibility((com.solvavo.api.ui.gv) templateWidgetData.nativeWidget, value.map);
                return;
            }
            if (widget.isInputWidget()) {
                String key = widget.getWidgetDefaultProperty();
                // An input widget's current value is copied back into the row only when the row
                // table sets its default property.
                if (rowTable.getTable(key) != LuaNil.nil) {
                    value.setTable(templateWidgetData.userData,
                            widget.getWidgetDefaultPropertyValue(key));
                }
            }
            if (rowTable instanceof LuaTable) {
                Enumeration widgetEvents = rowTable.map.keys();
                // Every key in the row table is recorded as an attribute of this widget type.
                while (widgetEvents.hasMoreElements()) {
                    String event = ((String) widgetEvents.nextElement()).intern();
                    addWidgetAttribute(widget.getSegUIWidgetType(),
                            event);
                }
            }
        }

        @Override
        public final void onWidgetEvent(LuaWidget.c event,
                                        String widgetProperty) {
            addWidgetAttribute(event, widgetProperty);
        }

    }


    /**
     * Clears the touch registration of the topmost template widget.
     */
    private nb newTemplateTouchResetter() {
        return new TemplateTouchHandler();
    }

    final class TemplateTouchHandler implements nb {
        public final void f(TemplateWidget templateWidget) {
            LuaWidget widget;
            // The loop climbs parents as long as the parent is a gv and stops at the topmost one,
            // which is the template widget itself if its parent is not a gv.
            for (widget = templateWidget; widget.getParent() instanceof com.solvavo.api.ui.gv;
                 widget = (com.solvavo.api.ui.gv) widget.getParent()) {}
            widget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

}
