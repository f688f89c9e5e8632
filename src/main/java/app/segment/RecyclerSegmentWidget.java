package app.segment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BoxWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.api.ui.WindowHelper;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.en;
import com.solvavo.api.ui.ex;
import com.solvavo.api.ui.gd;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.jt;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.ne;
import com.solvavo.api.ui.nj;
import com.solvavo.api.ui.s;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ak;
import com.solvavo.api.util.an;
import com.solvavo.api.util.k;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView. setTable records a property and does any model
 * bookkeeping, while e applies the recorded value to the view.
 */
public final class RecyclerSegmentWidget extends LuaWidget implements SegRecyclerView.ScrollEventListener, LuaTableWriter {
    /**
     * These are the property names looked up in the Lua property tables. Callers must use exactly
     * the same spelling, including onReachingBegining.
     * These literals are interned, and getTable matches keys against them with ==. Any replacement
     * value must also be interned, or the lookups stop matching.
     * These strings are the keys read from and written to Lua tables, so changing one changes the
     * script-facing API.
     */
    private static String widgetSkinKey = "widgetSkin";
    private static String rowSkinKey = "rowSkin";
    private static String rowFocusSkinKey = "rowFocusSkin";
    private static String alternateRowSkinKey = "alternateRowSkin";
    private static String sectionHeaderSkinKey = "sectionHeaderSkin";
    private static String rowTemplateKey = "rowTemplate";
    private static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    public static String onRowClickKey = "onRowClick";
    private static String contextMenuKey = "contextMenu";
    private static String screenLevelWidgetKey = "screenLevelWidget";
    private static String dockSectionHeadersKey = "dockSectionHeaders";
    private static String pressedSkinKey = "pressedSkin";
    private static String retainSelectionKey = "retainSelection";
    private static String separatorRequiredKey = "separatorRequired";
    private static String separatorColorKey = "separatorColor";
    private static String separatorThicknessKey = "separatorThickness";
    private static String groupCellsKey = "groupCells";
    private static String needPageIndicatorKey = "needPageIndicator";
    private static String pageOnDotImageKey = "pageOnDotImage";
    private static String pageOffDotImageKey = "pageOffDotImage";
    private static String onSwipeKey = "onSwipe";
    private static String selectionBehaviorKey = "selectionBehavior";
    private static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    private static String selectedStateImageKey = "selectedStateImage";
    private static String unselectedStateImageKey = "unselectedStateImage";
    private static String imageIdentifierKey = "imageIdentifier";
    private static String selectedItemsKey = "selectedItems";
    private static String selectedIndexKey = "selectedIndex";
    private static String focusedIndexKey = "focusedIndex";
    private static String widgetDataMapKey = "widgetDataMap";
    private static String viewTypeKey = "viewType";
    private static String selectedIndicesKey = "selectedIndices";
    private static String selectedRowIndexKey = "selectedRowIndex";
    private static String selectedRowIndicesKey = "selectedRowIndices";
    private static String selectedRowItemsKey = "selectedRowItems";
    public static String scrollingEventsKey = "scrollingEvents";
    public static String onReachingBeginingKey = "onReachingBegining";
    public static String onReachingEndKey = "onReachingEnd";
    public static String onPullKey = "onPull";
    public static String onPushKey = "onPush";
    private static String pullToRefreshI18NKeyKey = "pullToRefreshI18NKey";
    private static String releaseToPullRefreshI18NKeyKey = "releaseToPullRefreshI18NKey";
    private static String pushToRefreshI18NKeyKey = "pushToRefreshI18NKey";
    private static String releaseToPushRefreshI18NKeyKey = "releaseToPushRefreshI18NKey";
    private static String pullToRefreshSkinKey = "pullToRefreshSkin";
    private static String pushToRefreshSkinKey = "pushToRefreshSkin";
    private static String dataKey = "data";
    private static String contentOffsetKey = "contentOffset";
    private static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String autogrowKey = "autogrowMode";
    private static String visibleKey = "visible";
    private static String invisibleKey = "invisible";
    private static String rowsKey = "rows";
    private static String contextKey = "context";
    private static String widgetsKey = "widgets";
    private static String widgetIDKey = "widgetID";
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private static String onRowDisplayKey = "onRowDisplay";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";
    private static String enableReorderingKey = "enableReordering";
    private static String onDragCompletedKey = "onDragCompleted";
    private static String dynamicImageLoadingKey = "dynamicImageLoading";
    private static String retainScrollPositionModeKey = "retainScrollPositionMode";
    private static String prevScrollPositionKey = "prevScrollPosition";
    // Adapter driving the recycler view: row creation, binding and recycling.
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private DividerItemDecoration dividerDecoration = null;
    /* The container holding the header, the footer and all sections. */
    private SegRecyclerView recyclerView;
    private SegmentModel segmentModel;
    private boolean autogrowEnabled;
    private ItemTouchHelper itemTouchHelper = null;
    private LayoutCallback dragListener;
    private Object dragCompletedCallback = null;
    private boolean dockSectionHeaders = false;
    private boolean pullToRefreshEnabled = false;
    private boolean pushToRefreshEnabled = false;
    private boolean reachingBeginningEnabled = false;
    private boolean reachingEndEnabled = false;
    private boolean dataLoaded = false;
    private Vector<RowItem> headerRows;
    private Vector<RowItem> footerRows;
    private nj widgetTableProvider;
    private WidgetEventListener dataChangeHandler;
    private nb templateTouchResetter;
    private String imageIdentifier;
    /**
     * Holds the selected-state image set by loadSelectionBehaviorConfig.
     */
    private Object selectedStateImage = null;
    /**
     * Holds the unselected-state image set by loadSelectionBehaviorConfig.
     */
    private Object unselectedStateImage = null;
    /**
     * These are the values stateFlag can hold.
     */
    private final int stateIdle = 0;
    private final int stateBusy = 1;
    private final int stateDone = 2;
    private int stateFlag;
    /**
     * Keeps widget IDs in insertion order with no duplicates.
     */
    private LinkedHashSet<String> templateWidgetIds = new LinkedHashSet<>();
    /** LOCK to block modifications while we are iterating over templateWidgetIds */
    private Object lock = new Object();
    /**
     * This vector is shared with segmentModel, which initState creates.
     * Each entry holds one section's header and its RowWrapper rows. The flat adapter position of
     * a row is counted across these sections in order.
     */
    private Vector<SectionData> sections = new Vector<>(1);
    /**
     * A position in this list is the type stored on items. Nothing here removes entries, so an
     * index keeps pointing at the same object.
     */
    private ArrayList<Object> itemKeys = new ArrayList<>();
    private HashMap<String, Object> templatesByName = new HashMap<>();
    // section and row templates
    private com.solvavo.api.ui.gv sectionTemplate = null;
    private com.solvavo.api.ui.gv rowTemplate = null;
    private LuaTable widgetDataMap;
    private ArrayList<LuaWidget> attachedWidgets;
    // attributes used by the template widgets, per widget type; null when no search is performed
    private Map<LuaWidget.c, HashSet<String>> attributeVisibility = null;
    private CssItemAnimator rowAnimator = null;
    private Object rowDisplayCallback = null;
    private static int modeNone = 0;
    private static int modeActive = 1;
    private static int typeNone = 0;
    private static int typeActive = 1;
    private int rowMode;
    private InputMethodManager inputMethodManager = null;
    private int pendingChangeType;
    // section provider
    private SegRecyclerView.SectionProvider sectionProvider;
    private static int ROW_MODE_TEMPLATE = 1;
    private static int flagOn = 1;

    /**
     * Clears the flag on the outermost enclosing gv, not on the template itself.
     */
    final class TemplateTouchHandler implements nb {
        private RecyclerSegmentWidget owner;

        TemplateTouchHandler() {
            this.owner = RecyclerSegmentWidget.this;
        }

        public final void f(TemplateWidget widget) {
            LuaWidget luaWidget = ((LuaWidget) widget);
            // This walks up to the topmost ancestor that is still a template widget; the flag is
            // cleared there, not on the touched widget.
            while ((luaWidget.getParent() instanceof com.solvavo.api.ui.gv)) {
                luaWidget = ((com.solvavo.api.ui.gv) luaWidget.getParent());
            }
            // Only the outermost container's registration is cleared. Containers between the
            // template and that ancestor keep their own value.
            luaWidget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    /**
     * Runs on a row tap. It records the tapped section and row even when no onRowClick handler is
     * set, so selection reads stay current.
     */
    final class RowClickFunction extends Function {

        private RecyclerSegmentWidget owner;

        RowClickFunction() {
            super();
            this.owner = RecyclerSegmentWidget.this;
        }

        @Override
        public final Object[] execute(Object[] objArray) throws Exception {
            int sectionIndex = (Integer) objArray[1];
            int rowIndex = (Integer) objArray[2];
            ((Boolean) objArray[3]).booleanValue();
            // Selection is recorded before the listener check, so it changes even when no
            // onRowClick handler is set.
            this.owner.segmentModel.selectedSection = sectionIndex;
            this.owner.segmentModel.selectedRow = rowIndex;
            // Any non-nil value is cast to Function. A value of any other type makes the cast
            // throw before the event is reported.
            Object listener = RecyclerSegmentWidget.super.getTable(onRowClickKey);
            if (listener != LuaNil.nil) {
                if (this.owner.enableHapticFeedback && this.owner.Vv != null) {
                    this.owner.Vv.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                // The Java ints are replaced with Lua numbers in place, because the same array is
                // handed on to the Lua listener.
                objArray[1] = CommonUtil.fH(sectionIndex);
                objArray[2] = CommonUtil.fH(rowIndex);
                // The UI event is reported before the handler runs, so it is recorded even if the
                // handler throws.
                this.owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) listener).execute(objArray);
            }
            return null;
        }
    }

    public RecyclerSegmentWidget(LuaTable props, long objectId) {
        super(props, WidgetDefaults.get());
        this.nativeHandle = objectId;
        widgetTableProvider = newWidgetTableProvider();
        dataChangeHandler = newRowDataBinder();
        templateTouchResetter = newTemplateTouchResetter();
        initState();
        Object widgetDataMapValue;
        if ((widgetDataMapValue = super.getTable(RecyclerSegmentWidget.widgetDataMapKey)) != LuaNil.nil) {
            widgetDataMap = (LuaTable) widgetDataMapValue;
        }
        Object rowTemplateValue;
        if ((rowTemplateValue = super.getTable(RecyclerSegmentWidget.rowTemplateKey)) != LuaNil.nil) {
            // A template given by name is resolved to a container first. Any other non-nil value
            // must already be a gv.
            if (rowTemplateValue instanceof String) {
                rowTemplateValue = getOrCreateTemplate(rowTemplateValue);
            }
            setRowTemplate((com.solvavo.api.ui.gv) rowTemplateValue, null);
        }
        Object sectionHeaderTemplateValue;
        if ((sectionHeaderTemplateValue = super.getTable(RecyclerSegmentWidget.sectionHeaderTemplateKey)) != LuaNil.nil) {
            if (sectionHeaderTemplateValue instanceof String) {
                sectionHeaderTemplateValue = getOrCreateTemplate(sectionHeaderTemplateValue);
            }
            setSectionTemplate((com.solvavo.api.ui.gv) sectionHeaderTemplateValue, null);
        }
        Object screenLevelWidgetValue;
        if ((screenLevelWidgetValue = super.getTable(RecyclerSegmentWidget.screenLevelWidgetKey)) != LuaNil.nil) {
            autogrowEnabled = screenLevelWidgetValue != LuaNil.nil ? ((Boolean) screenLevelWidgetValue).booleanValue() : false;
        }
        Object retainSelectionValue;
        if ((retainSelectionValue = super.getTable(RecyclerSegmentWidget.retainSelectionKey)) != LuaNil.nil) {
            segmentModel.retainSelection = (Boolean) retainSelectionValue;
        }
        Object selectionBehaviorValue;
        if ((selectionBehaviorValue = super.getTable(RecyclerSegmentWidget.selectionBehaviorKey)) != LuaNil.nil) {
            // The value must be a Double. It is truncated to an int index.
            segmentModel.selectionBehavior = ((Double) selectionBehaviorValue).intValue();
        }
        Object selectionBehaviorConfigValue;
        if ((selectionBehaviorConfigValue = super.getTable(RecyclerSegmentWidget.selectionBehaviorConfigKey)) != LuaNil.nil) {
            loadSelectionBehaviorConfig((LuaTable) selectionBehaviorConfigValue);
        }
        // In this constructor, only the presence of the key counts. anr itself is not
        // set here.
        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            super.bRegisterForHeightChange = true;
        }
    }

    public RecyclerSegmentWidget(LuaTable props, LuaTable layoutProps, LuaTable skinProps, long objectId) {
        // The initial capacity is the total entry count of the three tables, with a null table
        // counting as 0. props is read without a null check further down, so only layoutProps and
        // skinProps may be null.
        super(0, (props != null ? props.map.size() : 0) + (layoutProps != null ? layoutProps.map.size() : 0)
                + (skinProps != null ? skinProps.map.size() : 0), 1.0F, true);
        this.nativeHandle = objectId;
        widgetTableProvider = newWidgetTableProvider();
        dataChangeHandler = newRowDataBinder();
        templateTouchResetter = newTemplateTouchResetter();
        initState();
        // The widget ID is copied into the table before super.init runs.
        super.setTable(ATTR_WIDGET_ID, props.getTable(ATTR_WIDGET_ID));
        super.init(props, layoutProps, skinProps);
        Object widgetSkinValue;
        if ((widgetSkinValue = props.getTable(RecyclerSegmentWidget.widgetSkinKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.widgetSkinKey, widgetSkinValue);
        }
        Object rowSkinValue;
        if ((rowSkinValue = props.getTable(RecyclerSegmentWidget.rowSkinKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.rowSkinKey, rowSkinValue);
        }
        Object rowFocusSkinValue;
        if ((rowFocusSkinValue = props.getTable(RecyclerSegmentWidget.rowFocusSkinKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.rowFocusSkinKey, rowFocusSkinValue);
        }
        Object alternateRowSkinValue;
        if ((alternateRowSkinValue = props.getTable(RecyclerSegmentWidget.alternateRowSkinKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.alternateRowSkinKey, alternateRowSkinValue);
        }
        Object sectionHeaderSkinValue;
        if ((sectionHeaderSkinValue = props.getTable(RecyclerSegmentWidget.sectionHeaderSkinKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.sectionHeaderSkinKey, sectionHeaderSkinValue);
        }
        Object widgetDataMapValue;
        if ((widgetDataMapValue = props.getTable(RecyclerSegmentWidget.widgetDataMapKey)) != LuaNil.nil) {
            widgetDataMap = (LuaTable) widgetDataMapValue;
        }
        Object rowTemplateValue;
        if ((rowTemplateValue = props.getTable(RecyclerSegmentWidget.rowTemplateKey)) != LuaNil.nil) {
            if (rowTemplateValue instanceof String) {
                rowTemplateValue = getOrCreateTemplate(rowTemplateValue);
            }
            setRowTemplate((com.solvavo.api.ui.gv) rowTemplateValue, null);
        }
        Object sectionHeaderTemplateValue;
        if ((sectionHeaderTemplateValue = props.getTable(RecyclerSegmentWidget.sectionHeaderTemplateKey)) != LuaNil.nil) {
            if (sectionHeaderTemplateValue instanceof String) {
                sectionHeaderTemplateValue = getOrCreateTemplate(sectionHeaderTemplateValue);
            }
            setSectionTemplate((com.solvavo.api.ui.gv) sectionHeaderTemplateValue, null);
        }
        Object dataValue;
        if ((dataValue = props.getTable(RecyclerSegmentWidget.dataKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.dataKey, dataValue);
        }
        Object separatorRequiredValue;
        if ((separatorRequiredValue = props.getTable(RecyclerSegmentWidget.separatorRequiredKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.separatorRequiredKey, separatorRequiredValue);
        }
        Object separatorThicknessValue;
        if ((separatorThicknessValue = props.getTable(RecyclerSegmentWidget.separatorThicknessKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.separatorThicknessKey, separatorThicknessValue);
        }
        Object separatorColorValue;
        if ((separatorColorValue = props.getTable(RecyclerSegmentWidget.separatorColorKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.separatorColorKey, separatorColorValue);
        }
        Object viewTypeValue;
        if ((viewTypeValue = props.getTable(RecyclerSegmentWidget.viewTypeKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.viewTypeKey, viewTypeValue);
        }
        Object onRowClickValue;
        if ((onRowClickValue = props.getTable(RecyclerSegmentWidget.onRowClickKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.onRowClickKey, onRowClickValue);
        }
        Object screenLevelWidgetValue;
        // This reads the widget's own table, not props, so it sees only a value that an earlier
        // step stored there.
        if ((screenLevelWidgetValue = super.getTable(RecyclerSegmentWidget.screenLevelWidgetKey)) != LuaNil.nil) {
            autogrowEnabled = screenLevelWidgetValue != LuaNil.nil ? ((Boolean) screenLevelWidgetValue).booleanValue() : false;
        }
        Object cloneControllerValue;
        // These keys have no named constant and are copied by their literal names.
        if ((cloneControllerValue = props.getTable("enableCloneControllerForRowTemplates")) != LuaNil.nil) {
            super.setTable("enableCloneControllerForRowTemplates", cloneControllerValue);
        }
        Object isVisibleValue;
        if ((isVisibleValue = props.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, isVisibleValue);
        }
        Object groupCellsValue;
        if ((groupCellsValue = props.getTable(RecyclerSegmentWidget.groupCellsKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.groupCellsKey, groupCellsValue);
        }
        Object retainSelectionValue;
        // retainSelection goes straight into the model and is not stored in the table. The value
        // must be a Boolean.
        if ((retainSelectionValue = props.getTable(RecyclerSegmentWidget.retainSelectionKey)) != LuaNil.nil) {
            segmentModel.retainSelection = (Boolean) retainSelectionValue;
        }
        Object needPageIndicatorValue;
        if ((needPageIndicatorValue = props.getTable(RecyclerSegmentWidget.needPageIndicatorKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.needPageIndicatorKey, needPageIndicatorValue);
        }
        Object pageOnDotImageValue;
        if ((pageOnDotImageValue = props.getTable(RecyclerSegmentWidget.pageOnDotImageKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.pageOnDotImageKey, pageOnDotImageValue);
        }
        Object pageOffDotImageValue;
        if ((pageOffDotImageValue = props.getTable(RecyclerSegmentWidget.pageOffDotImageKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.pageOffDotImageKey, pageOffDotImageValue);
        }
        Object onSwipeValue;
        if ((onSwipeValue = props.getTable(RecyclerSegmentWidget.onSwipeKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.onSwipeKey, onSwipeValue);
        }
        Object selectionBehaviorValue;
        if ((selectionBehaviorValue = props.getTable(RecyclerSegmentWidget.selectionBehaviorKey)) != LuaNil.nil) {
            // The value must be a Lua number (Double). It is truncated to an int, so 2.7 becomes
            // 2.
            segmentModel.selectionBehavior = ((Double) selectionBehaviorValue).intValue();
        }
        Object selectionBehaviorConfigValue;
        if ((selectionBehaviorConfigValue = props.getTable(RecyclerSegmentWidget.selectionBehaviorConfigKey)) != LuaNil.nil) {
            loadSelectionBehaviorConfig((LuaTable) selectionBehaviorConfigValue);
        }
        Object selectedIndexValue;
        if ((selectedIndexValue = props.getTable(RecyclerSegmentWidget.selectedIndexKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.selectedIndexKey, selectedIndexValue);
        }
        Object selectedIndicesValue;
        if ((selectedIndicesValue = props.getTable(RecyclerSegmentWidget.selectedIndicesKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.selectedIndicesKey, selectedIndicesValue);
        }
        Object autogrowValue;
        if ((autogrowValue = props.getTable(RecyclerSegmentWidget.autogrowKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.autogrowKey, autogrowValue);
        }
        Object scrollingEventsValue;
        if ((scrollingEventsValue = props.getTable(RecyclerSegmentWidget.scrollingEventsKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.scrollingEventsKey, scrollingEventsValue);
        }
        Object pullToRefreshI18NKeyValue;
        if ((pullToRefreshI18NKeyValue = props.getTable(RecyclerSegmentWidget.pullToRefreshI18NKeyKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.pullToRefreshI18NKeyKey, pullToRefreshI18NKeyValue);
        }
        Object releaseToPullRefreshI18NKeyValue;
        if ((releaseToPullRefreshI18NKeyValue = props.getTable(RecyclerSegmentWidget.releaseToPullRefreshI18NKeyKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.releaseToPullRefreshI18NKeyKey, releaseToPullRefreshI18NKeyValue);
        }
        Object pushToRefreshI18NKeyValue;
        if ((pushToRefreshI18NKeyValue = props.getTable(RecyclerSegmentWidget.pushToRefreshI18NKeyKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.pushToRefreshI18NKeyKey, pushToRefreshI18NKeyValue);
        }
        Object releaseToPushRefreshI18NKeyValue;
        if ((releaseToPushRefreshI18NKeyValue = props.getTable(RecyclerSegmentWidget.releaseToPushRefreshI18NKeyKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.releaseToPushRefreshI18NKeyKey, releaseToPushRefreshI18NKeyValue);
        }
        Object pullToRefreshSkinValue;
        if ((pullToRefreshSkinValue = props.getTable(RecyclerSegmentWidget.pullToRefreshSkinKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.pullToRefreshSkinKey, pullToRefreshSkinValue);
        }
        Object pushToRefreshSkinValue;
        if ((pushToRefreshSkinValue = props.getTable(RecyclerSegmentWidget.pushToRefreshSkinKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.pushToRefreshSkinKey, pushToRefreshSkinValue);
        }
        Object onScrollStartValue;
        if ((onScrollStartValue = props.getTable(RecyclerSegmentWidget.onScrollStartKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.onScrollStartKey, onScrollStartValue);
        }
        Object onScrollingValue;
        if ((onScrollingValue = props.getTable(RecyclerSegmentWidget.onScrollingKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.onScrollingKey, onScrollingValue);
        }
        Object onScrollTouchReleasedValue;
        if ((onScrollTouchReleasedValue = props.getTable(RecyclerSegmentWidget.onScrollTouchReleasedKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.onScrollTouchReleasedKey, onScrollTouchReleasedValue);
        }
        Object onScrollEndValue;
        if ((onScrollEndValue = props.getTable(RecyclerSegmentWidget.onScrollEndKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.onScrollEndKey, onScrollEndValue);
        }
        Object enableReorderingValue;
        if ((enableReorderingValue = props.getTable(RecyclerSegmentWidget.enableReorderingKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.enableReorderingKey, enableReorderingValue);
        }
        Object onDragCompletedValue;
        if ((onDragCompletedValue = props.getTable(RecyclerSegmentWidget.onDragCompletedKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.onDragCompletedKey, onDragCompletedValue);
        }
        Object dynamicImageLoadingValue;
        if ((dynamicImageLoadingValue = props.getTable(RecyclerSegmentWidget.dynamicImageLoadingKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.dynamicImageLoadingKey, dynamicImageLoadingValue);
        }
        Object contentOffsetValue;
        if ((contentOffsetValue = props.getTable(RecyclerSegmentWidget.contentOffsetKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.contentOffsetKey, contentOffsetValue);
        }
        Object retainScrollPositionModeValue;
        if ((retainScrollPositionModeValue = props.getTable(RecyclerSegmentWidget.retainScrollPositionModeKey)) != LuaNil.nil) {
            super.setTable(RecyclerSegmentWidget.retainScrollPositionModeKey, retainScrollPositionModeValue);
        }
        Object hapticFeedbackValue;
        if ((hapticFeedbackValue = props.getTable("enableHapticFeedback")) != LuaNil.nil) {
            super.setTable("enableHapticFeedback", hapticFeedbackValue);
        }
        Object enableValue;
        if ((enableValue = props.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, enableValue);
        }
        // Layout and skin properties are optional. Each one is copied only when its table is
        // present and the key is set.
        if (layoutProps != null) {
            Object paddingValue;
            if ((paddingValue = layoutProps.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, paddingValue);
            }
            Object marginValue;
            if ((marginValue = layoutProps.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, marginValue);
            }
            Object marginInPixelValue;
            if ((marginInPixelValue = layoutProps.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, marginInPixelValue);
            }
            Object paddingInPixelValue;
            if ((paddingInPixelValue = layoutProps.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, paddingInPixelValue);
            }
            Object containerHeightValue;
            // If the height cannot be converted, anr keeps its old value, but the
            // widget still registers for height changes. For example, 50 is stored as 50.0f.
            if ((containerHeightValue = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, containerHeightValue);
                Object height;
                if ((height = CommonUtil.i(containerHeightValue, 1)) != null) {
                    super.anr = ((Double) height).floatValue();
                }
                super.bRegisterForHeightChange = true;
            }
            Object containerHeightReferenceValue;
            if ((containerHeightReferenceValue = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, containerHeightReferenceValue);
            }
        }
        if (skinProps != null) {
            Object contextMenuValue;
            if ((contextMenuValue = skinProps.getTable(RecyclerSegmentWidget.contextMenuKey)) != LuaNil.nil) {
                super.setTable(RecyclerSegmentWidget.contextMenuKey, contextMenuValue);
            }
            Object pressedSkinValue;
            if ((pressedSkinValue = skinProps.getTable(RecyclerSegmentWidget.pressedSkinKey)) != LuaNil.nil) {
                super.setTable(RecyclerSegmentWidget.pressedSkinKey, pressedSkinValue);
            }
            Object dockSectionHeadersValue;
            if ((dockSectionHeadersValue = skinProps.getTable(RecyclerSegmentWidget.dockSectionHeadersKey)) != LuaNil.nil) {
                super.setTable(RecyclerSegmentWidget.dockSectionHeadersKey, dockSectionHeadersValue);
            }
        }
    }

    private void initState() {
        // The model wraps the same sections vector the widget holds, so both see the same section
        // list. This must run before the constructors read retainSelection or selectionBehavior,
        // because those write into segmentModel.
        segmentModel = new SegmentModel(sections);
        attributeVisibility = new HashMap<>();
        rowMode = 0;
    }

    // Drops the first pull row and the last push row when those callbacks are set.
    private void removeRefreshRows() {
        // Each call removes at most one row from each list, and a second call removes another.
        // Null or empty lists are left as they are.
        if (pullToRefreshEnabled && headerRows != null && headerRows.size() > 0) {
            headerRows.remove(0);
        }
        if (pushToRefreshEnabled && footerRows != null && footerRows.size() > 0) {
            footerRows.remove(footerRows.size() - 1);
        }
    }

    private void applyAutogrow() {
        Object autogrowValue;
        Object number;
        // Only a value that converts to 1 turns on wrap content. A fractional value is truncated,
        // so 1.5 also counts. Any other value leaves the current mode unchanged and does not turn
        // wrap content off.
        if ((autogrowValue = super.getTable(RecyclerSegmentWidget.autogrowKey)) != LuaNil.nil && (number = CommonUtil.i(autogrowValue, 1)) != null
                && 1 == ((Double) number).intValue()) {
            setLayoutMode(true);
        }
    }

    private void setLayoutMode(boolean layoutMode) {
        // Enabling always installs a new WrapContentLayoutManager. Disabling keeps whatever layout
        // manager is in place and only clears the wrap-content flag.
        if (layoutMode) {
            layoutManager = new WrapContentLayoutManager(recyclerView);
            // When the inherited scroll listener is active, the new manager's anchor is reset
            // before it is attached.
            if (scrollListener != null && scrollListener.isPullToRefreshEnabled()) {
                ((WrapContentLayoutManager) layoutManager).resetAnchor(true);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setWrapContent(layoutMode);
        // The model's wrapContent flag always follows the wrap-content mode.
        segmentModel.wrapContent = layoutMode;
    }

    /**
     * Each flag tracks only whether its callback key is present. Every call recomputes all four,
     * so a key removed from props clears its flag. The mapping is: onReachingBegining sets
     * reachingBeginningEnabled, onReachingEnd sets reachingEndEnabled, onPull sets pullToRefreshEnabled, and onPush sets
     * pushToRefreshEnabled.
     */
    private void readReachingCallbacks(LuaTable props) {
        if (props.getTable(RecyclerSegmentWidget.onReachingBeginingKey) != LuaNil.nil) {
            reachingBeginningEnabled = true;
        } else {
            reachingBeginningEnabled = false;
        }
        if (props.getTable(RecyclerSegmentWidget.onReachingEndKey) != LuaNil.nil) {
            reachingEndEnabled = true;
        } else {
            reachingEndEnabled = false;
        }
        if (props.getTable(RecyclerSegmentWidget.onPullKey) != LuaNil.nil) {
            pullToRefreshEnabled = true;
        } else {
            pullToRefreshEnabled = false;
        }
        if (props.getTable(RecyclerSegmentWidget.onPushKey) != LuaNil.nil) {
            pushToRefreshEnabled = true;
            return;
        }
        pushToRefreshEnabled = false;
    }

    private void selectAndScrollTo(Object selection, String key) {
        // A nil selection table is passed on as null.
        applySelectedIndex(selection != LuaNil.nil ? (LuaTable) selection : null, key);
        int position;
        // Scroll only while restoring and only when the selected section and row map to a flat
        // adapter position. flatIndex returns -1 when there is no such row, and then nothing is
        // posted.
        if (super.amR == KONY_WIDGET_RESTORE && (position = segmentModel.flatIndex(segmentModel.selectedSection, segmentModel.selectedRow)) != -1) {
            // Posted so the scroll runs on a later pass of the view's message queue, not inside
            // this call.
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    // The widget state is checked again because it can leave the restore state
                    // before the posted task runs. The scroll offset is the helper's divider size.
                    if (RecyclerSegmentWidget.this.amR == LuaWidget.KONY_WIDGET_RESTORE) {
                        ((LinearLayoutManager) RecyclerSegmentWidget.this.layoutManager).scrollToPositionWithOffset(position, RecyclerSegmentWidget.this.dividerDecoration.getDividerSize());
                    }
                }
            });
        }
    }

    /**
     * Enabling and disabling can both be repeated safely, because each part is created or torn
     * down only when it is in the opposite state.
     */
    private void setDragEnabled(boolean enabled) {
        if (!enabled) {
            if (dragListener != null) {
                // The view's state holder is cleared before the listener reference is dropped, so
                // the view never keeps a stale listener.
                recyclerView.setDragCallback(null);
                dragListener = null;
            }
            if (itemTouchHelper != null) {
                // Attaching to null detaches the helper from the current RecyclerView, which
                // removes its touch handling there.
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
                return;
            }
        } else {
            // The listener must exist before the helper is built, because ItemTouchCallback
            // receives it.
            if (dragListener == null) {
                dragListener = new SelectionTracker();
                recyclerView.setDragCallback(dragListener);
            }
            if (itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(dragListener));
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }
        }
    }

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
                        setSegmentData((obj == LuaNil.nil) ? null : (LuaTable) obj,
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
                selectAndScrollTo((obj != LuaNil.nil) ? (LuaTable) obj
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
                    template = getOrCreateTemplate(obj);
                }

                gv newTemplate = (gv) template;
                // Template ids are rebuilt from scratch, so the shared set is cleared under the
                // lock before collecting.
                synchronized (lock) {
                    templateWidgetIds.clear();
                }
                int num = (sections != null) ? sections.size() : 0;
                for (int i = 0; i < num; i++) {
                    SectionData section = sections.get(i);
                    if (section.header != null) {
                        if (section.header.widget != null &&
                            section.header.widget != sectionTemplate) {
                            collectTemplateIds(section.header.widget);

                        }
                    }

                    Vector<RowWrapper> items = section.rows;
                    int itemNum = items.size();
                    for (int j = 0; j < itemNum; j++) {
                        RowItem row = items.get(j).item;
                        // Rows still on the current row template move to the new one. Rows with
                        // their own template keep it, and its ids are collected.
                        if (row.widget == rowTemplate) {
                            row.widget = newTemplate;
                        } else if (row.widget != null) {
                            collectTemplateIds(row.widget);
                        }
                        // Every row is registered again, because its template may have changed
                        // above.
                        row.type = registerItemKey(row.widget, row);
                    }

                    for (int j = 0; j < itemNum; j++) {
                        RowItem row = items.get(j).item;
                    }
                }

                setRowTemplate(newTemplate, rowTemplate);
                collectTemplateIds(rowTemplate);

                if (sectionTemplate != null) {
                    collectTemplateIds(sectionTemplate);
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
                    template = getOrCreateTemplate(obj);
                }
                gv newTemplate = (gv) template;
                // Without section headers, the template is only stored as the default for later
                // use.
                if (!segmentModel.hasSectionHeaders) {
                    sectionTemplate = newTemplate;
                } else {
                    synchronized (lock) {
                        templateWidgetIds.clear();
                    }
                    int num = (sections != null) ? sections.size() : 0;
                    for (int i = 0; i < num; i++) {
                        SectionData section = sections.get(i);
                        if (section.header.widget != null) {
                            // Headers still on the default template switch to the new one. Custom
                            // header templates keep theirs, and their ids are collected.
                            if (section.header.widget == sectionTemplate) {
                                section.header.widget = newTemplate;
                            } else if (section.header.widget != null) {
                                collectTemplateIds(section.header.widget);
                            }
                        }

                        Vector<RowWrapper> items = section.rows;
                        int itemNum = items.size();
                        for (int j = 0; j < itemNum; j++) {
                            RowItem row = items.get(j).item;
                            // Rows on the plain row template are skipped. Their ids are collected
                            // once, after the loop.
                            if (row.widget == null || row.widget == rowTemplate) {
                                continue;
                            }
                            collectTemplateIds(row.widget);
                        }
                    }
                    setSectionTemplate(newTemplate, sectionTemplate);
                    collectTemplateIds(sectionTemplate);
                    collectTemplateIds(rowTemplate);
                }
                break;
            }
            case "retainSelection":
                // Null or nil means false. Any other non-Boolean value throws ClassCastException.
                segmentModel.retainSelection = (obj != null && obj != LuaNil.nil) ? ((Boolean) obj)
                        .booleanValue()
                    : false;
                break;
            case "focusedIndex":
                selectAndScrollTo((obj != LuaNil.nil) ? (LuaTable) obj
                    : null, focusedIndexKey);
                break;
            case "selectedIndex":
                setSelectedItems((obj != LuaNil.nil) ? (LuaTable) obj : null,
                    selectedIndexKey);

                break;
            case "selectedIndices":
                // Behaviors 0 and 1 use item selection. Every other behavior uses row-index
                // selection.
                if (segmentModel.selectionBehavior == 0 || segmentModel.selectionBehavior == 1) {
                    setSelectedItems((obj != LuaNil.nil) ? (LuaTable) obj : null,
                        selectedIndicesKey);
                } else {
                    setSelectedRowIndices((obj != LuaNil.nil) ? (LuaTable) obj : null,
                        selectedIndicesKey);
                }
                break;
            case "onRowDisplay":
                rowDisplayCallback = (obj != null && obj != LuaNil.nil) ? obj : null;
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
                    if (segmentModel.selectionBehavior != behavior) {
                        // Rows are updated before selectionBehavior changes, so this call still sees
                        // the old behavior. It runs only when the value actually changes.
                        applyToAllRows(1);
                        segmentModel.selectionBehavior = behavior;
                    }
                }
                super.setTable(name, obj);
                break;
            case "selectionBehaviorConfig":
                if (obj != null && obj != LuaNil.nil) {
                    // Rows are updated before the new configuration is loaded.
                    applyToAllRows(1);
                    loadSelectionBehaviorConfig((LuaTable) obj);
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
                if (segmentModel.wrapContent) {
                    layoutManager = new WrapContentLayoutManager(recyclerView);
                    if ((scrollListener != null) && scrollListener.isPullToRefreshEnabled()) {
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
                if (segmentModel.wrapContent) {
                    // Same layout manager replacement as for data, because a template change
                    // re-creates every row view.
                    layoutManager = new WrapContentLayoutManager(recyclerView);
                    if ((scrollListener != null) && scrollListener.isPullToRefreshEnabled()) {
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
                    if ((segmentModel.selectionBehavior == 0) ||
                        (segmentModel.selectionBehavior == 1)) {
                        int newSelectedIndex = segmentModel.flatIndex(segmentModel.selectedSection,
                            segmentModel.selectedRow);
                        // -1 means the model's selected section and row are not in the data.
                        // Behavior 1 then reports and drops any pending item.
                        if (newSelectedIndex == -1) {
                            if ((segmentModel.selectionBehavior == 1) && (segmentModel.selectedItem != null)) {
                                notifySelectedRow();
                                segmentModel.selectedItem = null;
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
                                // Two input forms are accepted: {{section, {row}}} and {section,
                                // row}. For example, {{0, {2}}} and {0, 2} both mean section 0, row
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

                        if (segmentModel.selectionBehavior == 1) {
                            // In behavior 1, the row is reported only when the pending item has
                            // moved. The new item is then remembered as pending.
                            int pendingIndex = segmentModel.indexOfItem(segmentModel.selectedItem);
                            if (pendingIndex != newSelectedIndex) {
                                notifySelectedRow();
                                segmentModel.selectedItem = segmentModel.getItem(segmentModel.flatIndex(segmentModel.selectedSection,
                                    segmentModel.selectedRow));
                            }
                        }

                        if (newSelectedIndex != -1) {
                            adapter.notifyRowUpdated(segmentModel.selectedSection,
                                segmentModel.selectedRow, 1);
                        }

                        // Scrolls so the selected row sits one divider below the top edge. A nil
                        // value refreshes the row without scrolling.
                        if (obj != LuaNil.nil) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(newSelectedIndex,
                                dividerDecoration.getDividerSize());
                        }
                    } else {
                        refreshData();
                    }
                } catch (IllegalStateException e) {
                    KonyApplication.getKonyLoggerInstance()
                        .c(0, "LuaRecyclerSegUI",
                            "caught exception - " + e.getMessage());
                }
            }
            break;
            case "widgetSkin": {

                final eb skin;

                // Null, nil or an unresolvable skin all clear the background.
                if (obj == null || obj == LuaNil.nil) {
                    recyclerView.setBackgroundSkin(null);
                    break;
                }

                skin = an.bm(obj);
                if (skin == null) {
                    recyclerView.setBackgroundSkin(null);
                } else {
                    recyclerView.setBackgroundSkin(skin);
                }

                break;
            }
            case "rowSkin":
                segmentModel.rowSkin = null;
                if (obj != null && obj != LuaNil.nil) {
                    eb skin = an.bm(obj);
                    if (skin != null) {
                        segmentModel.rowSkin = skin;
                    }
                }

                // Cached row skins are invalidated before the refresh so rows rebind with the new
                // skin.
                if (adapter != null) {
                    adapter.invalidateRowSkins();
                }

                refreshData();
                break;
            case "rowFocusSkin":
                segmentModel.rowFocusSkin = null;
                if (obj != null && obj != LuaNil.nil) {
                    eb skin = an.bm(obj);
                    if (skin != null) {
                        segmentModel.rowFocusSkin = skin;
                    }
                }

                // This skin affects both plain and alternate rows, so both caches are invalidated.
                if (adapter != null) {
                    adapter.invalidateRowSkins();
                    adapter.invalidateAlternateSkins();
                }

                refreshData();
                break;
            case "alternateRowSkin":
                segmentModel.alternateRowSkin = null;
                if (obj != null && obj != LuaNil.nil) {
                    eb skin = an.bm(obj);
                    if (skin != null) {
                        segmentModel.alternateRowSkin = skin;
                    }
                }
                // Only the alternate-row cache depends on this skin.
                if (adapter != null) {
                    adapter.invalidateAlternateSkins();
                }

                refreshData();
                break;

            case "sectionHeaderSkin":

                // Null, nil or an unresolvable skin all clear the header skin.
                if (obj != null && obj != LuaNil.nil) {
                    eb skin = an.bm(obj);
                    if (skin != null) {
                        segmentModel.sectionHeaderSkin = skin;
                    } else {
                        segmentModel.sectionHeaderSkin = null;
                    }
                } else {
                    segmentModel.sectionHeaderSkin = null;
                }

                refreshData();
                break;

            case "pressedSkin":
                segmentModel.pressedSkin = null;
                // Both row caches are invalidated, as for rowFocusSkin.
                if (obj != null && obj != LuaNil.nil) {
                    eb skin = an.bm(obj);
                    if (skin != null) {
                        segmentModel.pressedSkin = skin;
                    }
                }

                if (adapter != null) {
                    adapter.invalidateRowSkins();
                    adapter.invalidateAlternateSkins();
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
                if (dividerDecoration != null) {
                    // Nil falls back to a thickness of 1 before conversion.
                    dividerDecoration.setDividerSize((obj != LuaNil.nil) ?
                        eb.cO(((Double) obj).intValue()) :
                        eb.cO(1));
                }

                refreshData();
                break;

            case "separatorColor":
                int id = parseColor(obj != LuaNil.nil ? (String) obj : null);
                if (dividerDecoration != null) {
                    dividerDecoration.setDividerColor(id);
                }

                refreshData();
                break;

            case "selectionBehavior":
                // Refreshes only when the behavior differs from defaultSelectionBehavior.
                if ((obj != null && obj != LuaNil.nil) &&
                    (segmentModel.selectionBehavior != segmentModel.defaultSelectionBehavior)) {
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
                    restoreScrollPosition((LuaTable) obj);
                }
                break;

            case "enableReordering": {

                Object enabled = CommonUtil.bj(obj);
                // A value that CommonUtil.bj cannot read disables reordering.
                if (enabled == null) {
                    setDragEnabled(false);
                } else {
                    setDragEnabled(((Boolean) enabled).booleanValue());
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
                    boolean wasPullToRefreshEnabled = this.pullToRefreshEnabled;

                    removeRefreshRows();
                    readReachingCallbacks((LuaTable) obj);

                    // The refresh views are rebuilt only when one of these flags is set.
                    if (reachingBeginningEnabled || reachingEndEnabled || pullToRefreshEnabled || pushToRefreshEnabled) {
                        recyclerView.setLayoutState(scrollListener);
                    }

                    if ((scrollListener != null) && scrollListener.isPullToRefreshEnabled()) {
                        addHeaderRow();
                    }

                    if ((scrollListener != null) && scrollListener.isPushToRefreshEnabled()) {
                        addFooterRow();
                    }
                    // The rows now stand at new positions, and the refresh rows hold new views.
                    refreshData();

                    // If pullToRefreshEnabled flipped during the calls above, a header row was removed
                    // or added at the top. The position shifts by one to match, for example from 5
                    // to 6 when a header appears.
                    if (wasPullToRefreshEnabled && !pullToRefreshEnabled) {
                        firstVisibleItem--;
                    } else if (!wasPullToRefreshEnabled && pullToRefreshEnabled) {
                        firstVisibleItem++;
                    }

                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(firstVisibleItem,
                        dividerDecoration.getDividerSize());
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
                    recyclerView.setPullSkin((skin != null) ? skin : null);
                    break;
                }

                recyclerView.setPullSkin(null);
                break;
            }

            case "pushToRefreshSkin": {
                if ((obj != null) && (obj != LuaNil.nil)) {
                    eb skin = an.bm(obj);
                    recyclerView.setPushSkin((skin != null) ? skin : null);
                    break;
                }

                recyclerView.setPushSkin(null);
                break;
            }
            case "dockSectionHeaders":
                if ((obj != null) && (obj != LuaNil.nil)) {
                    dockSectionHeaders = ((Boolean) obj).booleanValue();

                    // Turning docking off detaches the listener but does not refresh. Turning it
                    // on refreshes twice.
                    if (!dockSectionHeaders) {
                        detachStickyHeaders();
                    } else {
                        if ((headerRows != null) && (headerRows.size() > 0)) {
                            // The scroll offset counts the pending rows. For example, 3 pending
                            // rows give an offset of 3.
                            recyclerView.setHeaderRowCount(headerRows.size());
                        }
                        attachStickyHeaders();
                    }

                    refreshData();
                } else {
                    // Null or nil behaves like false, except that no refresh happens.
                    detachStickyHeaders();
                }
                break;

            case "dynamicImageLoading":
                // obj is replaced by the CommonUtil.bj result. Null turns the flag off.
                if ((obj = CommonUtil.bj(obj)) == null) {
                    recyclerView.dynamicImageLoading = false;
                } else {
                    recyclerView.dynamicImageLoading = (Boolean) obj;
                }
                break;

            case "onScrollStart":
            case "onScrolling":
            case "onScrollTouchReleased":
            case "onScrollEnd":
                // Any of the four scroll keys registers this widget once. The callbacks themselves
                // are looked up later, when events arrive.
                recyclerView.setSegmentWidget(this);
                break;

            case "enableHapticFeedback":
                setEnableHapticFeedback(obj);
                break;

            default:
                if (key == ATTR_WIDGET_ISVISIBLE && obj != LuaNil.nil) {
                    // Nil leaves visibility unchanged.
                    boolean visible = (Boolean) obj;
                    recyclerView.setViewVisibility(bX(visible));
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
            if (segmentModel.selectionBehavior == 0) {
                indexPair = getSelectedIndexPair();
            } else if (segmentModel.selectionBehavior == 2 || segmentModel.selectionBehavior == 1) {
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
                        indexPair.add(CommonUtil.fH(selSection));
                        indexPair.add(CommonUtil.fH(selRow));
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
                if (sectionTemplate != null && sectionTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
                    value = sectionTemplate.getID();
                } else {
                    value = sectionTemplate;
                }
            } else if (key == selectionBehaviorKey) {
                value = new Double(segmentModel.selectionBehavior);
            } else if (key == retainSelectionKey) {
                value = segmentModel.retainSelection;
            } else if (key == imageIdentifierKey) {
                value = imageIdentifier;
            } else if (key == selectedStateImageKey) {
                value = selectedStateImage;
            } else if (key == unselectedStateImageKey) {
                value = unselectedStateImage;
            } else if (key == contentOffsetMeasuredKey) {
                value = getScrollPosition();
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
            int position = segmentModel.indexOfItem(segmentModel.selectedItem);
            int[] sectionAndRow;
            if ((sectionAndRow = segmentModel.sectionRowForPosition(position)) != null) {
                adapter.notifyRowUpdated(sectionAndRow[0], sectionAndRow[1], 1);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI",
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
            retVal.add(CommonUtil.fH(segmentModel.selectedSection));
            retVal.add(CommonUtil.fH(segmentModel.selectedRow));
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
        if (segmentModel.selectionBehavior == 2) {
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
                        currSelection.add(CommonUtil.fH(i));
                    }
                }
                if (currSelection != null) {
                    if (retVal == null) {
                        retVal = new LuaTable(1,0);
                    }
                    if (currSection == null) {
                        currSection = new LuaTable(2,0);
                    }
                    currSection.add(CommonUtil.fH(si));
                    currSection.add(currSelection);
                    retVal.add(currSection);
                }
            }
        } else if (segmentModel.selectionBehavior == 1 || segmentModel.selectionBehavior == 0) {
            // Modes 0 and 1 build the same nested shape from the single recorded pair, for example
            // {{0, {3}}}.
            if (segmentModel.selectedSection != -1 &&
                    segmentModel.selectedRow != -1) {
                retVal = new LuaTable(1,0);
                LuaTable currSection = new LuaTable(2,0);
                currSection.add(CommonUtil.fH(segmentModel.selectedSection));
                LuaTable currSelection = new LuaTable(1,0);
                currSelection.add(CommonUtil.fH(segmentModel.selectedRow));
                currSection.add(currSelection);
                retVal.add(currSection);
            }
        }
        return retVal;
    }

    private LuaTable getSelectedItemsTable() {
        if (segmentModel.selectionBehavior == 0 ||
                segmentModel.selectionBehavior == 1) {
            RowItem item = null;
            if (segmentModel.selectedSection == -1 ||
                    segmentModel.selectedRow == -1) {
                return null;
            }
            // With no search snapshot, the recorded indices address sections directly.
            if (unfilteredData == null) {
                item = sections.elementAt(segmentModel.selectedSection).rows.elementAt(segmentModel.selectedRow).item;
                LuaTable selItems = new LuaTable(1,0);
                selItems.add((LuaTable)item.data);
                return selItems;
            }
            Object selObj;
            LuaTable section;
            // With a snapshot, the recorded indices address the snapshot data. Sectioned entries
            // there are {header, rows}, so the rows table sits at position 1.
            boolean sectioned = isSectioned(unfilteredData.list, 0);
            if (sectioned) {
                section = (LuaTable)unfilteredData.list.elementAt((int)segmentModel.selectedSection);
                selObj = (LuaTable)((LuaTable)section.list.elementAt(1)).list.elementAt(segmentModel.selectedRow);
            }
            else {
                selObj = (LuaTable)unfilteredData.list.elementAt(segmentModel.selectedRow);
            }
            // The filtered rows show the snapshot's own row tables, so the snapshot row is the
            // item; the filtered sections are not indexed with the snapshot's indices.
            LuaTable selItems = new LuaTable(1,0);
            selItems.add(selObj);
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
                // Indices were stored through CommonUtil.fH and are read back as Double.
                int secIdx = ((Double) ((LuaTable) list.elementAt(i)).list.elementAt(0)).intValue();
                Vector list1 = ((LuaTable) ((LuaTable) list.elementAt(i)).list.elementAt(1)).list;
                int listSize = ((LuaTable) ((LuaTable) list.elementAt(i)).list.elementAt(1)).size();
                for (int j = 0; j < listSize; j++) {
                    int rowIdx = ((Double) list1.elementAt(j)).intValue();
                    int flatIndex = segmentModel.flatIndex(secIdx, rowIdx);
                    RowItem rowItem = segmentModel.getItem(flatIndex);
                    selItems.add(rowItem.data);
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
                        sectionAndRowsMap.add(headerItem.data);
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
                        rowList.add(rowItem.data);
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
                        table.add(item.data);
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
                if (segmentModel.selectionBehavior == 2) {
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
            // This path returns without clearing the stored property.
            if (table == null) {
                // nil item: deselect on all rows
                if (segmentModel.selectionBehavior == 2) {
                    applyToAllRows(1);
                }
                segmentModel.selectedSection = -1;
                segmentModel.selectedRow = -1;
                applySelectionHighlight();
                return;
            }
            if (segmentModel.selectionBehavior == 0) {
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
            if (segmentModel.selectionBehavior == 1
                && adapter != null && segmentModel.selectedItem != null) {
                segmentModel.selectedItem.selected = false;
                notifyRowChanged();
            }
            int flatIdx;
            if ((flatIdx = segmentModel.flatIndex(si, ri)) != -1) {
                RowItem item = segmentModel.getItem(flatIdx);
                item.selected = true;
                segmentModel.selectedItem = item;
                segmentModel.selectedSection = si;
                segmentModel.selectedRow = ri;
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
    final void applySelectionHighlight() {
        // The old row is unhighlighted before the new one is highlighted. If both are the same
        // row, it ends up selected.
        if (adapter != null && segmentModel.selectedItem != null) {
            segmentModel.selectedItem.selected = false;
            notifyRowChanged();
        }
        int flatIdx;
        if ((flatIdx = segmentModel.flatIndex(
            segmentModel.selectedSection,
            segmentModel.selectedRow)) != -1) {
            RowItem item = segmentModel.getItem(flatIdx);
            item.selected = true;
            segmentModel.selectedItem = item;
            notifyRowChanged();
        }
    }

    /**
     * Deselects every row in multi-select mode, otherwise clears the single selection.
     */
    private void clearSelection(){
        // Mode 2 only clears the flags. The adapter is not notified, and the recorded pair is
        // kept.
        if (segmentModel.selectionBehavior == 2) {
            applyToAllRows(1);
            return;
        }
        if (segmentModel.selectedSection != -1 &&
                segmentModel.selectedRow != -1) {
            // Mode 0 keeps no per-row selected flag, so only the row refresh is needed.
            if (segmentModel.selectionBehavior == 1) {
                int idx = segmentModel.flatIndex(segmentModel.selectedSection, segmentModel.selectedRow);
                RowItem items = segmentModel.getItem(idx);
                items.selected = false;
            }
            // This must run before selectedItem is nulled, because the position it posts comes from
            // selectedItem.
            notifyRowChanged();
            segmentModel.selectedItem = null;
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;
        }
    }

    /**
     * Posts a change notification for the pending item's row to the recycler view.
     */
    private void notifyRowChanged() {
        // The position is computed when the Runnable is queued, not when it runs.
        if (super.amR == KONY_WIDGET_RESTORE) {
            final int position = segmentModel.indexOfItem(segmentModel.selectedItem);
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Re-check at execution time: post() is asynchronous so the widget
                        // state may have changed after this Runnable was queued.
                        if (amR == LuaWidget.KONY_WIDGET_RESTORE) {
                            adapter.notifyItemChanged(position);
                        }
                    } catch (IllegalStateException e) {
                        KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI",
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
                if (segmentModel.selectionBehavior == 2) {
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
            if (segmentModel.selectionBehavior == 0
                    || segmentModel.selectionBehavior == 1) {
                int rowIdx = ((Double)rowIndices.get(0)).intValue();
                if (rowIdx < rows.size()) {
                    segmentModel.selectedSection = sectionIdx;
                    segmentModel.selectedRow = rowIdx;
                    if (segmentModel.selectionBehavior == 1) {
                        int flatIdx = segmentModel.flatIndex(
                            segmentModel.selectedSection, segmentModel.selectedRow);
                        RowItem item = segmentModel.getItem(flatIdx);
                        item.selected = true;
                        segmentModel.selectedItem = item;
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
                adapter.resetCache();
                adapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI",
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
            metaInfo.selectedImage = (String)selectedStateImage;
            metaInfo.unselectedImage = (String)unselectedStateImage;
        }
    }

    /**
     * Resolves and applies a skin property to the corresponding segment or adapter field.
     * Reads the raw property value from the Lua table, converts it via {@code an.bm},
     * and stores the result in the appropriate {@link SegmentModel} skin field.
     *
     * @param key the property key name (e.g. {@code "rowSkin"}, {@code "pressedSkin"})
     */
    private void setSkinProperty(final String key) {
        eb skin = null;
        Object value;
        eb skinObj;
        // A nil value, or one an.bm cannot convert, leaves skin as null, which clears the
        // matching field below.
        if ((value = super.getTable(key)) != LuaNil.nil && (skinObj = an.bm(value)) != null) {
            skin = skinObj;
        }
        // Keys are matched ignoring case here, unlike the identity matching in getTable.
        if (key.equalsIgnoreCase(rowSkinKey)) {
            segmentModel.rowSkin = skin;
            // The row skin also becomes the widget's own skin, as a clone.
            super.widgetSkin = this.getClonedSkin(skin);
            if (adapter != null) {
                adapter.invalidateRowSkins();
            }
        }
        else if (key.equalsIgnoreCase(rowFocusSkinKey)) {
            segmentModel.rowFocusSkin = skin;
            if (adapter != null) {
                adapter.invalidateRowSkins();
                // Selection skins are refreshed only once the alternate row skin field is set.
                if (segmentModel.alternateRowSkin != null) {
                    adapter.invalidateAlternateSkins();
                }
            }
        }
        else if (key.equalsIgnoreCase(pressedSkinKey)) {
            segmentModel.pressedSkin = skin;
            if (adapter != null) {
                adapter.invalidateRowSkins();
                if (segmentModel.alternateRowSkin != null) {
                    adapter.invalidateAlternateSkins();
                }
            }
        }
        else if (key.equalsIgnoreCase(alternateRowSkinKey)) {
             segmentModel.alternateRowSkin = skin;
             if (adapter != null) {
                 adapter.invalidateRowSkins();
                 adapter.invalidateAlternateSkins();
             }
        }
        else if (key.equalsIgnoreCase(sectionHeaderSkinKey)) {
            // The section header skin refreshes nothing here. Other keys resolve a skin and
            // discard it.
            segmentModel.sectionHeaderSkin = skin;
        }
    }

    /**
     * Parses a color string to an int value.
     *
     * @param skinObj the color string, may be {@code null}
     * @return the parsed value, or -1618442104 if the input is {@code null}
     */
    private static int parseColor(String skinObj) {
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
        if (super.amR == KONY_WIDGET_BACKUP) {
            return;
        }
        if (widgetId instanceof String && indexInfo instanceof LuaTable) {
            LuaTable table = (LuaTable) indexInfo;
            int sectionIdx = -1;
            int rowIdx = -1;
            Object sectionValue;
            // Missing or non-numeric sectionIndex or rowIndex values leave -1, and then nothing is
            // reset.
            if ((sectionValue = CommonUtil.i(table.getTable(sectionIndexKey), 1)) != null) {
                sectionIdx = ((Double) sectionValue).intValue();
            }
            Object rowValue;
            if ((rowValue = CommonUtil.i(table.getTable(rowIndexKey), 1)) != null) {
                rowIdx = ((Double) rowValue).intValue();
            }
            SegmentAdapterBase.RowHolder holder;
            Object id;
            if (sectionIdx != -1 && rowIdx != -1 && (holder = getViewHolderAt(sectionIdx, rowIdx)) != null
                    && (id = CommonUtil.i(widgetId, 2)) != null) {
                // The row's own id is tried first, ignoring case. After that, a child with that id
                // is tried.
                if (holder.widget.getTable("id").toString().equalsIgnoreCase((String) id)) {
                    holder.widget.resetSwipeMove();
                    return;
                }
                LuaWidget childWidget;
                if ((childWidget = holder.widget.getChildWidget((String) id)) != null) {
                    childWidget.resetSwipeMove();
                }
            }
        }
    }

    private Function rowClickFunction = new RowClickFunction();
    /**
     * When this is non-null, the update and remove methods edit unfilteredData and searchResults and
     * then rebuild, instead of going through sections.
     */
    private LuaTable filteredData;
    private LuaTable unfilteredData;
    /**
     * Maps "filteredSection filteredRow" to the "section row" position in unfilteredData, both as ints
     * separated by a space.
     */
    private Hashtable flatIndexMap = new Hashtable();
    private LuaTable searchConditions;
    private LuaTable searchConfig;
    /**
     * Holds the {section, row} pairs of matching rows; rebuildSections searches its text form.
     */
    // Entries are {sectionIndex, rowIndex} pairs stored as doubles.
    private LuaTable searchResults = new LuaTable();

    @Override
    public final LuaTable search(LuaTable searchConditions, LuaTable searchConfig) {
        // The inputs are kept, and earlier results are cleared, on every search.
        this.searchConditions = searchConditions;
        this.searchConfig = searchConfig;
        clearSearch();
        // searchResults is one shared instance. A table returned earlier is emptied by the next
        // search.
        searchResults.list.clear();
        // clearSearch put the full data back, so each search snapshots and matches the whole set
        // instead of the filtered rows.
        if (unfilteredData == null) {
            unfilteredData = getDataTable();
            if (unfilteredData == null) {
                return searchResults;
            }
        }
        boolean sectioned;
        if (sectioned = isSectioned(unfilteredData.list, 0)) {
            matchSections(searchConditions.list, unfilteredData.list, searchResults, 0);
        } else {
            matchRows(searchConditions.list, unfilteredData.list, 0.0, 0.0, searchResults);
        }
        rebuildSections();
        return searchResults;
    }

    @Override
    public final void clearSearch() {
        // Data is restored only when filteredData is set. The snapshot is always dropped, so the
        // next search takes a new one.
        if (filteredData != null) {
            filteredData = null;
            setSegmentData(unfilteredData, null);
        }
        unfilteredData = null;
    }

    @Override
    public final LuaTable getSearchResults() {
        return searchResults;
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
        com.solvavo.api.ui.gv rowWidget = null;
        int flatIdx;
        if ((flatIdx = segmentModel.flatIndex(sectionIdx, rowIdx)) == -1) {
            return null;
        }
        // This requires a LinearLayoutManager. Only rows currently on screen have a view holder.
        int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (flatIdx >= firstVisible && flatIdx <= lastVisible) {
            SegmentAdapterBase.RowHolder holder;
            // The holder can still be null inside the visible range, and then null is returned.
            if ((holder = (SegmentAdapterBase.RowHolder) recyclerView.findViewHolderForAdapterPosition(flatIdx)) != null) {
                rowWidget = holder.widget;
            }
            return rowWidget;
        }
        return null;
    }

  /***************************************************************************
   * Method : rebuildSections
   * Description : Builds the filtered segment data from searchResults and sets it.
   ***************************************************************************/
  private void rebuildSections() {
    // unfilteredData must have at least one entry, or elementAt(0) throws. A true result means the
    // first non-empty entry has list items, i.e. section tables holding a header and rows.
    boolean hasData = isSectioned(unfilteredData.list, 0);

    Object updateFlag = CommonUtil
        .bj(searchConfig.getTable("updateSegment"));
    // Only an explicit false skips the rebuild; a null result counts as an update. A non-null
    // value that is not a Boolean makes the cast throw.
    boolean shouldUpdate = updateFlag == null || (Boolean) updateFlag;

    if (shouldUpdate) {
      if (hasData) {
        // Check if headers are hidden in main composite table.
        Object showFlag =
            CommonUtil.bj(searchConfig.getTable("showSectionHeaderFooter"));

        // Same rule: headers are dropped only on an explicit false.
        if (showFlag != null && !((Boolean) showFlag)) {
          // Headers hidden in main composite table, so this filtered table must also not contain
          // headers.
          filteredData = filterRows(searchResults.toString(), false);
        } else {
          filteredData = filterRows(searchResults.toString(), true);
        }
      } else {
        String index = searchResults.toString();
        final int numSections = unfilteredData.size();
        filteredData = new LuaTable(0, 0);
        double i;
        for (i = 0; i < numSections; i++) {
          // Indices for section headers are "0.0, sectionIndex"
          String header = 0.0 + ", " + i;
          if (index.contains("[" + header + "]")) {
            int numRowsSoFar = filteredData.list.size();
            String indicesFlatSeg = 0 + " " + numRowsSoFar;
            String section = 0 + " " + (int) i;
            LuaTable tempSectionData = (LuaTable) unfilteredData.list.elementAt((int) i);
            filteredData.add(tempSectionData);
            flatIndexMap.put(indicesFlatSeg, section);
          }
        }
      }
      if (filteredData != null) {
        this.setSegmentData(filteredData, null);
      }
    }
  }

  private void matchSections(
      Vector condition, Vector data, LuaTable compositeIndexTable, int offset) {
    // iterate over the sections
    final int n = data.size();
    // Section indices are doubles so the stored pair prints as "2.0, 0.0", the form
    // rebuildSections searches for; offset is added to every section index.
    double i;
    for (i = 0; i < n; i++) {
      LuaTable finalSectionTable = (LuaTable) data.elementAt((int) i);
      // Element 1 of each section table is its row table; element 0 is not read.
      // A section of only a header has no rows to match.
      Vector sectionDataTable = finalSectionTable.list.size() > 1 ? ((LuaTable) finalSectionTable.list.elementAt(1)).list : new Vector();
      // iterate over the rows in this section
      matchRows(condition, sectionDataTable, i + offset, 0.0, compositeIndexTable);
    }
  }

  private void matchRows(
      Vector conditionVector,
      Vector rowDataVector,
      double sectionOffset,
      double rowOffset,
      LuaTable compositeIndexTable) {
    // iterate over the rows in this section
    final int len = rowDataVector.size();
    double row;
    for (row = 0; row < len; row++) {
      LuaTable rowTable = (LuaTable) rowDataVector.elementAt((int) row);
      boolean condition = evaluateConditions(conditionVector, rowTable.map);
      if (condition) {
        // Each match is stored as a {section, row} pair of doubles.
        LuaTable match = new LuaTable();
        match.add(sectionOffset);
        match.add(row + rowOffset);
        compositeIndexTable.add(match);
      }
    }
  }

  private LuaTable filterRows(String index, boolean includeHeaders) {
    final int numSections = unfilteredData.size();
    LuaTable flatSegSectionData = new LuaTable(numSections, 0);
    double i;
    for (i = 0; i < numSections; i++) {
      LuaTable sectionTable = (LuaTable) unfilteredData.list.elementAt((int) i);
      Vector rowData = sectionTable.list.size() > 1 ? ((LuaTable) sectionTable.list.elementAt(1)).list : new Vector();
      final int numRows = rowData.size();
      LuaTable flatSegRowData = new LuaTable(0, 0);
      LuaTable tempSectionData = null;
      double j;
      for (j = 0; j < numRows; j++) {
        // i and j are doubles, so this builds text such as "1.0, 3.0", the same form matchRows
        // stores; the match is a test for the whole bracketed entry in the text of searchResults.
        String currentIndex = i + ", " + j;
        if (index.contains("[" + currentIndex + "]")) {
          LuaTable temp = (LuaTable) rowData.elementAt((int) j);
          int indexSeg;// Contains the index of the section for the position mapping.
          int indexRow;// Contains the index of the row for the position mapping.

          // Check if headers are to be included in the filtered composite table.
          if (!includeHeaders) {
            indexSeg = 0;
            // The size is read before the add, so indexRow is the 0-based position the row is
            // about to take.
            indexRow = flatSegSectionData.list.size();
            // Add the row to the composite table.
            flatSegSectionData.add(temp);
          } else {
            // A section gets a header entry only when at least one of its rows matched; sections
            // with no match are left out.
            if (tempSectionData == null) {
              tempSectionData = new LuaTable(2, 0);
              // Element 0 of a section table is its header and element 1 its row table.
              tempSectionData.add(sectionTable.list.elementAt(0));
            }
            indexSeg = flatSegSectionData.list.size();
            indexRow = flatSegRowData.list.size();
            // Add the row to the composite table.
            flatSegRowData.add(temp);
          }

          // Maps a position in the filtered table to the original one, both as "section row". With
          // headers hidden every row goes into one list, so the third match overall, from section
          // 1 row 4, maps "0 2" to "1 4". With headers shown the section part is the count of
          // sections added so far and the row part the position within this section.
          String indicesFlatSeg = indexSeg + " " + indexRow;
          String section = (int) i + " " + (int) j;
          flatIndexMap.put(indicesFlatSeg, section);
        }
      }

      // Check if header should be included in filtered composite table.
      if (includeHeaders && tempSectionData != null) {
        // Set the rows to the row data.
        tempSectionData.add(flatSegRowData);
        // Attach the row data to the composite table.
        flatSegSectionData.add(tempSectionData);
      }
    }

    return flatSegSectionData;
  }

  private static boolean hasArrayItems(LuaTable temp) {
    int size = temp.list.size();
    if (size > 0)
      return true;

    return false;
  }

  private static boolean hasHashItems(LuaTable temp) {
    int size = temp.map.size();
    if (size > 0)
      return true;

    return false;
  }

  private boolean evaluateConditions(Vector filterCondition, Hashtable table) {
    // Stays false for an empty condition vector.
    boolean booleanValue = false;
    int size = filterCondition.size();
    if (size > 1) {
      boolean isLogicalOperator = false;
      boolean isAndOperator = false;
      // Even positions hold operands and odd positions operators, applied strictly left to right
      // with no precedence: [A, 0, B, 1, C] gives (A and B) or C. A trailing operator has no
      // effect.
      for (int i = 0; i < size; i++) {
        if (i % 2 == 0) {
          boolean condition = false;
          Object temp = filterCondition.get(i);
          // An operand that is not a LuaTable, or is empty, counts as false. A table with list
          // entries is a nested group, and that takes precedence over any hash entries it also
          // has.
          if (temp instanceof LuaTable) {
            LuaTable subTable = (LuaTable) temp;
            // There are separate classes for storing array and hash elements in the LuaTable class,
            // therefore, decide what type of LuaTable it is.
            if (hasArrayItems(subTable))
              condition = evaluateConditions(subTable.list, table);
            else if (hasHashItems(subTable))
              condition = matchesSearchOptions(subTable.map, table);
          }

          if (isLogicalOperator) {
            isLogicalOperator = false;
            if (isAndOperator) {
              booleanValue = booleanValue && condition;
            } else {
              booleanValue = booleanValue || condition;
            }
          } else {
            booleanValue = condition;
          }
        } else {
          isLogicalOperator = true;
          Object logicalOperator = filterCondition.get(i);
          // A non-Double operator keeps the previous choice, which starts as "or".
          if (logicalOperator instanceof Double) {
            double d = ((Double) logicalOperator).doubleValue();
            if ((int) d == 0) { // A "0" represents the "and" operator.
              isAndOperator = true;
            } else {
              // Any other number represents the "or" operator.
              isAndOperator = false;
            }
          }
        }
      }
    } else if (size == 1) {
      Object temp = filterCondition.get(0);
      if (temp instanceof LuaTable) {
        LuaTable subTable = (LuaTable) temp;
        if (hasArrayItems(subTable))
          booleanValue = evaluateConditions(subTable.list, table);
        else if (hasHashItems(subTable))
          booleanValue = matchesSearchOptions(subTable.map, table);
      }
    }

    return booleanValue;
  }

  /**
   * Checks if the data indicates a match with the search options specified.
   *
   * @param options search options
   * @param data which is to be matched against the provided search options
   * @return if the data indicates a match with the provided search options
   */
  private boolean matchesSearchOptions(Hashtable options, Hashtable data) {
    LuaTable searchableWidgets = null;
    Object tempTable = options.get("searchableWidgets");
    if (tempTable instanceof LuaTable) {
      searchableWidgets = (LuaTable) tempTable;
    }

    // Defaults: case-sensitive, search type 0 (treated by matchesText as "contains"), and all
    // template widgets when no searchableWidgets list is given.
    boolean caseSensitive = true;
    Object caseValue = CommonUtil.bj(options.get("caseSensitive"));
    if (caseValue != null) {
      // A non-null value must be a Boolean, or the cast throws.
      caseSensitive = (Boolean) caseValue;
    }

    int searchType = 0;
    Object searchTypeObj = options.get("searchType");
    if (searchTypeObj instanceof Double) {
      searchType = ((Double) searchTypeObj).intValue();
    }

    return searchWidgets(
        searchableWidgets, data, options.get("textToSearch"), searchType, caseSensitive);
  }

  /**
   * Checks if any of the searchable widgets can be used to find a match for the provided text
   * searched on.
   *
   * @param searchableWidgets searchable widgets
   * @param data which is to be matched against the provided search options
   * @param textToSearch string or date range which is to be searched
   * @param searchType the way in which a match must be looked for text
   * @param caseSensitive denotes whether the search type is case-sensitive or not
   * @return if the data can be searched successfully within the provided texts
   */
  private boolean searchWidgets(
      LuaTable searchableWidgets,
      Hashtable data,
      Object textToSearch,
      int searchType,
      boolean caseSensitive) {
    boolean found = false;

    // The resolved template is not written back into data here, unlike in resolveRowTemplate.
    Object temp = data.get("template");
    if (temp instanceof String) {
      temp = getOrCreateTemplate(temp);
    }

    // Falls back to the base row template, and a row template equal to it is treated the same.
    // With no searchableWidgets this root must be non-null for collectWidgetIds.
    gv rootWidget = rowTemplate;
    if (temp != LuaNil.nil && temp != null && temp instanceof gv && temp != rowTemplate) {
      rootWidget = (gv) temp;
    }

    Iterator<String> widgets = null;
    if (searchableWidgets == null || searchableWidgets.list.size() <= 0) {
      // if null or empty, then search on all the widgets declared in the template
      LinkedHashSet<String> idSet = new LinkedHashSet<String>();
      collectWidgetIds(rootWidget, idSet);
      widgets = idSet.iterator();
    } else {
      // search only on the given widgets
      widgets = searchableWidgets.list.iterator();
    }

    Hashtable widgetDataMapping = widgetDataMap.map;
    while (widgets.hasNext()) {
      Object widgetId = widgets.next();
      if (!(widgetId instanceof String)) {
        continue;
      }

      // Ids with no string mapping in widgetDataMap, or not found in the root, are skipped.
      Object attribute = widgetDataMapping.get(widgetId);
      if (!(attribute instanceof String)) {
        continue;
      }

      Object widget = findWidgetByPath(rootWidget, (String) widgetId);
      if (widget == null) {
        continue;
      }

      if (textToSearch instanceof String) {
        found =
            matchTextWidget(
                (LuaWidget) widget, data, attribute, (String) textToSearch, searchType,
                caseSensitive);
      } else if (textToSearch instanceof LuaTable) {
        found = matchDateWidget(
            (LuaWidget) widget, data, attribute, (LuaTable) textToSearch, searchType);
      }

      // Stops at the first widget that matches. A textToSearch that is neither a String nor a
      // LuaTable never matches.
      if (found) {
        break;
      }
    }

    return found;
  }

  /**
   * Collects the ids of the widgets from the specified widget.
   *
   * @param root the root widget
   * @param idSet the set of ids
   */
  private void collectWidgetIds(gv root, LinkedHashSet<String> idSet) {
    // Depth-first: a nested container's ids come before its own id and the root id is added last;
    // the LinkedHashSet keeps that order and drops repeated ids.
    ArrayList widgetArr = root.aaB;
    final int size = widgetArr.size();
    for (int i = 0; i < size; i++) {
      LuaWidget lw = (LuaWidget) widgetArr.get(i);
      if (lw instanceof gv) {
        collectWidgetIds((gv) lw, idSet);
      }
      // Runs on every child before its id is read, but not on the root.
      lw.setSegUIWidgetType();
      final String widgetId = ((LuaTable) lw).getTable(ATTR_WIDGET_ID).toString();
      // collect all the ids of the widgets which are children of root widget
      idSet.add(widgetId);
    }
    // add the widget id of the root widget itself
    idSet.add(((LuaTable) root).getTable(ATTR_WIDGET_ID).toString());
  }

  /**
   * Denotes whether the search-type specified is for date-ranges or something else.
   *
   * @param searchType denotes the search type
   * @return Whether the search type specified is for date ranges or not
   */
  private static boolean isDateSearchType(int searchType) {
    boolean dateSearchType = false;

    // numeric comparison search types
    switch (searchType) {
      // 6 to 11 are the numeric comparisons.
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        dateSearchType = true;
        break;
    }

    return dateSearchType;
  }

  /**
   * Checks whether the text present in the text based widget matches the provided text.
   *
   * @param widget text based widget
   * @param data contains the other details of the widget
   * @param propertyOfInterest checking for the captured text of interest
   * @param textToSearch the text to be found within the text widget
   * @param searchType defines the type of search to be conducted
   * @param caseSensitive is the search case sensitive or not
   * @return if the text present constitutes a match or not
   */
  private boolean matchTextWidget(
      LuaWidget widget,
      Hashtable data,
      Object propertyOfInterest,
      String textToSearch,
      int searchType,
      boolean caseSensitive) {
    // Only Label, Button, TextBox2 and TextArea2 take part in text search.
    boolean textInput = isTextInput(widget);
    if (!textInput) {
      return false;
    }

    boolean found = false;

    String textToConsider = null;
    // The value is either the string itself or, for a table, its entry under the widget's default
    // property.
    Object tempObj = data.get(propertyOfInterest);
    if (tempObj instanceof String) {
      textToConsider = (String) tempObj;
    } else if (tempObj instanceof LuaTable) {
      LuaTable dataAsTable = (LuaTable) tempObj;
      tempObj = dataAsTable.getTable(widget.getWidgetDefaultProperty());
      if (tempObj instanceof String) {
        textToConsider = (String) tempObj;
      }
    }
    if (textToConsider != null) {
      if (caseSensitive) {
        found = matchesText(textToSearch, textToConsider, searchType);
      } else {
        // Both sides are lowercased with the default locale.
        found =
            matchesText(textToSearch.toLowerCase(), textToConsider.toLowerCase(), searchType);
      }
    }

    return found;
  }

  /**
   * Checks whether the date-range present in the calendar widget matches the provided date range.
   *
   * @param widget calendar widget
   * @param data contains the other details of the widget
   * @param propertyOfInterest checking for captured date range
   * @param dateRangeToConsider the date range to be found within the calendar widget
   * @param searchType defines the type of search to be conducted
   * @return if the date range constitutes a match or not
   */
  private boolean matchDateWidget(
      LuaWidget widget,
      Hashtable data,
      Object propertyOfInterest,
      LuaTable dateRangeToConsider,
      int searchType) {
    if (dateRangeToConsider.size() == 0) {
      // Empty date is treated as not having specified any date
      return false;
    } else if (!isDateSearchType(searchType)) {
      // Date based search is the only other relevant search type
      return false;
    }

    boolean found = false;
    // intern() makes the == comparison with the literal act as a string equality check.
    if (widget != null && widget.getType().intern() == "Calendar") {
      Object temp;
      gd cal = (gd) widget;
      // A null result for the searched range ends the check with no match.
      int[] dateInfoToConsider = cal.J(dateRangeToConsider);
      if (dateInfoToConsider != null) {
        temp = data.get(propertyOfInterest);
        if (temp instanceof LuaTable) {
          int[] dateInfo = null;
          LuaTable dataAsTable = (LuaTable) temp;
          dateInfo = cal.J(dataAsTable);
          if (dateInfo == null) {// no direct result retrieved, try with default value
            temp = dataAsTable.getTable(widget.getWidgetDefaultProperty());
            if (temp instanceof LuaTable) {
              dateInfo = cal.J((LuaTable) temp);
            }
          }
          if (dateInfo != null) {
            Calendar calendar = Calendar.getInstance();

            // Calendar.set(year, month, day) keeps the current time of day, so both millisecond
            // values share it and differ only by date; the arrays hold day, month and year at
            // indices 0, 1 and 2.
            calendar.set(dateInfo[2], dateInfo[1], dateInfo[0]);
            long timeInMillisInner = calendar.getTimeInMillis();

            calendar.set(dateInfoToConsider[2], dateInfoToConsider[1], dateInfoToConsider[0]);
            long timeInMillisInput = calendar.getTimeInMillis();

            // convert the dates to strings
            String innerToCompare = "" + timeInMillisInput;
            // innerToCompare holds the searched date and inputToCompare the row's date, and
            // matchesText receives them in that order, so the row's date is tested against the
            // searched one: with type 6 a row dated after the searched date matches.
            String inputToCompare = "" + timeInMillisInner;

            // perform a String-based match
            found = matchesText(innerToCompare, inputToCompare, searchType);
          }
        }
      }
    }
    return found;
  }

  /**
   * Denotes whether the widget can be considered for a text based search or not.
   *
   * @param widget widget which is being considered
   * @return boolean denoting whether the supplied widget can be considered for text based search or
   *     not
   */
  private static boolean isTextInput(LuaWidget widget) {
    boolean isTextInput = false;
    if (widget != null) {
      String widgetType = widget.getType().intern();
      if (widgetType == "Label") {
        isTextInput = true;
      } else if (widgetType == "Button") {
        isTextInput = true;
      } else if (widgetType == "TextBox2") {
        isTextInput = true;
      } else if (widgetType == "TextArea2") {
        isTextInput = true;
      }
    }
    return isTextInput;
  }

  /**
   * Performs a matching algorithm on two texts provided.
   *
   * @param textToSearch the text with which to compare
   * @param textToConsider the text with which to check the above text is similar or not
   * @param searchType the way in which a match must be looked for text
   * @return whether the texts match for the given search type
   */
  private static boolean matchesText(String textToSearch, String textToConsider, int searchType) {
    switch (searchType) {
      case 1: // begins with
        {
          return textToConsider.startsWith(textToSearch);
        }
      case 2: // ends with
        {
          return textToConsider.endsWith(textToSearch);
        }
      case 3: // does not contain
        {
          return !textToConsider.contains(textToSearch);
        }
      case 4: // does not begin with
        {
          return !textToConsider.startsWith(textToSearch);
        }
      case 5: // does not end with
        {
          return !textToConsider.endsWith(textToSearch);
        }
      case 6: // greater than
        {
          // When either check fails, break leads to the "contains" test below. Values are compared
          // as doubles, so type 10 needs exact equality.
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) > Double.parseDouble(textToSearch);
        }
      case 7: // greater than or equal
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) >= Double.parseDouble(textToSearch);
        }
      case 8: // less than
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) < Double.parseDouble(textToSearch);
        }
      case 9: // less than or equal
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) <= Double.parseDouble(textToSearch);
        }
      case 10: // equal
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) == Double.parseDouble(textToSearch);
        }
      case 11: // not equal
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) != Double.parseDouble(textToSearch);
        }
    }
    // Defaults to "contains" for all other search type values and non-numeric texts.
    return textToConsider.contains(textToSearch);
  }

  /*************************************************************************
   * Method : setRowTemplate
   * Parameters : row template to be set
   * Description : Base Row Template
   *************************************************************************/
  private void setRowTemplate(gv newTemplate, gv templ) {

    this.rowTemplate = newTemplate;
    // 101 marks row templates and 100 section templates, the same values resolveRowTemplate and
    // resolveSectionTemplate apply.
    this.rowTemplate.dB(101);

    // The previous template goes to b before the new one goes to c.
    if (templ != null) {
      KonyMain.au().b(this, templ);
    }

    KonyMain.au().c(this, newTemplate);
  }

  /*************************************************************************
   * Method : resolveRowTemplate
   * Parameters : Hashtable of row data
   * Description : Returns the template of the row, or the base row template
   *************************************************************************/
  private gv resolveRowTemplate(Hashtable rowData) {
    gv resultWidget = null;
    Object temp = rowData.get("template");
    if (temp instanceof String) {
      temp = getOrCreateTemplate(temp);
      // update the hashtable so its not resolved next time.
      rowData.put("template", temp);
    }

    // Only a template different from the base row template is tracked and tagged; anything else,
    // including nil, falls back to rowTemplate.
    if (temp != LuaNil.nil && temp != null && temp instanceof gv && temp != rowTemplate) {
      if (attachedWidgets == null) {
        attachedWidgets = new ArrayList();
      }

      resultWidget = (gv) temp;
      // attachedWidgets is a list, so a template resolved for several rows is added once per call.
      attachedWidgets.add(resultWidget);
      resultWidget.dB(101);

      collectTemplateIds(resultWidget);
    } else {
      resultWidget = this.rowTemplate;
    }

    if (resultWidget != null) {
      if (this.attributeVisibility != null) // if search is to be performed
      applySearchVisibility(resultWidget, rowData);
      // Every returned template, base or custom, gets the same templateTouchResetter.
      resultWidget.aaM = this.templateTouchResetter;
    }

    return resultWidget;
  }

  /*************************************************************************
   * Method : setSectionTemplate
   * Parameters : section template to be set
   * Description : Section Template
   *************************************************************************/
  private void setSectionTemplate(gv newTemplate, gv templ) {

    this.sectionTemplate = newTemplate;
    this.sectionTemplate.dB(100);

    if (templ != null) {
      KonyMain.au().b(this, templ);
    }

    KonyMain.au().c(this, newTemplate);
  }

  /*************************************************************************
   * Method : resolveSectionTemplate
   * Parameters : Hashtable of section data
   * Description : Returns the template of the section, or the section template
   *************************************************************************/
  private gv resolveSectionTemplate(Hashtable sectionData) {
    gv resultWidget = null;
    Object temp = sectionData.get("template");
    if (temp instanceof String) {
      temp = getOrCreateTemplate(temp);
      // update the hashtable so its not resolved next time.
      sectionData.put("template", temp);
    }

    if (temp != LuaNil.nil && temp != null && temp instanceof gv && temp != sectionTemplate) {
      if (attachedWidgets == null) {
        attachedWidgets = new ArrayList();
      }
      resultWidget = (gv) temp;

      attachedWidgets.add(resultWidget);
      resultWidget.dB(100);

      collectTemplateIds(resultWidget);
    } else {
      resultWidget = this.sectionTemplate;
    }

    if (resultWidget != null) {
      final boolean isSearch = (this.attributeVisibility != null);
      if (isSearch) // if search is to be performed
      applySearchVisibility(resultWidget, sectionData);
      resultWidget.aaM = this.templateTouchResetter;
    }

    return resultWidget;
  }

  /*************************************************************************
   * Method : loadSelectionBehaviorConfig
   * Parameters : LuaTable of properties.
   * Description : Loads the image identifier and the selected and unselected state images,
   * then clears these properties.
   *************************************************************************/
  private void loadSelectionBehaviorConfig(LuaTable table) {
    Object selectedImage, unselectedImage;
    if (table != null && table.hashSize() > 0) {
      // The values are cast to String, so a non-string value throws.
      Object imageId = table.getTable(imageIdentifierKey);
      if (imageId != LuaNil.nil) {
        imageIdentifier = (String) imageId;
      }
      selectedImage = table.getTable(selectedStateImageKey);
      if (selectedImage != LuaNil.nil) {
        // The selected-state image goes to selectedStateImage and the unselected one to unselectedStateImage.
        this.selectedStateImage = (String) selectedImage;
      }
      unselectedImage = table.getTable(unselectedStateImageKey);
      if (unselectedImage != LuaNil.nil) {
        this.unselectedStateImage = (String) unselectedImage;
      }
    }

    // These are cleared even when table is null or empty, so the properties are read once and then
    // removed.
    super.setTable(imageIdentifierKey, null); // Clearing the required property.
    super.setTable(selectedStateImageKey, null); // Clearing the required property.
    super.setTable(unselectedStateImageKey, null); // Clearing the required property.
  }

  /*************************************************************************
   * Method : collectBaseTemplateIds
   * Description : Passes the row and section templates to collectTemplateIds
   *************************************************************************/
  private void collectBaseTemplateIds() {
    // row Template
    if (this.rowTemplate != null) {
      collectTemplateIds(this.rowTemplate);
    }
    // section Template
    if (this.sectionTemplate != null) {
      collectTemplateIds(this.sectionTemplate);
    }
  }

  private void collectTemplateIds(gv template) {
    ak.b(template, templateWidgetIds);
  }
  /*************************************************************************
   * Method : applySearchVisibility
   * Parameters :hashTable having different template info
   * Description : Computation logic for different widget attributes present in template
   * Steps
   *     LOOP pending ids
   *     Get widget
   *     Get widgetType
   *     Get dataSource from widgetDataMap using id
   *     Get dataSource from hashTable
   *     IF DataSource is LuaTable
   *    Iterate the keys of the LuaTable, add all keys to attribute
   *     ELSE
   *    add visible and the default property
   *     END LOOP
   *************************************************************************/
  private void applySearchVisibility(gv rowTemplate, Hashtable hashTable) {
    if (this.attributeVisibility == null) { // search is not to be performed, return.
      return;
    }

    final Hashtable widgetDataMap = this.widgetDataMap.map;
    // Monitors are reentrant, so the recursive call below can take lock again.
    synchronized (lock) {
      // templateWidgetIds is not cleared here, so ids from every template collected so far are processed
      // on each call.
      if (!templateWidgetIds.isEmpty()) {
        for (String id : templateWidgetIds) {
          final Object widget = findWidgetByPath(rowTemplate, id);
          if (widget != null && widget != LuaNil.nil) {
            final Object dataId = widgetDataMap.get(id);
            final Object dataSource;
            LuaWidget.c widgetType = ((LuaWidget) widget).getSegUIWidgetType();
            if (dataId != null) {
              dataSource = hashTable.get(dataId);
            } else {
              dataSource = null;
            }
            // A table data source records every key it holds; otherwise visibility is recorded,
            // plus the default property except for BOX, FLEX and LINE.
            if (dataSource instanceof LuaTable) {
              LuaTable dataSourceTable = (LuaTable) dataSource;
              for (Enumeration<String> keys = dataSourceTable.map.keys();
                  keys.hasMoreElements(); ) {
                addWidgetAttribute(widgetType, keys.nextElement().intern());
              }
            } else {
              addWidgetAttribute(widgetType, ATTR_WIDGET_VISIBLE);
              if (widgetType != LuaWidget.c.BOX
                  && widgetType != LuaWidget.c.FLEX
                  && widgetType != LuaWidget.c.LINE) {
                addWidgetAttribute(widgetType, ((LuaWidget) widget).getWidgetDefaultProperty());
              }
            }
          }
        }
      } else {
        // When no ids are pending, the base templates' ids are collected and the pass runs once
        // more; if there are still none, nothing is recorded.
        collectBaseTemplateIds();
        if (!templateWidgetIds.isEmpty()) {
          applySearchVisibility(rowTemplate, hashTable);
        }
      }
    }
  }

  /*************************************************************************
   * Method : addWidgetAttribute
   * Parameters :WidgetType, Widget Attribute name.
   * Description : Keep the attribute in hash corresponding to WidgetType.
   *************************************************************************/
  private void addWidgetAttribute(LuaWidget.c widgetType, String attribute) {
    // "controller" is never recorded.
    if (attribute.equals("controller")) {
      return;
    }
    if (attributeVisibility == null) {
      return;
    }
    HashSet<String> cachedAttributes = attributeVisibility.get(widgetType);
    if (cachedAttributes == null) {
      cachedAttributes = new HashSet<String>();
    }
    if (attribute.equals(ATTR_WIDGET_VISIBLE)) {
      // visible is a property of OS.
      // here visibility refers to widget attribute, so change it to
      // isVisible
      cachedAttributes.add(ATTR_WIDGET_ISVISIBLE);
    } else {
      cachedAttributes.add(attribute);
    }

    // put runs every time, which stores a newly created set; an existing set is put back as the
    // same object.
    attributeVisibility.put(widgetType, cachedAttributes);
  }

  /**
   * Returns true if, from index i on, the first table that is not empty has list entries; false if
   * it has only hash entries or all tables are empty.
   */
  private boolean isSectioned(Vector vec, int i) {
    LuaTable table = (LuaTable) vec.elementAt(i);
    if (table.list.size() > 0) {
      return true;
    } else if (table.map.size() > 0) {
      return false;
    }
    // The recursion goes one level deeper for each empty table skipped.
    i++;
    if (i < vec.size() && isSectioned(vec, i)) {
      return true;
    }
    return false;
  }

  /**
   * Detaches the sticky header and clears the section provider.
   */
  private void detachStickyHeaders() {
    recyclerView.disableStickyHeaders();
    // sectionProvider is cleared together with the view's provider.
    recyclerView.setSectionProvider(null);
    this.sectionProvider = null;
  }

  /**
   * Installs the view provider and attaches the sticky header.
   */
  private void attachStickyHeaders() {
    installViewProvider();

    recyclerView.enableStickyHeaders();
  }

  /*************************************************************************
   * Method : markNestedRows
   * Description : Sets the jt.agQ property to true on every nested jt widget of the container.
   *************************************************************************/
  private void markNestedRows(LuaWidget controller) {
    if (controller instanceof gv) {
      ArrayList<LuaWidget> children = ((gv) controller).aaB;
      final int numChildren = children.size();
      for (int i = 0; i < numChildren; i++) {
        LuaWidget nestedController = children.get(i);
        // A child that is both jt and gv is marked and also searched.
        if (nestedController instanceof jt) {
          ((LuaTable) nestedController).setTable(jt.agQ, Boolean.TRUE);
        }
        if (nestedController instanceof gv) {
          markNestedRows(nestedController);
        }
      }
    }
  }

    private void installViewProvider() {
        if (this.sectionProvider == null) {
            this.sectionProvider = new SegRecyclerView.SectionProvider() {
                @Override
                public final View getHeaderView(int i) {
                    View itemView = null;
                    // A section position outside the model's range yields no view.
                    if (i < 0 || i > RecyclerSegmentWidget.this.segmentModel.countSectionItems() - 1) {
                        return itemView;
                    }
                    int sectionIdx = RecyclerSegmentWidget.this.segmentModel.sectionStartIndex(i);
                    // Header rows come before the sections in the flat list, so the section start
                    // is shifted by their count. Example: with 2 header rows, a section starting
                    // at 5 is item 7.
                    int position = RecyclerSegmentWidget.this.headerRows != null
                            ? sectionIdx + RecyclerSegmentWidget.this.headerRows.size() : sectionIdx;

                    RowItem item = RecyclerSegmentWidget.this.segmentModel.getItem(position);
                    // An unbound item yields null. Title-string sections have no widget and get a
                    // freshly created view. Only template headers carry LuaTable data, which the
                    // cast below relies on.
                    if (item.isSectionHeader) {
                        if (item.widget == null) {
                            itemView = RecyclerSegmentWidget.this.createItemView(item);
                        } else {
                            LuaWidget widget = (com.solvavo.api.ui.gv) item.widget.f(RecyclerSegmentWidget.this);
                            ((LuaTable) widget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.accessibility);
                            RecyclerSegmentWidget.this.markNestedRows(widget);
                            RecyclerSegmentWidget.this.bindItem(null, ((LuaTable) item.data).map, (com.solvavo.api.ui.gv) widget);
                            itemView = widget.getWidget();
                            if (itemView instanceof SegLayoutWidget) {
                                ((SegLayoutWidget) itemView).setPinnedHeader(true);
                                if (!RecyclerSegmentWidget.this.segmentModel.wrapContent) {
                                    ((SegLayoutWidget) itemView).setParentHeight(RecyclerSegmentWidget.this.recyclerView.getMeasuredHeight());
                                }
                            }
                            eb skin = RecyclerSegmentWidget.this.getSectionSkin((LuaTable) item.data);
                            if (skin == null) {
                                if (RecyclerSegmentWidget.this.segmentModel.sectionHeaderSkin != null) {
                                    Drawable bg = RecyclerSegmentWidget.this.segmentModel.sectionHeaderSkin.bw(true);
                                    k gradient = (bg instanceof k) ? (k) bg : null;
                                    itemView.setBackgroundDrawable(gradient);
                                } else {
                                    k defaultGradient = new k(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0.0f, 1.0f});
                                    itemView.setBackgroundDrawable(defaultGradient);
                                }
                            } else {
                                itemView.setBackgroundDrawable(skin.nF());
                            }
                        }
                    }
                    if (itemView != null) {
                        // The tag applies the same header-row offset as position, but to i.
                        itemView.setTag(new Integer(RecyclerSegmentWidget.this.headerRows != null
                                ? i + RecyclerSegmentWidget.this.headerRows.size() : i));
                    }
                    return itemView;
                }

                @Override
                public final int getSectionIndex(int i) {
                    return RecyclerSegmentWidget.this.segmentModel.sectionStartIndex(i);
                }

            };
        }
        this.recyclerView.setSectionProvider(this.sectionProvider);
    }

    private void addHeaderRow() {
        View refreshView = this.recyclerView.getHeaderView();
        if (refreshView != null) {
            RowItem refreshItem = new RowItem();
            int keyIdx = registerItemKey(refreshView, refreshItem);
            refreshItem.isHeader = true;
            refreshItem.data = null;
            refreshItem.type = keyIdx;
            if (this.headerRows == null) {
                this.headerRows = new Vector<>();
            }
            // The refresh row always goes in front of any existing header rows.
            this.headerRows.add(0, refreshItem);
            if (this.segmentModel != null) {
                this.segmentModel.setHeaderItems(this.headerRows);
            }
            this.recyclerView.initHeader();
        }
    }

    private void addFooterRow() {
        View loadView = this.recyclerView.getFooterView();
        if (loadView != null) {
            RowItem loadItem = new RowItem();
            int loadKeyIdx = registerItemKey(loadView, loadItem);
            loadItem.isFooter = true;
            loadItem.data = null;
            loadItem.type = loadKeyIdx;
            if (this.footerRows == null) {
                this.footerRows = new Vector<>();
            }
            // The load row always goes after any existing footer rows.
            this.footerRows.add(this.footerRows.size(), loadItem);
            if (this.segmentModel != null) {
                this.segmentModel.setFooterItems(this.footerRows);
            }
            this.recyclerView.initFooter();
        }
    }

    private void insertSections(Vector vector, int index, LuaTable animation) {
        int insertedCount = 0;
        Object obj;
        int itemCount = vector.size();
        this.sections.ensureCapacity(itemCount);
        int flatIndex = this.headerRows != null ? this.headerRows.size() : 0;
        int sectionCount = this.sections.size();
        if (sectionCount > 0) {
            // An index of -1, or one past the last section, appends after the last section.
            // Example: with 3 sections and index 1, previousSection is 0, the new sections start
            // at 1, and their flat position is one past the last row of section 0.
            int previousSection = (index == -1 || index >= sectionCount) ? sectionCount - 1 : index - 1;
            index = previousSection + 1;
            if (previousSection >= 0) {
                SectionData previous = this.sections.get(previousSection);
                int lastRow = previous.rows != null ? previous.rows.size() - 1 : -1;
                flatIndex = this.segmentModel.flatIndex(previousSection, lastRow);
                flatIndex++;
            }
        } else {
            index = sectionCount;
        }
        if (flatIndex < 0) {
            flatIndex = 0;
        }

        for (int i = 0; i < itemCount; i++) {
            LuaTable sectionTable = (LuaTable) vector.elementAt(i);
            if (sectionTable.list.size() != 0) {
                // element 0 is the section header (title string or template table), element 1 the rows
                obj = sectionTable.list.get(0);
                SectionData sectionData;
                if (obj instanceof String ||
                        (obj instanceof LuaTable && ((LuaTable) obj).map.size() > 0)) {
                    int keyIndex = 0;
                    Object sectionDataObj = obj;
                    LuaTable sectionAccessConfig = null;
                    RowItem sectionItem = new RowItem();
                    if (obj instanceof String) {
                        keyIndex = registerItemKey("title", sectionItem);
                        // The optional third element, an accessibility config, is read only for
                        // title-string headers. Template headers take their config from the
                        // template table or widget.
                        if (sectionTable.list.size() > 2) {
                            Object accessConfig = sectionTable.list.get(2);
                            if (accessConfig instanceof LuaTable) {
                                sectionAccessConfig = (LuaTable) accessConfig;
                            }
                        }
                        // insertedCount counts the flat items inserted, one per section header row plus each
                        // appended row, and becomes the count passed to notifyItemRangeInserted. A
                        // header table with an empty map adds no header row and no count.
                        insertedCount++;
                    } else if (obj instanceof LuaTable && ((LuaTable) obj).map.size() > 0) {
                        Hashtable templateTable = ((LuaTable) obj).map;
                        com.solvavo.api.ui.gv sectionTemplateWidget = resolveSectionTemplate(templateTable);
                        if (sectionTemplateWidget instanceof TemplateWidget) {
                            Boolean[] states = ak.s(sectionTemplateWidget);
                            sectionItem.hasLeadingSwipe = states[0];
                            sectionItem.hasTrailingSwipe = states[1];
                        }
                        sectionAccessConfig = getAccessibilityConfig(templateTable, sectionTemplateWidget);
                        keyIndex = registerItemKey(sectionTemplateWidget, sectionItem);
                        sectionItem.widget = sectionTemplateWidget;
                        insertedCount++;
                    }
                    sectionItem.isSectionHeader = true;
                    sectionItem.data = sectionDataObj;
                    sectionItem.type = keyIndex;
                    RowMetaInfo sectionMetaInfo = null;
                    if (sectionDataObj instanceof LuaTable) {
                        LuaTable sectionDataTable = (LuaTable) sectionDataObj;
                        Object metaObj = sectionDataTable.getTable("metainfo");
                        if (metaObj == LuaNil.nil) {
                            metaObj = sectionDataTable.getTable("metaInfo");
                        }
                        // Both spellings, metainfo and metaInfo, are accepted, lowercase first. A
                        // present value that is not a table is an error. Without it, the skin
                        // comes from the section's template. Title-string sections get no meta
                        // info at all.
                        if (metaObj != LuaNil.nil && metaObj != null) {
                            if (!(metaObj instanceof LuaTable)) {
                                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                            }
                            sectionMetaInfo = new RowMetaInfo();
                            LuaTable metaTable = (LuaTable) metaObj;
                            Object skinValue = metaTable.getTable("skin");
                            if (skinValue != LuaNil.nil) {
                                sectionMetaInfo.skin = an.bm(skinValue);
                            } else {
                                sectionMetaInfo.skin = getSectionSkin(metaTable);
                            }
                        } else {
                            eb sectionSkin = getSectionSkin(sectionDataTable);
                            sectionMetaInfo = new RowMetaInfo();
                            sectionMetaInfo.skin = sectionSkin;
                        }
                    }
                    sectionItem.metaInfo = sectionMetaInfo;
                    sectionItem.accessibility = sectionAccessConfig;
                    setRowAnimation(sectionItem, animation);
                    sectionData = new SectionData(sectionItem);
                } else {
                    sectionData = new SectionData();
                }
                Object rowsObj = sectionTable.list.size() > 1 ? sectionTable.list.get(1) : null;
                if (rowsObj != null) {
                    Vector rowsVector = ((LuaTable) rowsObj).list;
                    insertedCount += appendRows(rowsVector, sectionData, animation);
                }
                this.sections.add(index, sectionData);
                index++;
            }
        }

        // The adapter is told about changes only in the KONY_WIDGET_RESTORE state. In any other
        // state the model changes alone.
        if (this.amR == KONY_WIDGET_RESTORE) {
            if (this.dockSectionHeaders) {
                detachStickyHeaders();
                attachStickyHeaders();
            }
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // When the first item is fully visible, position 0 is re-pinned at the top, offset by
            // the divider size, before the insertion is announced.
            if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                manager.scrollToPositionWithOffset(0, dividerDecoration.getDividerSize());
            }
            try {
                // RecyclerView throws IllegalStateException when notified during layout or
                // scrolling. It is logged here, and the model change stands.
                this.adapter.notifyItemRangeInserted(flatIndex, insertedCount);
            } catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    private int appendRows(Vector vector, SectionData sectionData, LuaTable animation) {
        int newItems = 0;
        int itemCount = vector.size();
        Vector rows = sectionData.rows;
        // The section's row vector is created on first use.
        if (rows == null) {
            rows = new Vector(itemCount);
            sectionData.rows = rows;
        }

        for (int i = 0; i < itemCount; i++) {
            LuaTable table = (LuaTable) vector.elementAt(i);
            // Rows with an empty map are skipped and not counted.
            if (table.map.size() != 0) {
                RowItem rowItem = new RowItem();
                Hashtable templateTable = table.map;
                com.solvavo.api.ui.gv rowWidget = resolveRowTemplate(templateTable);
                LuaTable accessConfig = null;
                if (rowWidget != null) {
                    accessConfig = getAccessibilityConfig(templateTable, rowWidget);
                }
                rowItem.type = this.registerItemKey(rowWidget, rowItem);
                rowItem.widget = rowWidget;
                if (rowWidget instanceof TemplateWidget) {
                    Boolean[] states = ak.s(rowWidget);
                    rowItem.hasLeadingSwipe = states[0];
                    rowItem.hasTrailingSwipe = states[1];
                }
                rowItem.data = table;
                rowItem.accessibility = accessConfig;
                rowItem.metaInfo = buildRowMetaInfo(table);
                setRowAnimation(rowItem, animation);
                rows.add(new RowWrapper(rowItem));
                newItems++;
            }
        }
        return newItems;
    }

    private int registerItemKey(Object obj, RowItem rowItem) {
        // Keys are matched with equals, so rows that share a template widget share one key index.
        // Only the first RowItem for a key goes into itemMap. A null widget is registered like any
        // other key. Before segmentModel exists, keys are recorded without a map entry.
        int index = this.itemKeys.indexOf(obj);
        if (index == -1) {
            this.itemKeys.add(obj);
            index = this.itemKeys.size() - 1;
            if (this.segmentModel != null) {
                this.segmentModel.itemMap.put(index, rowItem);
            }
        }
        return index;
    }

    private static LuaTable getAccessibilityConfig(Hashtable hashtable, com.solvavo.api.ui.gv widget) {
        if (widget == null) {
            return null;
        }
        // A row's own accessibility config takes precedence over its template's. With no widget,
        // no config is returned even if the row has one.
        Object config = hashtable.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (config != null && config instanceof LuaTable) {
            return (LuaTable) config;
        }
        Object widgetConfig = ((LuaTable) widget).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (widgetConfig != LuaNil.nil && widgetConfig instanceof LuaTable) {
            return (LuaTable) widgetConfig;
        }
        return null;
    }

    private void appendRows(Vector vector, LuaTable animation) {
        int flatIndex;
        int itemCount;
        if (this.segmentModel.hasSectionHeaders) {
            // With section headers, each element is a whole section, appended after the last one.
            insertSections(vector, -1, animation);
        } else {
            int sectionCount = this.sections.size();
            flatIndex = this.headerRows != null ? this.headerRows.size() : 0;
            SectionData sectionData;
            // Without section headers, all rows go to the last section, or to a new one when there
            // are none yet.
            if (sectionCount == 0) {
                sectionData = new SectionData();
                this.sections.add(sectionData);
            } else {
                int lastSectionWithRowsIndex = sectionCount - 1;
                sectionData = this.sections.get(lastSectionWithRowsIndex);
                // The model's flat index counts the header rows already. An empty section gives -1,
                // and the rows then go right after the header rows.
                flatIndex = Math.max(flatIndex, this.segmentModel.flatIndex(lastSectionWithRowsIndex, sectionData.rows.size() - 1) + 1);
            }
            itemCount = 0 + appendRows(vector, sectionData, animation);

            if (super.amR == KONY_WIDGET_RESTORE) {
                if (this.dockSectionHeaders) {
                    detachStickyHeaders();
                }
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                    manager.scrollToPositionWithOffset(0, dividerDecoration.getDividerSize());
                }
                try {
                    // Inserted rows start one past the previous last row.
                    this.adapter.notifyItemRangeInserted(flatIndex, itemCount);
                } catch (IllegalStateException e) {
                    KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                }
            }
        }
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            CommonUtil.b((LuaWidget) this, this.attachedWidgets);
        }
    }

    private void detachWidgetsFrom(int i) {
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            ArrayList attachedWidgets = this.attachedWidgets;
            // The tail from i is copied, so the call gets a list that is independent of
            // attachedWidgets. A subList view would become invalid if attachedWidgets changed
            // structurally.
            CommonUtil.b((LuaWidget) this, new ArrayList(attachedWidgets.subList(i, attachedWidgets.size())));
        }
    }

    private eb getFallbackSkin(LuaTable rowTable) {
        com.solvavo.api.ui.gv template;
        Object templateObj = rowTable.map.get("template");
        if (templateObj != null) {
            template = (com.solvavo.api.ui.gv) templateObj;
        } else {
            template = this.rowTemplate;
        }
        if (template == null) {
            return null;
        }
        Object skinValue = template.getTable(ATTR_WIDGET_SKIN);
        if (skinValue != LuaNil.nil) {
            return an.bm(skinValue);
        }
        return null;
    }

    /**
     * This is the same lookup as getFallbackSkin, except the default is sectionTemplate rather
     * than rowTemplate. A "template" entry on the row overrides both and must be a template
     * widget.
     */
    protected final eb getSectionSkin(LuaTable rowTable) {
        com.solvavo.api.ui.gv template;
        Object templateObj = rowTable.map.get("template");
        if (templateObj != null) {
            template = (com.solvavo.api.ui.gv) templateObj;
        } else {
            template = this.sectionTemplate;
        }
        if (template == null) {
            return null;
        }
        Object skinValue = template.getTable(ATTR_WIDGET_SKIN);
        if (skinValue != LuaNil.nil) {
            return an.bm(skinValue);
        }
        return null;
    }

    private RowMetaInfo buildRowMetaInfo(LuaTable rowTable) {
        RowMetaInfo rowMetaInfo;
        Object metaObj = rowTable.getTable("metainfo");
        if (metaObj == LuaNil.nil) {
            metaObj = rowTable.getTable("metaInfo");
        }
        if (metaObj == LuaNil.nil) {
            eb fallbackSkin = getFallbackSkin(rowTable);
            rowMetaInfo = new RowMetaInfo();
            rowMetaInfo.clickable = true;
            rowMetaInfo.skin = fallbackSkin;
            // selectedStateImage and unselectedStateImage are cast to String, so they must hold strings when set.
            rowMetaInfo.selectedImage = this.selectedStateImage != null ? (String) this.selectedStateImage : null;
            rowMetaInfo.unselectedImage = this.unselectedStateImage != null ? (String) this.unselectedStateImage : null;
        } else if (metaObj instanceof LuaTable) {
            LuaTable metaTable = (LuaTable) metaObj;
            // A metainfo table with no hash part is taken to wrap the real table at array index 1.
            if (metaTable.hashSize() == 0) {
                metaTable = (LuaTable) metaTable.getTable(1.0d);
            }
            rowMetaInfo = new RowMetaInfo();
            rowMetaInfo.clickable = true;
            Object clickableValue = metaTable.getTable("clickable");
            // clickable defaults to true. A string counts as true only if it equals "true" in any
            // case. Any other value must be a Boolean.
            if (clickableValue != LuaNil.nil) {
                if (clickableValue instanceof String) {
                    rowMetaInfo.clickable = ((String) clickableValue).equalsIgnoreCase("true");
                } else {
                    rowMetaInfo.clickable = (Boolean) clickableValue;
                }
            }
            Object skinValue = metaTable.getTable("skin");
            if (skinValue != LuaNil.nil) {
                rowMetaInfo.skin = an.bm(skinValue);
            } else {
                rowMetaInfo.skin = getFallbackSkin(rowTable);
            }
            rowMetaInfo.selectedImage = this.selectedStateImage != null ? (String) this.selectedStateImage : null;
            rowMetaInfo.unselectedImage = this.unselectedStateImage != null ? (String) this.unselectedStateImage : null;
        } else {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }
        return rowMetaInfo;
    }

    private int removeRow(Vector<RowWrapper> vector, int index, int section, LuaTable animation) {
        RowItem rowItem = vector.get(index).item;

        com.solvavo.api.ui.gv widget = rowItem.widget;
        // The shared rowTemplate is never detached, since other rows still use it. Only per-row
        // widgets are.
        if (!(widget == null || widget == this.rowTemplate)) {
            CommonUtil.b((LuaWidget) this, widget);
            if (this.attachedWidgets != null) {
                this.attachedWidgets.remove(widget);
            }
        }

        setRowAnimation(vector.get(index).item, animation);
        // This is computed before the row leaves vector. The caller uses this pre-removal position
        // to notify the adapter.
        int flatIndex = this.segmentModel.flatIndex(section, index);

        if (this.amR == KONY_WIDGET_RESTORE) {
            int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if ((flatIndex >= firstVisible) && (flatIndex <= lastVisible)) {
                // drop focus from the visible row before it goes away
                SegLayoutWidget rowView = null;
                View focusSubView = null;
                if (rowItem.itemView instanceof SegLayoutWidget) {
                    rowView = (SegLayoutWidget) rowItem.itemView;
                    focusSubView = rowView.findFocus();
                }
                // intern() returns the canonical instance of the string, so the identity
                // comparison with the literal matches any equal string.
                if ((focusSubView instanceof s) && (((s) focusSubView).hO().intern() == "KonyTextView2.KonyEditText")) {
                    en.d editText = (en.d) focusSubView;
                    // The focus listener is detached while focus is cleared, so the clear does not
                    // reach the app's focus callback, and it is put back afterwards. Blocking
                    // descendant focus during the clear keeps focus from moving to another view in
                    // the same row.
                    View.OnFocusChangeListener prevListener = editText.getOnFocusChangeListener();
                    rowView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    editText.setOnFocusChangeListener(null);
                    editText.clearFocus();
                    editText.setOnFocusChangeListener(prevListener);
                    rowView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                } else if (focusSubView != null) {
                    rowView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    focusSubView.clearFocus();
                    rowView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        }

        Object removedItem = vector.remove(index);
        if (removedItem == null) {
            return -1;
        }

        // selectedItem is compared by identity with the removed wrapper.
        if (this.segmentModel.selectedItem == removedItem) {
            this.segmentModel.selectedItem = null;
        }

        return flatIndex;
    }

    private void adjustSelectionOnRemove(int index) {
        // Removing a section clears a selection inside it and shifts a later one down. Example:
        // selected section 3 becomes 2 after section 1 is removed.
        if (segmentModel.selectedSection == index) {
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;
        } else if (segmentModel.selectedSection > index) {
            segmentModel.selectedSection--;
        }
    }

    private void replaceRow(LuaTable data, int index, int section, LuaTable animation) {
        int removedFlat;
        int insertedFlat;

        try {
            SectionData sectionData = this.sections.get(section);
            if (index < sectionData.rows.size()) {
                // A replace is a removal followed by an insertion at the same index, announced as
                // two separate changes. isInsert is false because the row count ends unchanged, so
                // the selection must not shift.
                removedFlat = removeRowAt(index, section, null, false);
                if (super.amR == KONY_WIDGET_RESTORE) {
                    this.adapter.notifyItemRangeRemoved(removedFlat, 1);
                }
                this.pendingChangeType = 2;
                insertRow(data, index, section, animation, false);
                if (super.amR == KONY_WIDGET_RESTORE) {
                    if (this.segmentModel.wrapContent && this.layoutManager != null) {
                        ((WrapContentLayoutManager) this.layoutManager).resetFixedSize();
                    }
                    insertedFlat = this.segmentModel.flatIndex(section, index);
                    if (insertedFlat != -1) {
                        this.adapter.notifyItemInserted(insertedFlat);
                        return;
                    }
                    return;
                }
                return;
            }
            // A row index past the section's end is only logged; nothing changes.
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + index + " in section " + section + " in segment " + super.getTable(com.solvavo.api.ui.LuaWidget.ATTR_WIDGET_ID));
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

    private int removeRows(Vector<RowWrapper> vector, int start, int end, int section, LuaTable animation) {
        int itemCount = vector.size();
        // The end argument is inclusive; incrementing it makes it exclusive, and it is clamped to
        // the row count. Example: start 2 and end 4 on 10 rows remove rows 2, 3 and 4 (subSize 3),
        // while end 20 stops at row 9.
        if (++end > itemCount) {
            end = itemCount;
        }

        List subList = vector.subList(start, end);
        int subSize = subList.size();
        for (int i = 0; i < subSize; i++) {
            setRowAnimation(((RowWrapper) subList.get(i)).item, animation);
        }

        if (this.segmentModel.selectedSection == section) {
            // A selection inside the removed range is cleared. A selection after it moves up by
            // the number removed, so row 7 becomes row 4 after rows 2 to 4 go.
            if (this.segmentModel.selectedRow < start || this.segmentModel.selectedRow >= end) {
                if (this.segmentModel.selectedRow >= end) {
                    this.segmentModel.selectedRow -= subSize;
                }
            } else {
                this.segmentModel.selectedSection = -1;
                this.segmentModel.selectedRow = -1;
            }

            if (this.segmentModel.selectionBehavior == 1) {
                int pendingPos = SegmentModel.indexOfEntry(new Vector<RowWrapper>(subList), this.segmentModel.selectedItem);
                if (pendingPos != -1) {
                    this.segmentModel.selectedItem = null;
                }
            }
        }

        // The flat index is taken before the clear, while the first removed row still exists. A
        // negative value means the model could not place it, so the whole adapter is refreshed
        // instead.
        int flatStart = this.segmentModel.flatIndex(section, start);
        subList.clear();

        if (super.amR == KONY_WIDGET_RESTORE) {
            try {
                if (flatStart >= 0) {
                    this.adapter.notifyItemRangeRemoved(flatStart, subSize);
                } else {
                    this.adapter.notifyDataSetChanged();
                }
            } catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
        return subSize;
    }

    private void setRowAnimation(SectionData section, LuaTable animation) {
        // The header row is handled first, then the rows. rows must be non-null here.
        if (section.header != null) {
            setRowAnimation(section.header, animation);
        }
        Vector rows = section.rows;
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            setRowAnimation(((RowWrapper) rows.get(i)).item, animation);
        }
    }

    private void setAnimationOnAllSections(LuaTable animation) {
        int size = this.sections.size();
        for (int i = 0; i < size; i++) {
            setRowAnimation(this.sections.get(i), animation);
        }
    }

    private void insertRow(LuaTable rowData, int index, int section, LuaTable animation, boolean isInsert) {
        Vector rows = this.sections.get(section).rows;
        Hashtable templateTable = rowData.map;
        com.solvavo.api.ui.gv rowWidget = resolveRowTemplate(templateTable);
        // The shared rowTemplate is not passed to CommonUtil.c; only per-row widgets are.
        if (rowWidget != this.rowTemplate) {
            CommonUtil.c((LuaWidget) this, rowWidget);
        }
        LuaTable accessConfig = getAccessibilityConfig(templateTable, rowWidget);
        RowItem rowItem = new RowItem();
        rowItem.type = registerItemKey(rowWidget, rowItem);
        rowItem.widget = rowWidget;
        if (rowWidget instanceof TemplateWidget) {
            Boolean[] states = ak.s(rowWidget);
            rowItem.hasLeadingSwipe = states[0];
            rowItem.hasTrailingSwipe = states[1];
        }
        rowItem.data = rowData;
        rowItem.accessibility = accessConfig;
        rowItem.metaInfo = buildRowMetaInfo(rowData);
        setRowAnimation(rowItem, animation);
        RowWrapper rowWrapper = new RowWrapper(rowItem);
        // An index at or past the end appends.
        if (index < rows.size()) {
            rows.add(index, rowWrapper);
        } else {
            rows.add(rowWrapper);
        }
        // Inserting at or before the selected row in its section pushes the selection down by one.
        if (isInsert && this.segmentModel.selectedSection == section && this.segmentModel.selectedRow >= index) {
            this.segmentModel.selectedRow += 1;
        }
    }

    /**
     * Every row added here is flagged isHeader and appended to headerRows. The vector is never
     * cleared, so repeated calls accumulate. Null or empty input returns before the model is
     * touched.
     */
    public final void addHeaderRows(Vector<com.solvavo.api.ui.gv> headerWidgets) {
        if (headerWidgets == null) {
            return;
        }
        int size = 0;
        if ((size = headerWidgets.size()) <= 0) {
            return;
        }
        if (headerRows == null) {
            headerRows = new Vector<>(size);
        }

        for (int i = 0; i < size; i++) {
            RowItem headerRow = new RowItem();
            headerRow.isHeader = true;
            com.solvavo.api.ui.gv headerWidget = headerWidgets.get(i);
            headerRow.type = registerItemKey(headerWidget, headerRow);
            headerRow.widget = headerWidget;
            headerRows.add(headerRow);
        }
        if (segmentModel != null)
            segmentModel.setHeaderItems(headerRows);
        // The adapter is refreshed only while the widget is in the restore state. Otherwise the
        // rows wait for the next bind.
        if (amR == KONY_WIDGET_RESTORE) {
            refreshData();
        }
    }

    /**
     * Every row added here is flagged isFooter and appended to footerRows, which also
     * accumulates across calls.
     */
    public final void addFooterRows(Vector<com.solvavo.api.ui.gv> footerWidgets) {
        if (footerWidgets == null) {
            return;
        }
        int size = 0;
        if ((size = footerWidgets.size()) <= 0) {
            return;
        }
        if (footerRows == null) {
            footerRows = new Vector<>(size);
        }

        for (int i = 0; i < size; i++) {
            RowItem footerRow = new RowItem();
            footerRow.isFooter = true;
            com.solvavo.api.ui.gv footerWidget = footerWidgets.get(i);
            footerRow.type = registerItemKey(footerWidget, footerRow);
            footerRow.widget = footerWidget;
            footerRows.add(footerRow);
        }
        if (segmentModel != null)
            segmentModel.setFooterItems(footerRows);
        if (amR == KONY_WIDGET_RESTORE) {
            refreshData();
        }
    }

    private void setSegmentData(LuaTable segmentData, Object animation) {
        // Mode 2 marks data bound through this setter. addAll, addDataAt and addSectionAt set 0,
        // and removeAll sets 1.
        pendingChangeType = 2;
        KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Setting data at SetData()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        else {
            // Before the segment is populated, the table is only stored in the data property and
            // nothing is rendered.
            if (rowMode == 0 && sections.size() == 0) {
                super.setTable(dataKey, segmentData);
                return;
            }
            // Existing rows are dropped first, so a null or empty table leaves the segment empty.
            int[] selected = {segmentModel.selectedSection, segmentModel.selectedRow};
            removeAllRows(null);
            if (segmentData != null) {
                Vector<Object> data = segmentData.list;
                if (data.size() <= 0) {
                    return;
                }
                // Whether the data has sections is decided from its first element only.
                segmentModel.hasSectionHeaders = isSectioned(data, 0);
                collectBaseTemplateIds();
                LuaTable animationTable = null;
                if (animation != null) {
                    if (animation instanceof LuaTable) {
                        animationTable = (LuaTable) animation;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                appendRows(data, animationTable);
                // With retainSelection the selected row stays selected in the new data.
                if (segmentModel.retainSelection) {
                    segmentModel.selectedSection = selected[0];
                    segmentModel.selectedRow = selected[1];
                    applySelectionHighlight();
                }
            }
            // Once rows live in sections, the data property is cleared so the two can't disagree.
            super.setTable(dataKey, LuaNil.nil);
        }
    }

    @Override
    public final void addAll(LuaTable table, Object animation) {
        // A non-null filteredData switches every add method to work on unfilteredData and searchResults
        // instead of the live sections.
        if (filteredData != null) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Enter addAllAndSearch()");
            Vector<Object> dataList = table.list;
            if (dataList.size() == 0) {
                return;
            }
            collectBaseTemplateIds();
            // if only one is empty, and not the other one, throw exception
            if (isSectioned(unfilteredData.list, 0) != isSectioned(dataList, 0)) {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
            if(isSectioned(unfilteredData.list, 0)) {
                Vector<Object> existingList = unfilteredData.list;
                // The insertion position is the old size, so the new rows are appended.
                // matchSections then numbers them starting from that section. For example, with 3
                // existing sections, the new ones start at index 3.
                int insertionPos = unfilteredData.list.size();
                if (existingList.size() <= insertionPos) {
                    insertionPos = existingList.size();
                    existingList.addAll(dataList);
                } else {
                    existingList.addAll(insertionPos, dataList);
                }
                // The index table is compared as text before and after, so the view is rebuilt
                // only when the new data actually matched something.
                String oldIdx = searchResults.toString();
                matchSections(searchConditions.list, dataList, searchResults, insertionPos);
                if (!oldIdx.equals(searchResults.toString()))
                    rebuildSections();
            } else {
                unfilteredData.list.addAll(dataList);
                String oldIdx = searchResults.toString();
                matchRows(searchConditions.list, dataList, 0.0, unfilteredData.list.size() - dataList.size(), searchResults);
                if (!oldIdx.equals(searchResults.toString()))
                    rebuildSections();
            }
            return;
        }
        pendingChangeType = 0;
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
            if (existingList.size() != 0 && isSectioned(existingList, 0) != isSectioned(inputList, 0)) {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
            existingList.addAll(inputList);
            super.setTable(dataKey, storedTable);
        } else {
            Vector<Object> data = table.list;
            if (data.size() > 0) {
                collectBaseTemplateIds();
                boolean hasSections = isSectioned(data, 0);
                LuaTable animationTable = null;
                if (animation != null) {
                    if (animation instanceof LuaTable) {
                        animationTable = (LuaTable) animation;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                // The input is accepted as-is when its sectioned-ness equals the model's current
                // format.
                if (segmentModel.hasSectionHeaders && hasSections || !segmentModel.hasSectionHeaders && !hasSections) {
                    appendRows(data, animationTable);
                    return;
                }
                // With no sections yet, the incoming data decides the format instead of being
                // rejected.
                if (sections.size() == 0) {
                    segmentModel.hasSectionHeaders = hasSections;
                    appendRows(data, animationTable);
                    return;
                }
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
        }
    }

    @Override
    public final void addDataAt(LuaTable rowTable, int rowIndex, int sectionIndex, Object animation) {
        if (filteredData != null) {
            // Negative indices are logged and ignored rather than thrown.
            if (rowIndex < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            } else if (sectionIndex < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            collectBaseTemplateIds();

            if (isSectioned(unfilteredData.list, 0)) {
                if (unfilteredData.list.size() <= sectionIndex) {
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                int i, count;
                int pos = -1;
                LuaTable sec = null;
                // Each section entry holds its row list at list index 1.
                Vector<Object> sectionList = ((LuaTable)((LuaTable)unfilteredData.list.get(sectionIndex)).list.get(1)).list;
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
                count = searchResults.list.size();
                // Index entries are [section, row] pairs stored as Doubles. Entries in this
                // section at or after the insert point move down one row. For example, inserting
                // at row 2 turns [1,2] and [1,5] into [1,3] and [1,6].
                for(i = 0; i < count; ++i) {
                    sec = (LuaTable)searchResults.list.elementAt(i);
                    int entrySection = ((Double)sec.list.elementAt(0)).intValue();
                    int entryRow = ((Double)sec.list.elementAt(1)).intValue();
                    if(entrySection == sectionIndex && entryRow >= rowIndex && entryRow <= rowCount) {
                        if(pos == -1)
                            pos = i;
                        sec.list.set(1, (double)(entryRow + 1));
                    }
                }
                LuaTable list = new LuaTable();
                matchRows(searchConditions.list, tmp, sectionIndex, rowIndex, list);
                if(list.size() > 0) {
                    sec = (LuaTable)list.list.elementAt(0);
                    // The new match goes where the first shifted entry was, so searchResults stays in
                    // row order. With no shifted entry, it is appended.
                    if(pos != -1)
                        searchResults.list.add(pos,sec);
                    else
                        searchResults.list.add(sec);
                }
                // The view is rebuilt when the new row matched or moved a match down.
                if(list.size() > 0 || pos != -1)
                    rebuildSections();
                return;
            }
            // Flat data has a single implicit section, so only section 0 is accepted.
            if (sectionIndex == 0) {
                int i, count;
                int pos = -1;
                LuaTable sec = null;
                if(unfilteredData.list.size() <= rowIndex){
                    rowIndex = unfilteredData.list.size();
                    unfilteredData.list.add(rowTable);
                }
                else {
                    unfilteredData.list.add(rowIndex, rowTable);
                }
                int rowCount = unfilteredData.list.size();
                Vector<Object> tmp = new Vector<>();
                tmp.add(rowTable);
                //realign indexes
                count = searchResults.list.size();
                for(i = 0; i < count; ++i) {
                    sec = (LuaTable)searchResults.list.elementAt(i);
                    int entryRow = ((Double)sec.list.elementAt(1)).intValue();
                    // Section is ignored here because flat data has only one section.
                    if(entryRow >= rowIndex && entryRow <= rowCount) {
                        if(pos == -1)
                            pos = i;
                        sec.list.set(1, (double)(entryRow + 1));
                    }
                }
                LuaTable list = new LuaTable();
                matchRows(searchConditions.list, tmp, sectionIndex, rowIndex, list);
                if(list.size() > 0) {
                    sec = (LuaTable)list.list.elementAt(0);
                    if(pos != -1)
                        searchResults.list.add(pos,sec);
                    else
                        searchResults.list.add(sec);
                }
                if(list.size() > 0 || pos != -1)
                    rebuildSections();
                return;
            }
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        pendingChangeType = 0;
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
                if(isSectioned(oldData, 0)) {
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
            LuaTable animationTable = null;
            if (animation != null) {
                if (animation instanceof LuaTable) {
                    animationTable = (LuaTable) animation;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            collectBaseTemplateIds();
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
                insertRow(rowTable, rowIndex, sectionIndex, animationTable, true);
                if (amR == KONY_WIDGET_RESTORE) {
                    // If the list is showing its first item, it is scrolled back to position 0
                    // with the helper's offset. This keeps the list at its top rather than
                    // anchored on the old first row. This assumes layoutManager is a
                    // LinearLayoutManager.
                    if (!segmentModel.hasSectionHeaders && ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, dividerDecoration.getDividerSize());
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
    public final void addSectionAt(LuaTable table, int index, Object animation) {
        if (filteredData != null) {
            // if section index is negative, log and ignore
            if (index < 0) {
                KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + index + " to add section at");
                return;
            }
            collectBaseTemplateIds();
            Vector<Object> oldList = unfilteredData.list;
            Vector<Object> inputList = table.list;
            // This returns only after collectBaseTemplateIds has already run.
            if (inputList.size() == 0) {
                return;
            }
            // Adding a section requires both the existing and the new data to be sectioned.
            if (!isSectioned(oldList, 0) || !isSectioned(inputList, 0)) {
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
            // into searchResults after the existing entries are shifted.
            matchSections(searchConditions.list, inputList, list, index);
            //realign index table
            int i, count, len;
            int added = inputList.size();
            int pos = -1;
            LuaTable sec;
            len = searchResults.list.size();
            for(i = 0; i < len; ++i) {
                count = unfilteredData.list.size();
                sec = (LuaTable)searchResults.list.elementAt(i);
                int entrySection = ((Double)sec.list.elementAt(0)).intValue();
                if(entrySection >= index && index <= count - 1) {
                    if(pos == -1)
                        pos = i;
                    // Existing entries at or after the insert point move by the number of added
                    // sections. For example, adding 2 sections at index 1 turns [3,0] into [5,0].
                    sec.list.set(0, (double)(entrySection + added));
                }
            }
            //add new stuff to the index table
            if(list.size() > 0) {
                len = list.size();
                for(i = 0; i < len; ++i) {
                    sec = (LuaTable)list.list.elementAt(i);
                    if(pos != -1) {
                        searchResults.list.add(pos, sec);
                        // Advancing pos keeps the new entries in their input order ahead of the
                        // shifted ones.
                        ++pos;
                    }
                    else
                        searchResults.list.add(sec);
                }
            }
            if(list.size() > 0 || pos != -1)
                rebuildSections();
            return;
        }
        pendingChangeType = 0;
        addSections(table, index, animation, true);
    }

    @Override
    public final void removeAll(Object animation) {
        if (filteredData != null)
            clearSearch();
        pendingChangeType = 1;
        // The animation is handed to removeAllRows. The adapter refreshes only in the restore state.
        removeAllRows(animation);
        if (amR == KONY_WIDGET_RESTORE) {
            refreshData();
        }
    }

    /**
     * With filteredData set this removes the row from the section of unfilteredData; otherwise it removes
     * the row from the built sections, or from the bound data when nothing is rendered yet.
     */
    @Override
    public final void removeAt(int row, int section, Object animation) {
        if (filteredData != null) {
            int sectionIdx = section;
            int rowIdx = row;
            if (rowIdx < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid index to remove row at: ").append(rowIdx).append(" in segment ")
                        .append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            if (sectionIdx < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid section index ").append(sectionIdx).append(" to remove row at: ").append(rowIdx)
                        .append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            // In this branch each section table keeps its rows at element 1; outside it,
            // unfilteredData is one flat list, and only section 0 is accepted.
            if (isSectioned(unfilteredData.list, 0)) {
                if (sectionIdx < unfilteredData.list.size()) {
                    LuaTable luaTable = (LuaTable) unfilteredData.list.get(sectionIdx);
                    LuaTable arrayOfRows = (LuaTable) luaTable.list.get(1);
                    if (arrayOfRows.list.size() > rowIdx) {
                        arrayOfRows.list.remove(rowIdx);
                        // Drop the stored index of the removed row and shift the following rows up.
                        String before = searchResults.toString();
                        int size = searchResults.list.size();
                        int indexToDelete = -1;
                        for (int j = 0; j < size; j++) {
                            LuaTable entry = (LuaTable) searchResults.list.elementAt(j);
                            // Indices are stored as Lua numbers (Double) and truncated back to int
                            // here.
                            int sectionIndex = ((Double) entry.list.elementAt(0)).intValue();
                            int rowIndex = ((Double) entry.list.elementAt(1)).intValue();
                            if (sectionIndex == sectionIdx && rowIndex == rowIdx) {
                                indexToDelete = j;
                                break;
                            }
                        }
                        if (indexToDelete != -1) {
                            searchResults.list.remove(indexToDelete);
                        }
                        // Example: removing row 2 of section 1 with stored pairs
                        // {1,1},{1,2},{1,4},{0,5} drops {1,2}, turns {1,4} into {1,3} and leaves
                        // {0,5} alone.
                        int sizeNow = searchResults.list.size();
                        for (int j = 0; j < sizeNow; j++) {
                            LuaTable entry = (LuaTable) searchResults.list.elementAt(j);
                            int sectionIndex = ((Double) entry.list.elementAt(0)).intValue();
                            if (sectionIndex == sectionIdx) {
                                int rowIndex = ((Double) entry.list.elementAt(1)).intValue();
                                if (rowIndex > rowIdx) {
                                    entry.list.set(1, Double.valueOf((double) (rowIndex - 1)));
                                }
                            }
                        }
                        // Sections are rebuilt when a stored entry was dropped or shifted.
                        if (!before.equals(searchResults.toString())) {
                            rebuildSections();
                            return;
                        }
                        return;
                    }
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                            new StringBuilder("Invalid index to remove row at: ").append(rowIdx).append(" in  section ")
                            .append(sectionIdx).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid section index ").append(sectionIdx).append(" in segment ")
                        .append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            if (sectionIdx == 0) {
                if (unfilteredData.list.size() > rowIdx) {
                    unfilteredData.list.remove(rowIdx);
                    String before = searchResults.toString();
                    int indexToDelete = -1;
                    int sizeNow = searchResults.list.size();
                    // The list is flat here, so entries are matched on row index alone and the
                    // section value is ignored.
                    for (int j = 0; j < sizeNow; j++) {
                        LuaTable entry = (LuaTable) searchResults.list.elementAt(j);
                        int rowIndex = ((Double) entry.list.elementAt(1)).intValue();
                        if (rowIndex == rowIdx) {
                            indexToDelete = j;
                            break;
                        }
                    }
                    if (indexToDelete != -1) {
                        searchResults.list.remove(indexToDelete);
                    }
                    sizeNow = searchResults.list.size();
                    for (int j = 0; j < sizeNow; j++) {
                        LuaTable entry = (LuaTable) searchResults.list.elementAt(j);
                        int rowIndex = ((Double) entry.list.elementAt(1)).intValue();
                        if (rowIndex > rowIdx) {
                            entry.list.set(1, Double.valueOf((double) (rowIndex - 1)));
                        }
                    }
                    if (!before.equals(searchResults.toString())) {
                        rebuildSections();
                        return;
                    }
                    return;
                }
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid index to remove row at: ").append(rowIdx).append(" in  section ")
                        .append(sectionIdx).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }

            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    new StringBuilder("Invalid section index ").append(sectionIdx).append(" in segment ")
                    .append(super.getTable(ATTR_WIDGET_ID)).toString());
            return;

        }
        // Set before the index checks, so pendingChangeType stays 1 even when the call is rejected below.
        this.pendingChangeType = 1;
        Object animationArg = animation;
        int sectionIdx = section;
        int rowIdx = row;
        if (rowIdx < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    new StringBuilder("Invalid index to remove row at: ").append(rowIdx).append(" in segment ")
                    .append(super.getTable(ATTR_WIDGET_ID)).toString());
            return;
        }

        if (sectionIdx < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    new StringBuilder("Invalid section index ").append(sectionIdx).append(" to remove row at: ").append(rowIdx)
                    .append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
            return;

        }
        Object animationTable;
        Object value;
        if (rowMode == 0 && sections.size() == 0) {
            // Nothing is rendered yet, so edit the bound data table directly.
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            // This path removes the row from the section of the data table.
            value = super.getTable(RecyclerSegmentWidget.dataKey);
            if (value != LuaNil.nil) {
                int dataSection = section;
                int dataRow = row;
                LuaTable luaTable = (LuaTable) value;
                Vector list = luaTable.list;
                if (isSectioned(list, 0)) {
                    if (list.size() <= dataSection) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                new StringBuilder("Invalid section index ").append(dataSection).append(" in segment ")
                                .append(super.getTable(ATTR_WIDGET_ID)).toString());
                        return;
                    }
                    LuaTable arrayOfList = (LuaTable) list.get(dataSection);
                    LuaTable recordsList = (LuaTable) arrayOfList.list.get(1);
                    if (recordsList.list.size() <= dataRow) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                new StringBuilder("Invalid index to remove row at: ").append(dataRow).append(" in  section ")
                                .append(dataSection).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID))
                                .toString());

                        return;
                    }
                    recordsList.list.remove(dataRow);
                    // The same table is written back under dataKey so the change goes through
                    // setTable.
                    super.setTable(RecyclerSegmentWidget.dataKey, luaTable);
                    return;
                }
                if (dataSection == 0) {
                    if (list.size() <= dataRow) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                new StringBuilder("Invalid index to remove row at: ").append(dataRow).append(" in  section ")
                                .append(dataSection).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID))
                                .toString());
                        return;
                    }
                    list.remove(dataRow);
                    super.setTable(RecyclerSegmentWidget.dataKey, luaTable);
                    return;
                }
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        new StringBuilder("Invalid section index ").append(dataSection).append(" in segment ")
                        .append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            return;
        }
        animationTable = null;
        // animation may be null or a LuaTable; any other type raises LuaError 11001.
        if (animationArg != null) {
            if (animationArg instanceof LuaTable) {
                animationTable = animationArg;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        // The section index must lie below the number of built sections, otherwise the call is
        // only logged.
        if (sectionIdx < this.sections.size()) {
            int removedPosition = removeRowAt(rowIdx, sectionIdx, (LuaTable) animationTable, true);
            // The adapter hears of exactly one removed row, and only when the returned position
            // is non-negative and amR equals KONY_WIDGET_RESTORE.
            if (this.amR == KONY_WIDGET_RESTORE && removedPosition >= 0) {
                this.adapter.notifyItemRangeRemoved(removedPosition, 1);
                return;
            }
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                new StringBuilder("Invalid section index ").append(sectionIdx).append(" in segment ")
                .append(super.getTable(ATTR_WIDGET_ID)).toString());
    }

    @Override
    public final void setData(LuaTable data, Object animation) {
        if (filteredData != null) {
            // State is cleared before the new data is set, and search runs afterwards on the
            // searchConditions and searchConfig fields.
            clearSearch();
            setSegmentData(data, animation);
            search(this.searchConditions, this.searchConfig);
            return;
        }
        // Without a cached table the data is set once, with no clearing or merging.
        this.pendingChangeType = 2;
        setSegmentData(data, animation);
    }

    @Override
    public final void removeSectionAt(int sectionIndex, Object animation) {
        // Removes section sectionIndex only when it is in range and the isSectioned check on unfilteredData
        // holds; otherwise the call does nothing.
        if (filteredData != null) {
            int sectionIdx = sectionIndex;
            if (this.unfilteredData.size() > sectionIdx && isSectioned(this.unfilteredData.list, 0)) {
                this.unfilteredData.list.remove(sectionIdx);
                // Drop the stored indices of the removed section and shift the following sections up.
                Vector removedEntries = new Vector();
                int size = this.searchResults.list.size();
                // The snapshot taken before editing decides the rebuild, so any removal or shift
                // of a stored index triggers it.
                String before = this.searchResults.toString();
                for (int j = 0; j < size; j++) {
                    LuaTable entry = (LuaTable) this.searchResults.list.elementAt(j);
                    int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                    if (entrySection == sectionIdx) {
                        removedEntries.add(entry);
                    }
                }
                if (removedEntries.size() > 0) {
                    this.searchResults.list.removeAll(removedEntries);
                }
                size = this.searchResults.list.size();
                for (int j = 0; j < size; j++) {
                    LuaTable entry = (LuaTable) this.searchResults.list.elementAt(j);
                    int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                    if (entrySection > sectionIdx) {
                        entry.list.set(0, Double.valueOf((double) (entrySection - 1)));
                    }
                }
                if (!before.equals(this.searchResults.toString())) {
                    rebuildSections();
                }
                return;
            }
            return;
        }
        // Without a cached table the entry is handed to removeSection together with pendingChangeType 1.
        this.pendingChangeType = 1;
        removeSection(sectionIndex, animation, true);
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
                            if (((LuaTable) holder.widget).getTable("id").toString().equalsIgnoreCase(
                                    ((String) wId))) {
                                animatableSet.add(holder.widget);
                            } else {
                                LuaWidget lw;
                                if ((lw = holder.widget.getChildWidget((String) wId)) != null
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

    private void setRowAnimation(RowItem row, LuaTable animation) {
        // Only template rows take bound animation. A null animation table is ignored.
        if (!(row.widget instanceof TemplateWidget) || animation == null) return;
        SegmentAdapterBase.RowHolder holder = null;
        if (row.itemView != null) {
            holder = (SegmentAdapterBase.RowHolder) row.itemView.getTag();
        }
        // pendingChangeType decides which slot receives the animation: 0 stores addAnimation, 1 stores removeAnimation,
        // and 2 stores updateAnimation, on both the row and its bound holder. Any other value stores
        // nothing, but the animator is still updated.
        if (pendingChangeType == 0) {
            row.changeType = 0;
            row.addAnimation = animation;
            if (holder != null) holder.addAnimation = row.addAnimation;
        } else if (pendingChangeType == 1) {
            row.changeType = 1;
            row.removeAnimation = animation;
            if (holder != null) {
                holder.removeAnimation = row.removeAnimation;
                // rowData is built only once per holder, from its adapter position at that
                // moment, and is left unset if the position maps to no section and row.
                if (holder.rowData == null) {
                    LuaTable indexData = new LuaTable();
                    int absIndex = holder.getAdapterPosition();
                    int[] sri = segmentModel.sectionRowForPosition(absIndex);
                    if (sri != null && sri.length > 0) {
                        indexData.setTable(sectionIndexKey, new Double(sri[0]));
                        indexData.setTable(rowIndexKey, new Double(sri[1]));
                        holder.rowData = indexData;
                    }
                }
            }
        } else if (pendingChangeType == 2) {
            row.changeType = 2;
            row.updateAnimation = animation;
            if (holder != null) holder.updateAnimation = row.updateAnimation;
        }
        if (animation != null && row != null) {
            // A row with no bound holder still refreshes the animator, using null arguments.
            if (holder == null) {
                updateItemAnimator(null, null);
            } else {
                updateItemAnimator(holder, row);
            }
        }
    }

    private void clearListFocus() {
        if (super.amR == KONY_WIDGET_RESTORE) {
            View focusedView = recyclerView.findFocus();
            if (focusedView != null) {
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                focusedView.clearFocus();
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().an();
                }
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }

    private void removeAllRows(Object animation) {
        LuaTable animationTable = null;
        if (animation != null) {
            if (!(animation instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            animationTable = (LuaTable) animation;
        }
        clearListFocus();
        synchronized (lock) {
            templateWidgetIds.clear();
        }
        int totalItems = 0;
        if (sections == null || sections.isEmpty()) {
            super.setTable(dataKey, LuaNil.nil);
        } else {
            // The item count must be read before sections are cleared, because it feeds the range
            // notified below.
            totalItems = segmentModel.countItems();
            setAnimationOnAllSections(animationTable);
            sections.clear();
            segmentModel.selectedItem = null;
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;
            super.setTable(focusedIndexKey, LuaNil.nil);
            super.setTable(prevScrollPositionKey, null);
        }
        segmentModel.hasSectionHeaders = false;
        int headerCount = headerRows != null ? headerRows.size() : 0;
        int footerCount = footerRows != null ? footerRows.size() : 0;
        // Only the rows between the headers and footers are notified. For example, 12 items with 1
        // header and 1 footer give notifyItemRangeRemoved(1, 10).
        int remainingItems = (totalItems - headerCount) - footerCount;
        if (super.amR == KONY_WIDGET_RESTORE && remainingItems > 0) {
            adapter.notifyItemRangeRemoved(headerCount, remainingItems);
        }
    }

    private int removeRowAt(int rowIdx, int sectionIdx, LuaTable animationTable, boolean adjustSelection) {
        SectionData section = sections.get(sectionIdx);
        Vector<RowWrapper> rows = section.rows;
        if (rowIdx < rows.size()) {
            int flatIndex = removeRow(rows, rowIdx, sectionIdx, animationTable);
            // The selection is only adjusted when removeRow reports a valid flat index.
            if (adjustSelection && flatIndex != -1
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

    private void addSections(LuaTable sectionsTable, int index, Object animation, boolean adjustSelection) {
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI",
                    "Invalid sectionIndex: " + index + " to add section at");
            return;
        }
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        // In row mode 0 with no sections, the call goes to addSectionsToData without the
        // widgetDataMap-independent checks below.
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            addSectionsToData(sectionsTable, index);
            return;
        }
        // Sections cannot be added once the segment holds data without section headers.
        if (!segmentModel.hasSectionHeaders && sections.size() > 0) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
                    + super.getTable(ATTR_WIDGET_ID)
                    + "' is invalid if it is already set with data having no sections",
                            9999);
        }
        LuaTable animationTable = null;
        if (animation != null) {
            if (!(animation instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addSectionAt() method",
                        11001);
            }
            animationTable = (LuaTable) animation;
        }
        collectBaseTemplateIds();
        segmentModel.hasSectionHeaders = true;
        // Widgets attached while the sections are inserted are added at the end of
        // attachedWidgets. Anything past the old count is passed to detachWidgetsFrom.
        int widgetCountBefore = attachedWidgets != null ? attachedWidgets.size() : 0;
        insertSections(sectionsTable.list, index, animationTable);
        int widgetCountAfter = attachedWidgets != null ? attachedWidgets.size() : 0;
        if (widgetCountBefore != widgetCountAfter) {
            detachWidgetsFrom(widgetCountBefore);
        }
        // A selected section at or after the insert point moves down by the number of inserted
        // sections. For example, selected 2 with 3 sections inserted at 1 becomes 5.
        if (adjustSelection && segmentModel.selectedSection >= index) {
            segmentModel.selectedSection += sectionsTable.list.size();
        }
    }

    private void removeSection(int sectionIndex, Object animation, boolean adjustSelection) {
        if (adjustSelection) {
            adjustSelectionOnRemove(sectionIndex);
        }
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            removeSectionFromData(sectionIndex);
            return;
        }
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            LuaTable animationTable = null;
            if (animation != null) {
                if (!(animation instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method",
                            11001);
                }
                animationTable = (LuaTable) animation;
            }
            clearListFocus();
            ArrayList<LuaWidget> removedWidgets = null;
            // The flat start index must be taken while the section is still in the list, because
            // sections.remove below shifts later sections.
            int firstRowIndex = this.segmentModel.flatIndex(sectionIndex, -1);
            SectionData section = sections.get(sectionIndex);
            setRowAnimation(section, animationTable);
            com.solvavo.api.ui.gv headerWidget;
            // The sectionTemplate header is shared, so it is never handed to CommonUtil.a or
            // dropped from attachedWidgets.
            if ((headerWidget = section.header.widget) != null && headerWidget != sectionTemplate) {
                removedWidgets = new ArrayList<>();
                removedWidgets.add(headerWidget);
                if (attachedWidgets != null) {
                    attachedWidgets.remove(headerWidget);
                }
            }
            if (removedWidgets != null) {
                CommonUtil.a(this, removedWidgets);
            }
            // With selectionBehavior 1, a pending item that belonged to the removed rows is cleared so
            // it does not outlive them.
            if (this.segmentModel.selectionBehavior == 1) {
                if (SegmentModel.indexOfEntry(section.rows,
                        this.segmentModel.selectedItem) != -1) {
                    this.segmentModel.selectedItem = null;
                }
            }
            sections.remove(sectionIndex);
            if (super.amR == KONY_WIDGET_RESTORE) {
                // The range covers the section header plus its rows. A section with 3 rows
                // notifies 4 positions starting at its first index.
                adapter.notifyItemRangeRemoved(firstRowIndex, 1 + section.rows.size());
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
            recyclerView.setViewVisibility(bX(visible));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
    }

    @Override
    public final LuaTable getFirstVisibleRow() {
        // Returns null while in the backup state, when there is no layout manager, or when no item
        // is visible.
        if (super.amR == KONY_WIDGET_BACKUP) return null;
        LuaTable snapshot = null;
        if (layoutManager != null) {
            int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // When pullToRefreshEnabled is set, position 0 is never reported, so a first visible
            // position of 0 is read as 1. Any other position is used as it is.
            if (pullToRefreshEnabled && firstVisible == 0) firstVisible++;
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
    public final LuaTable getLastVisibleRow() {
        if (super.amR == KONY_WIDGET_BACKUP) return null;
        LuaTable backupTable = null;
        if (layoutManager != null) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // When pushToRefreshEnabled is set and the last adapter position is visible, the position
            // before it is reported instead. With 10 items and position 9 visible, position 8 is
            // used.
            if (pushToRefreshEnabled && lastVisible == ((LinearLayoutManager) layoutManager).getItemCount() - 1) {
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
    public final void setAnimations(Object[] argsObj) {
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
            // The visible entry is stored as segmentModel.visibleAnimation and the invisible entry as
            // invisibleAnimation. An absent key leaves the previous value in place.
            if ((matchObj = animationTable.getTable(visibleKey)) != LuaNil.nil) {
                segmentModel.visibleAnimation = (LuaTable) matchObj;
            }
            if ((matchObj = animationTable.getTable(invisibleKey)) != LuaNil.nil) {
                segmentModel.invisibleAnimation = (LuaTable) matchObj;
            }
        } else {
            throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
        }
    }

    @Override
    public final void animateRows(Object[] argsObj) {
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
                // The animator is refreshed before animating, and animateRows runs only when
                // rowAnimator exists after that refresh.
                if (animatableSet.size() > 0) {
                    updateItemAnimator(null, null);
                    if (this.rowAnimator != null) {
                        CssItemAnimator.animateRows(animatableSet, dataTable);
                    }
                }
                return;
            }
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        } else {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
    }

/**
 * Each absolute index is mapped to a section and row through segmentModel.sectionRowOf. An index
 * that does not map to a row is only logged, and nothing changes.
 */
    @Override
    public final void addAt(LuaTable dataTable, int index) {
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
                    + toString(), 9999);
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid index to add data at: " + index + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        collectBaseTemplateIds();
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
        addDataAt(dataTable, rowIndex, sectionIndex, null);
    }

    @Override
    public final void setDataAt(LuaTable dataTable, int index) {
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
        collectBaseTemplateIds();
        int[] sectionRowIndex;
        if ((sectionRowIndex = segmentModel.sectionRowOf(index)) != null) {
            int sectionIndex = sectionRowIndex[0];
            int rowIndex = sectionRowIndex[1];
            setDataAt(dataTable, rowIndex, sectionIndex, null);
        } else {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid index to set data at: " + index + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
        }
    }

    @Override
    public final void removeAt(int index) {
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
            removeAt(rowIndex, sectionIndex, null);
        } else {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid index to remove at: " + index + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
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
            dividerDecoration = new DividerItemDecoration(LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(dividerDecoration);
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(layoutManager);

            // With no item animator, row changes appear at once without animation.
            recyclerView.setItemAnimator(null);
            collectBaseTemplateIds();


            Object val;
            eb skin;
            if ((val = super.getTable(widgetSkinKey)) != LuaNil.nil && (skin = an.bm(val)) != null) {
                recyclerView.setBackgroundSkin(skin);
            }

            if ((val = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
                recyclerView.setViewVisibility(bX((Boolean) val));
            }
            if ((val = super.getTable("enableCloneControllerForRowTemplates")) != LuaNil.nil) {
                // The flag stays false when the property is absent.
                segmentModel.autoScroll = (Boolean) CommonUtil.d(val,0,Boolean.FALSE);
            }else{
                segmentModel.autoScroll = false ;
            }

            // Set Margin
            if ((val = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                recyclerView.setMargins(convertMarginsToPixels(val, ane));

            }
            // Set Padding
            if ((val = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                recyclerView.setPaddingValues(convertPaddingToPixels(val, ane));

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
                        pixel = parseColor((String) val);
                    }
                    else {
                        // A missing color is passed on as null, and parseColor decides
                        // the result.
                        pixel = parseColor(null);
                    }
                    if (dividerDecoration != null) {
                        dividerDecoration.setDividerColor(pixel);
                        dividerDecoration.setDividerSize(eb.cO(thickness));
                    }
                }
            }
            else {
                if(dividerDecoration != null){
                dividerDecoration.setDividerSize(0);
                }
            }

            if ((val = super.getTable(dockSectionHeadersKey)) != LuaNil.nil) {
                dockSectionHeaders = (Boolean) val;
            }

            if ((val = super.getTable(scrollingEventsKey)) != LuaNil.nil) {
                removeRefreshRows();
                readReachingCallbacks((LuaTable) val);
                // Refresh views are initialised only if reading the scrolling callbacks set at
                // least one of these flags.
                if (reachingBeginningEnabled|| reachingEndEnabled ||pullToRefreshEnabled || pushToRefreshEnabled  ) {
                    recyclerView.setLayoutState(scrollListener);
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
                recyclerView.setPullSkin(refSkin);
            }

            eb pushrefSkin = null;
            if ((val = super.getTable(pushToRefreshSkinKey)) != LuaNil.nil && (pushrefSkin = an.bm(val)) != null) {
                recyclerView.setPushSkin(pushrefSkin);
            }


            // The widget listens for scroll callbacks only if at least one of the four scroll
            // events is set.
            if(super.getTable(onScrollStartKey) != LuaNil.nil ||
                    super.getTable(onScrollingKey) != LuaNil.nil ||
                    super.getTable(onScrollTouchReleasedKey) != LuaNil.nil ||
                    super.getTable(onScrollEndKey) != LuaNil.nil) {
                recyclerView.setSegmentWidget(this);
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

            if ((val = super.getTable(onRowDisplayKey)) != LuaNil.nil) {
                rowDisplayCallback = val;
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
            if (scrollListener != null && scrollListener.isPullToRefreshEnabled()) {
                addHeaderRow();
            }

            if (scrollListener != null && scrollListener.isPushToRefreshEnabled()) {
                addFooterRow();
            }

            // The scroll offset is the count of pending rows. It is applied only when section
            // headers dock and at least one row is pending.
            if (dockSectionHeaders  && headerRows != null && headerRows.size() > 0) {
                recyclerView.setHeaderRowCount(headerRows.size());
            }

            int sectionCount;
            // Data is appended only while no sections exist. Otherwise the existing sections are
            // refreshed and the list scrolls to the selected row, offset by the divider size.
            if ((sectionCount = (sections != null ) ? sections.size() : 0) == 0 &&
                    (val = super.getTable(dataKey)) != LuaNil.nil) {
                setData((LuaTable) val, null);
            } else {
                refreshData();
                int cursor;
                if(segmentModel.selectedSection != -1 && segmentModel.selectedSection != -1 &&
                        (cursor = segmentModel.flatIndex(segmentModel.selectedSection,segmentModel.selectedRow)) != -1
                        && layoutManager != null) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(cursor,dividerDecoration.getDividerSize());
                }
            }

            if (segmentModel.hasSectionHeaders && dockSectionHeaders) {
                attachStickyHeaders();
            }

            if ((val = super.getTable(selectedRowIndexKey)) != LuaNil.nil) {
                selectAndScrollTo(val, selectedRowIndexKey);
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
                selectAndScrollTo(val, focusedIndexKey);
            }
            if ((val = super.getTable(selectedIndexKey)) != LuaNil.nil) {
                setSelectedItems((val != LuaNil.nil) ? (LuaTable) val : null,
                        selectedIndexKey);
            }
            if ((val = super.getTable(selectedIndicesKey)) != LuaNil.nil) {
                // When selectionBehavior is 0 or 1, selectedIndices is applied as selected items; any
                // other value applies it as section and row indices.
                if (segmentModel.selectionBehavior != 0
                        && segmentModel.selectionBehavior != 1) {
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
                if (SegLayoutWidget.DimensionSpec.parse(val) == 9221120237041090560L) {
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
        recyclerView.applyLayoutParams();
        Vv = recyclerView;
        return Vv;
    }


    public final Object getProperty(String key) {
        return super.getTable(key);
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
            recyclerView.setPaddingValues(convertPaddingToPixels(val, this.ane));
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
                SegmentAdapterBase.RowHolder rh = (SegmentAdapterBase.RowHolder) tag;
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

            SegmentAdapterBase.RowHolder holder;
            if ((holder = (SegmentAdapterBase.RowHolder) templateWidgetData.nativeView.getTag()) == null) {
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
                value = (LuaTable) section.header.data;
            } else {
                RowWrapper wrapper = (RowWrapper) rows.get(secRow[1]);
                value = ((LuaTable) wrapper.item.data);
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

	private void copyProperties(final LuaTable target, final LuaTable source)
	{
		String visibilityKey = null;
		for (Enumeration enumKeys = source.map.keys(); enumKeys.hasMoreElements();)
		{
			// The key is interned so that the identity comparisons against the attribute-name
			// constants below can match; equal but separate strings fail == and fall through to
			// the plain copy.
			final String key = ((String)enumKeys.nextElement()).intern();
            // Re-checked for every key. For masterType 1.0 or extended widgets the value goes to
            // the JS object in a posted Runnable, so it lands later and reads source at run time,
            // not now.
            if((((target.getTable("masterType")!=LuaNil.nil) && ( target.getTable("masterType").equals(1.0) ) ) || (target.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET)!=LuaNil.nil && (boolean)target.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET))))
            {
                KonyMain.X().post(new Runnable() {
                    public void run() {
                        KonyJSVM.setProperty(((LuaWidget)target).getJSObject(), key, source.getTable(key));
                    }
                });
            }
            else
            {
                if(key == LuaWidget.ATTR_WIDGET_VISIBLE || key == ATTR_WIDGET_ISVISIBLE)
                {
                    visibilityKey = key;
                    continue;
                }

                if(key == ATTR_WIDGET_ENABLE)
                {
                    target.setTable(ATTR_WIDGET_ENABLE, source.getTable(key));
                    continue;
                }

                if(key == ATTR_WIDGET_Label_I18NKEY)
                {
                    target.setTable(ATTR_WIDGET_LABEL, I18nResolver.getInstance(KonyMain.getAppContext()).resolve(new Object[]{source.getTable(key)}));
                    continue;
                }

                Object val = source.getTable(key);
                // JSNull becomes a Java null in the target, so a JS null clears the property
                // instead of storing the marker object.
                if(val == JSNull.jsNull)
                    target.setTable(key, null);
                else
                    target.setTable(key, val);
            }
		}
		// Visibility is held back until every other key is copied, so it is applied last and
		// always under ATTR_WIDGET_ISVISIBLE, whichever of the two visibility keys the source
		// used.
		if(visibilityKey != null)
			target.setTable(ATTR_WIDGET_ISVISIBLE, source.getTable(visibilityKey));
	}

	protected final View createItemView(RowItem row)
	{
		TextView headerView = new TextView(recyclerView.getContext());
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		// A single space is the placeholder when no row is given, so the view is not created
		// empty.
		headerView.setText(" ");
		View view = headerView;

		// With a model header style, that style is applied to the text view. Otherwise the fixed
		// bold white sans-serif default is used.
		if(this.segmentModel.sectionHeaderSkin != null)
			this.segmentModel.sectionHeaderSkin.d(headerView);
		else
		{
			headerView.setTextSize(eb.cO(10));
			headerView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			headerView.setTextColor(Color.WHITE);
		}

		if(row != null)
		{
			String headerText = (String) row.data;
			headerView.setText(headerText);
			headerView.setContentDescription(a(row.accessibility, headerText));
		}

		k gradient = null;
		if(this.segmentModel.sectionHeaderSkin != null)
		{
			Drawable bgDrawable = this.segmentModel.sectionHeaderSkin.bw(true);
			if(bgDrawable instanceof k)
				gradient = (k) bgDrawable;
		}
		else
		{
			gradient = new k(180, new int[]
				{Color.BLUE, Color.WHITE}, new float[]{0f, 1f});
		}
		// If the header style's background is not a k drawable, gradient stays null and the background
		// is cleared.
		headerView.setBackgroundDrawable(gradient);

		return view;
	}

	protected final void bindItem(SegmentAdapterBase.RowHolder holder, Hashtable dataMap, gv template)
	{
		gv rootWidget;

		// With no holder, the template itself is bound, and no data-change listener is attached to
		// it.
		if(holder != null)
			rootWidget = holder.widget;
		else
			rootWidget = template;

		rootWidget.setWidgetInSegUIEventListener(this.widgetTableProvider, rootWidget);
		Hashtable hashtable = this.widgetDataMap.map;
		Object widgetData = null;
		Object data = null;
		// templateWidgetIds is walked under lock, so additions made on other threads cannot interleave
		// with a bind.
		synchronized (lock)
		{
			for (String itemId : templateWidgetIds)
			{
				Object widget = findWidgetByPath(rootWidget, itemId);
				if(widget == null || widget == LuaNil.nil)
					continue;

				if(((((LuaTable) widget).getTable("masterType") != LuaNil.nil) && ((LuaTable) widget).getTable("masterType").equals(1.0)) || (((LuaTable) widget).getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean) ((LuaTable) widget).getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)))
				{
					widgetData = hashtable.get(itemId);
					if(widgetData == null)
						continue;

					data = dataMap.get(widgetData);
					if(data instanceof LuaTable)
					{
						copyProperties((LuaTable) widget, (LuaTable) data);
						if(((LuaTable)widget).getTable(ATTR_WIDGET_SWIPE_MOVE)!=LuaNil.nil)
						{
							((LuaWidget)widget).setSegUISwipeConfigGestures();
						}
					}

					if(holder != null && widget instanceof jt && ((LuaTable) widget).getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean) ((LuaTable) widget).getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) && (itemId.equals(imageIdentifier) ||  ((LuaTable)widget).getTable(ATTR_WIDGET_ID).equals(imageIdentifier)) && (segmentModel.selectionBehavior ==2 || segmentModel.selectionBehavior ==1))
					{
						this.applyRowData(holder, (LuaTable) widget);
					}

					//listening to event which act on widgets.
					if(widget instanceof ex)
						setListenerRecursively(((ex)widget).Vu, rootWidget);
					else
						((LuaWidget) widget).setWidgetInSegUIEventListener(this.widgetTableProvider, rootWidget);

				}
				else
				{
					// Reset the widget from the template widget with the same id.
					if (attributeVisibility != null) {
						Object templateWidget = findWidgetByPath(template, itemId);
						if(templateWidget != null && templateWidget != LuaNil.nil)
						{
							LuaWidget.c widgetType = ((LuaWidget) widget).getSegUIWidgetType();
							if (((LuaWidget) widget).flexParams == null)
								((LuaWidget)widget).setFlexLayoutParams();
							SegmentViewHelper.resetView(((LuaWidget) widget).getWidget());
							if (((LuaWidget) widget).bIsSwipgeGestureRegistered)
								SegmentViewHelper.resetSwipeView(((LuaWidget) widget).getWidget());
							((LuaWidget) widget).resetWidget((LuaWidget) templateWidget, attributeVisibility.get(widgetType));
						}
					}
					((LuaWidget) widget).setWidgetInSegUIEventListener(this.widgetTableProvider, rootWidget);
					// Widgets with no entry in the widget data map keep the template reset and
					// listener from above but receive no row data.
					widgetData = hashtable.get(itemId);
					if(widgetData == null)
						continue;
					if (null == (((LuaWidget) widget).mSegUIWidgetDataChangeHolder) && holder != null)
					{
						WidgetData widgetDataObj = new WidgetData(holder.itemView, widgetData);
						widgetDataObj.nativeWidget = rootWidget;
						((LuaWidget)widget).setWidgetInSegUIDataChageListener(this.dataChangeHandler, widgetDataObj);
					}
					if(holder == null && ((LuaWidget) widget) instanceof jt)
						((LuaWidget) widget).setWidgetInSegUIDataChageListener(this.dataChangeHandler, null);
					data = dataMap.get(widgetData);
					if(data != null && data != LuaNil.nil)
					{
						if(data instanceof LuaTable)
						{
							LuaTable luaData = (LuaTable) data;
							copyProperties((LuaTable) widget, luaData);
							// An empty table is still given to a jt widget as its default
							// property, so the property is always set, even when there is nothing
							// to copy.
							if(luaData.map.size() == 0 && ((LuaWidget) widget) instanceof jt)
								((LuaTable) widget).setTable(((LuaWidget) widget).getWidgetDefaultProperty(), data);
							if(((LuaTable)widget).getTable(ATTR_WIDGET_SWIPE_MOVE)!=LuaNil.nil)
							{
								((LuaWidget)widget).setSegUISwipeConfigGestures();
							}
						}
						else
							((LuaTable) widget).setTable(((LuaWidget) widget).getWidgetDefaultProperty(), data);

						if(holder != null && widget instanceof jt && (itemId.equals(imageIdentifier) || ((LuaTable) widget).getTable(ATTR_WIDGET_ID).equals(imageIdentifier)) && (segmentModel.selectionBehavior ==2 || segmentModel.selectionBehavior ==1))
						{
							this.applyRowData(holder, (LuaTable) widget);
						}

						// A visible widget whose data is the empty string is hidden unless it is
						// an input widget. Any other value shows it again, which undoes hiding
						// left over from a reused row.
						if((Boolean)((LuaTable)widget).getTable(ATTR_WIDGET_ISVISIBLE))
						{
							if(data.equals("") && (!(((LuaWidget) widget).isInputWidget())))
								((LuaWidget)widget).setVisibility(false);
							else
								((LuaWidget)widget).setVisibility(true);
						}

					}
					else
					{
						// With no data for this id, a visible widget that is neither a container
						// nor an input widget is hidden, and the loop skips the reset of
						// properties for it.
						data = new LuaTable();
						boolean isVisible = (Boolean) CommonUtil.d(((LuaTable) widget).getTable(ATTR_WIDGET_ISVISIBLE), 0, Boolean.TRUE);
						if (!(widget instanceof gv) && !(widget instanceof ex) && isVisible && !(((LuaWidget) widget).isInputWidget()))
						{
							((LuaWidget) widget).setVisibility(false);
							continue;
						}
					}
					if(data instanceof LuaTable)
						updateResetPropsToSegmentWidgets((LuaWidget) widget, (LuaTable) data);
				}
			}
		}
		// The root widget is handled after its children. A missing or non-table row entry still
		// resets its properties, using an empty table.
		String id = (String) rootWidget.getTable(ATTR_WIDGET_ID);
		HashSet<String> attributes = null;
		if (attributeVisibility != null && (attributes = attributeVisibility.get(rootWidget.getSegUIWidgetType())) != null)
		{
			SegmentViewHelper.resetView(rootWidget.getWidget());
			rootWidget.resetWidget(template, attributes);
		}
		Object obj = dataMap.get(id);
		if(obj instanceof LuaTable)
		{
			LuaTable row = (LuaTable) obj;
			copyProperties(rootWidget, row);
		}
		else
			obj = new LuaTable();
		updateResetPropsToSegmentWidgets(rootWidget, (LuaTable) obj);
		if (null == (rootWidget.mSegUIWidgetDataChangeHolder) && holder != null)
		{
			WidgetData widgetDataObj = new WidgetData(holder.itemView, id);
			widgetDataObj.nativeWidget = rootWidget;
			(rootWidget).setWidgetInSegUIDataChageListener(this.dataChangeHandler, widgetDataObj);
		}

		if(rootWidget.aaK)
			ak.c(rootWidget, rootWidget.controller);
	}

	private void setListenerRecursively(gv widgetContainer, gv UIRootWidget)
	{
		if(widgetContainer == null)
			return;
		ArrayList<LuaWidget> children = widgetContainer.aaB;
		int size = widgetContainer.aaB.size();
		// Depth first, and each child, containers included, gets the listener after its own
		// subtree.
		for(int i = 0; i < size; i++)
		{
			LuaWidget child = children.get(i);
			if(child instanceof gv)
				setListenerRecursively((gv)child, UIRootWidget);
			else if(child instanceof ex)
				setListenerRecursively(((ex)child).Vu, UIRootWidget);
			child.setWidgetInSegUIEventListener(this.widgetTableProvider, UIRootWidget);
		}
	}

	/**
	 * Records the properties that row data set on a widget under the widget's type, so that a
	 * later bind of the same view first resets them from the template.
	 */
	private void updateResetPropsToSegmentWidgets(LuaWidget widget, LuaTable data)
	{
		for (Enumeration keys = data.map.keys(); keys.hasMoreElements();)
			addWidgetAttribute(widget.getSegUIWidgetType(), ((String) keys.nextElement()).intern());
	}

	private void applyRowData(SegmentAdapterBase.RowHolder holder, LuaTable table)
	{
		int position = holder.getAdapterPosition();
		// A holder that is not bound to an adapter position has no row to read, so nothing is
		// applied.
		if(position == RecyclerView.NO_POSITION) return;
		RowItem rowItem = this.segmentModel.getItem(position);
		RowMetaInfo metaInfo = rowItem.metaInfo;

		if(metaInfo == null) return;
		// Initial, unselected and selected values are captured only on the first bind of a row.
		// Later binds reuse them even if the cached fields change.
		if(metaInfo.initialState == null)
			metaInfo.initialState = ((jt) table).rS();
		if(metaInfo.unselectedImage == null)
			metaInfo.unselectedImage = (unselectedStateImage != null) ? ((String) unselectedStateImage) : null;
		if(metaInfo.selectedImage == null)
			metaInfo.selectedImage = (selectedStateImage != null) ? ((String) selectedStateImage) : null;

		// The unselected value is always written first and is then overwritten for selected rows,
		// so a reused view never keeps the selected value.
		table.setTable(jt.agF, metaInfo.unselectedImage);
		if(rowItem.selected)
			table.setTable(jt.agF, metaInfo.selectedImage);
	}

	private LuaTable getScrollPosition()
	{
		// Returns null while the widget is backed up or has no list or layout manager. It also
		// returns null when no row is visible.
		if ((this.amR == LuaWidget.KONY_WIDGET_BACKUP) || recyclerView == null || layoutManager == null)
		{
			return null;
		}
		LuaTable scrollPosition = null;
		int pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		if(pos != RecyclerView.NO_POSITION)
		{
			LinearLayoutManager linLayoutMgr = (LinearLayoutManager) layoutManager;
			View firstChild = linLayoutMgr.getChildAt(0);
			int scrollOffset = 0;
			// This assumes child 0 of the layout manager is the first visible item, so pos and
			// firstChild refer to the same row.
			if(pos > 0)
				scrollOffset = computeOffsetBefore(pos) + Math.abs(firstChild.getTop());
			else
				scrollOffset = Math.abs(firstChild.getTop());
			scrollPosition = new LuaTable(2, 0);
			// x is always 0 because the list scrolls only vertically.
			scrollPosition.setTable("x", CommonUtil.fH(0));
			scrollPosition.setTable("y", CommonUtil.fH(scrollOffset));
			scrollPosition.setTable("rowPosition", this.getFirstVisibleRow());
		}
		return scrollPosition;
	}

	private void restoreScrollPosition(LuaTable scrollPosition)
	{
		if ((this.amR == LuaWidget.KONY_WIDGET_BACKUP) || recyclerView == null)
		{
			return;
		}
		long value = SegLayoutWidget.DimensionSpec.parse(scrollPosition.getTable("y"));
		// converts the stored offset to pixels against the list height
		int scrollOffset = (int) SegLayoutWidget.DimensionSpec.resolve(value, 268435456L, (recyclerView.getMeasuredHeight()));
		final int[] rowInfo = findRowAtOffset(scrollOffset);
		if(rowInfo != null && rowInfo.length >= 2)
		{
			// The row's start minus the target offset. A row starting at 300 with a target of 340
			// gives -40, which moves that row 40 px up past the top.
			final int offset = rowInfo[1] - scrollOffset;
			// Posted so the scroll runs after the list has laid out. It is skipped if the widget
			// has left the restore state by then.
			recyclerView.post(new Runnable()
			{
				public void run()
				{
					if (amR == LuaWidget.KONY_WIDGET_RESTORE)
					{
						((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(rowInfo[0], offset);
					}
				}
			});
		}
	}

	private void restoreScrollState(int operation)
	{
		// Only the operation equal to flagOn (1) restores. A missing stored position is skipped.
		if (operation == flagOn)
		{
			Object obj = super.getTable(prevScrollPositionKey);
			if (obj != LuaNil.nil)
			{
				LuaTable scrollPosition = (LuaTable) obj;
				restoreScrollPosition(scrollPosition);
			}
		}
	}

	/**
	 * These values are only compared against one another through scrollState. They start at 1000
	 * so they are kept apart from small counts.
	 */
	protected static int beginState = 1000;
	protected static int endState = 1001;
	protected static int idleState = 1002;

	/*
	 * scrollState keeps track of the various states of the segment.
	 */
	protected int scrollState = idleState;

	private ListLayoutState scrollListener = new ListLayoutState()
	{

		@Override
		public void onReachingBeginning()
		{
			Object scrolling = RecyclerSegmentWidget.this.getTable(scrollingEventsKey);
			if(scrolling != LuaNil.nil)
			{
				LuaTable scrollingEvents = (LuaTable) scrolling;
				Object callBack = scrollingEvents.getTable(onReachingBeginingKey);
				if(callBack != LuaNil.nil)
				{

					boolean isLoggable = KonyMain.db;

					// Setting the scrollState to beginState
					scrollState = RecyclerSegmentWidget.beginState;
					// Every scroll callback sets scrollState first and then queues the callback as
					// msg.obj with what 1. The widget itself goes in the bundle under "key0".
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = callBack;
					Bundle bundle = new Bundle(1);
					bundle.putSerializable("key0", RecyclerSegmentWidget.this);
					msg.setData(bundle);
					KonyMain.getActContext();
					KonyMain.X().sendMessage(msg);
				}
			}

		}

		@Override
		public void onReachingEnd()
		{
			Object scrolling = RecyclerSegmentWidget.this.getTable(scrollingEventsKey);
			if(scrolling != LuaNil.nil)
			{
				LuaTable scrollingEvents = (LuaTable) scrolling;
				Object callBack = scrollingEvents.getTable(onReachingEndKey);
				if(callBack != LuaNil.nil)
				{
					boolean isLoggable = KonyMain.db;

					// Setting the scrollState to endState
					scrollState = RecyclerSegmentWidget.endState;
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = callBack;
					Bundle bundle = new Bundle(1);
					bundle.putSerializable("key0", RecyclerSegmentWidget.this);
					msg.setData(bundle);
					KonyMain.getActContext();
					KonyMain.X().sendMessage(msg);

				}
			}

		}

		@Override
		public void onPullToRefresh()
		{
			Object scrolling = RecyclerSegmentWidget.this.getTable(scrollingEventsKey);
			if(scrolling != LuaNil.nil)
			{
				LuaTable scrollingEvents = (LuaTable) scrolling;
				Object callBack = scrollingEvents.getTable(onPullKey);
				if(callBack != LuaNil.nil)
				{
					boolean isLoggable = KonyMain.db;

					// Setting the scrollState to beginState
					scrollState = RecyclerSegmentWidget.beginState;
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = callBack;
					Bundle bundle = new Bundle(1);
					bundle.putSerializable("key0", RecyclerSegmentWidget.this);
					msg.setData(bundle);
					KonyMain.getActContext();
					KonyMain.X().sendMessage(msg);
				}
			}

		}

		@Override
		public void onPushToRefresh()
		{
			Object scrolling = RecyclerSegmentWidget.this.getTable(scrollingEventsKey);
			if(scrolling != LuaNil.nil)
			{
				LuaTable scrollingEvents = (LuaTable) scrolling;
				Object callBack = scrollingEvents.getTable(onPushKey);
				if(callBack != LuaNil.nil)
				{
					boolean isLoggable = KonyMain.db;

					// Setting the scrollState to endState
					scrollState = RecyclerSegmentWidget.endState;
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = callBack;
					Bundle bundle = new Bundle(1);
					bundle.putSerializable("key0", RecyclerSegmentWidget.this);
					msg.setData(bundle);
					KonyMain.getActContext();
					KonyMain.X().sendMessage(msg);
				}
			}

		}

		public boolean isContentReset()
		{
			return reachingBeginningEnabled;
		}

		public boolean isPushing()
		{
			return reachingEndEnabled;
		}

		@Override
		public boolean isPullToRefreshEnabled()
		{
			return pullToRefreshEnabled;
		}

		@Override
		public boolean isPushToRefreshEnabled()
		{
			return pushToRefreshEnabled;
		}

		@Override
		public void onTouchDown()
		{
			scrollState = RecyclerSegmentWidget.idleState;
		}


	};

	private void refreshItemAnimator()
	{
		if (this.amR == LuaWidget.KONY_WIDGET_BACKUP)
		{
			return;
		}

		if (KonyMain.cZ >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// The animator is created once and reused, so later calls only apply the new animation
			// config.
			if (rowAnimator == null)
			{
				rowAnimator = new CssItemAnimator(this, this.recyclerView, this.segmentModel);
				recyclerView.setItemAnimator(rowAnimator);
			}
		}

		rowAnimator.setCallback(rowDisplayCallback);
	}

	private void updateItemAnimator(SegmentAdapterBase.RowHolder holder, RowItem rowItem)
	{
		// Refreshes when an animation parameter is set, on a call with neither holder nor row, for
		// a template row that has its own animation, or when the model has a data table.
		if (rowDisplayCallback != null
				|| (holder == null && rowItem == null)
				|| (rowItem != null && holder != null && holder.widget instanceof TemplateWidget
					&& (rowItem.addAnimation != null || rowItem.updateAnimation != null))
				|| (holder != null && segmentModel.visibleAnimation != null))
		{
			refreshItemAnimator();
		}
	}

	/**
	 * Hook to take care of changes that need to be done onAnimationEnd
	 */
	@Override
	public final void onWidgetAnimationEnd()
	{
		super.onWidgetAnimationEnd();
		if (this.amR == LuaWidget.KONY_WIDGET_RESTORE && layoutManager != null)
		{
			// The first visible row is read before refreshData, so the list can return to the same
			// row once the data is rebuilt.
			int curGlobalPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			refreshData();
			((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(curGlobalPos, dividerDecoration.getDividerSize());
		}
	}

    final class SegmentAdapter extends SegmentAdapterBase {
        private RecyclerSegmentWidget owner;

        public SegmentAdapter(SegmentModel segmentModel, RecyclerSegmentWidget recyclerSegmentWidget) {
            super(segmentModel, recyclerSegmentWidget);
            this.owner = RecyclerSegmentWidget.this;
        }

        @Override
        public final RowHolder createHolder(ViewGroup viewGroup, int viewType) {
            return super.createHolder(viewGroup, viewType);
        }

        // Clears the animation state of a holder that leaves the screen.
        private static void recycleHolder(RowHolder recycled) {
            if (recycled != null && recycled.widget != null && recycled.widget.hasAnimations()) {
                recycled.widget.cleanAnimations(true);
            }
            recycled.updateAnimation = null;
            recycled.removeAnimation = null;
            recycled.addAnimation = null;
            recycled.animationListener = null;
            recycled.animState = -1;
        }

        @Override
        public final void bindHolder(RowHolder rowHolder, int position) {
            super.bindHolder(rowHolder, position);
            Object itemView = rowHolder.itemView;
            if (itemView instanceof SegLayoutWidget) {
                ((SegLayoutWidget) itemView).setInSegment(true);
                // Rows of a non-animated segment get the recycler's measured height, so heights
                // given relative to the segment resolve against it.
                if (this.owner.segmentModel.wrapContent == false) {
                    ((SegLayoutWidget) itemView).setParentHeight(this.owner.recyclerView.getMeasuredHeight());
                }
            }
            RowItem rowItem = this.owner.segmentModel.getItem(position);

            // set up the animation state of newly created holders
            if (rowHolder.getOldPosition() == RecyclerView.NO_POSITION) {
                // changeType 0 selects the add animation (type 0); any other value selects the
                // update animation (type 2).
                if (rowItem.changeType == 0) {
                    rowHolder.addAnimation = rowItem.addAnimation;
                    rowHolder.animState = 0;
                } else {
                    rowHolder.updateAnimation = rowItem.updateAnimation;
                    rowHolder.animState = 2;
                }
            }
            // Animator updates and item animation happen only while the list is scrolling, and
            // animateItem only when no rowDisplayCallback is set.
            if (this.owner.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                this.owner.updateItemAnimator(rowHolder, rowItem);
                if (this.owner.rowAnimator != null && rowHolder.widget != null && this.owner.rowDisplayCallback == null) {
                    CssItemAnimator.animateItem(this.owner.segmentModel.visibleAnimation, rowHolder);
                }
            }
        }

        @Override
        protected final void fillRow(RowHolder rowHolder, Hashtable hashtable, gv luaWidget) {
            this.owner.bindItem(rowHolder, hashtable, luaWidget);
        }

        @Override
        protected final void onRowTouched(int sectionIndex, int rowIndex, boolean bl) {
            this.owner.sendRowTouchEvent(sectionIndex, rowIndex, bl);
        }

        @Override
        protected final View createRowView(RowItem rowItem) {
            return this.owner.createItemView(rowItem);
        }

        @Override
        protected final View createHeaderView() {
            View view;
            if ((view = this.owner.recyclerView.getHeaderView()) != null) {
                return view;
            }
            return null;
        }

        @Override
        protected final View createFooterView() {
            View view;
            if ((view = this.owner.recyclerView.getFooterView()) != null) {
                return view;
            }
            return null;
        }

        @Override
        protected final String resolveContentDescription(LuaTable luaTable, String string) {
            LuaTable table = luaTable == null && luaTable == LuaNil.nil ? null : luaTable;
            return this.owner.a(table, string);
        }

        @Override
        public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
            RowHolder recycled = (RowHolder) viewHolder;
            super.onViewDetachedFromWindow(recycled);
            RecyclerSegmentWidget.SegmentAdapter.recycleHolder(recycled);
            // The activity context can be null; the input method manager is fetched once and
            // cached on the owner.
            if (KonyMain.getActContext() != null) {
                // hide the keypad when the row holding the focus scrolls away
                if (this.owner.inputMethodManager == null) {
                    this.owner.inputMethodManager = (InputMethodManager) KonyMain.getActContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                if (this.owner.inputMethodManager.isActive()) {
                    View focusedView = recycled.itemView.findFocus();
                    if (focusedView != null) {
                        // The root view's token is used because the detached row's own window
                        // token is no longer the one showing the keypad.
                        this.owner.inputMethodManager.hideSoftInputFromWindow(WindowHelper.getInstance().getRootView().getWindowToken(), 0);
                    }
                }
            }
        }

        @Override
        public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
            RowHolder recycled = (RowHolder) viewHolder;
            super.onViewAttachedToWindow(recycled);
            this.owner.updateItemAnimator(recycled, null);
            // A change animation starts only while scrolling, and only if the template has none
            // running already.
            if (this.owner.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                if (this.owner.rowAnimator != null && recycled.widget != null && !recycled.widget.hasAnimations()) {
                    KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + recycled.itemView);
                    this.owner.rowAnimator.animateVisibleRow(this.owner.segmentModel.visibleAnimation, this.owner.segmentModel.invisibleAnimation, recycled, null);
                }
            }
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
            RowHolder recycled = (RowHolder) viewHolder;
            super.onViewRecycled(recycled);
            recycleHolder(recycled);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RowHolder rowHolder = (RowHolder) viewHolder;
            this.bindHolder(rowHolder, position);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return super.createHolder(viewGroup, viewType);
        }
    }

    public final void sendRowTouchEvent(int sectionIndex, int rowIndex, boolean flag) {
        // map the displayed indices back to the indices of the original data
        if (filteredData != null) {
            // While filteredData is set, the displayed "section row" pair is mapped through
            // flatIndexMap to the pair in the original data, for example "0 3" to "1 0". Every
            // displayed pair needs an entry, otherwise split runs on null.
            String result[] = ((String) flatIndexMap.get(sectionIndex + " " + rowIndex)).split(" ");
            sectionIndex = Integer.parseInt(result[0]);
            rowIndex = Integer.parseInt(result[1]);
        }
        // The click is posted to the message handler rather than run here: obj carries the
        // function, and key0 to key3 become its arguments in order (widget, section, row, flag).
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = rowClickFunction;
        Bundle b = new Bundle(4);
        b.putSerializable("key0", this);
        b.putSerializable("key1", sectionIndex);
        b.putSerializable("key2", rowIndex);
        b.putSerializable("key3", flag);
        b.putSerializable("DropMultipleTaps", Boolean.TRUE);
        msg.setData(b);
        KonyMain.X().sendMessage(msg);
    }

    @Override
    public final void setTouchListener() {
        // the handlers are registered only once
        if (this.touchListener == null) {
            this.touchListener = new View.OnTouchListener() {

                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    handleDragEvent(motionEvent);
                    // Returning false leaves the event to the view's own touch handling.
                    return false;
                }
            };
            this.getWidget().setOnTouchListener(this.touchListener);
        }
        if (this.dragHandler == null) {
            this.dragHandler = new SegTouchListener() {
                @Override
                public final void handleTouch(MotionEvent motionEvent) {
                    RecyclerSegmentWidget.this.handleDragEvent(motionEvent);
                }
            };
            // Motion events that the recycler reports through touchListener also reach the
            // drag handling.
            this.recyclerView.touchListener = this.dragHandler;
        }
    }

    private SegTouchListener dragHandler = null;

    @Override
    public final void cleanup() {
        // Once the state is backup, further calls return at once, so cleanup runs only once per
        // restore.
        if (this.amR == KONY_WIDGET_BACKUP) {
            return;
        }
        this.clearSearch();
        LuaTable table;
        // The scroll position is read while the recycler view is still live, before it is reset
        // and dropped below.
        if ((table = this.getScrollPosition()) != null) {
            super.setTable(prevScrollPositionKey, table);
        }

        super.cleanup();
        if (this.recyclerView != null) {
            this.recyclerView.cleanup();
            this.dragHandler = null;
            this.recyclerView = null;
            this.rowAnimator = null;
            this.dragListener = null;
            this.itemTouchHelper = null;
        }
        if (this.headerRows != null) {
            for (RowItem rowItem : this.headerRows) {
                if (rowItem.widget != null)
                    rowItem.widget.cleanup();
            }
            this.headerRows.clear();
            this.headerRows = null;
        }
        if (this.footerRows != null) {
            for (RowItem rowItem : this.footerRows) {
                if (rowItem.widget != null)
                    rowItem.widget.cleanup();
            }
            this.footerRows.clear();
            this.footerRows = null;
        }
        // This check must come before amR becomes backup, because it relies on the
        // restored state.
        if (this.amR == KONY_WIDGET_RESTORE && this.adapter != null) {
            this.adapter.releaseRows();
        }
        this.amR = KONY_WIDGET_BACKUP;
    }

    @Override
    public String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }

    private boolean hasExplicitHeight() {
        return this.anr != -1.0f;
    }

    protected final void updateHeight() {
        // Inside a flex parent the height is not set here.
        if (isParentTypeFlex()) {
            return;
        }
        int height;
        int baseHeight;
        switch (this.amk) {
            default: {
                return;
            }
            // Unit 2 takes a percentage of the screen height, for example 50 of 1920 px gives 960.
            case 2: {
                if (this.anr >= 0.0f) {
                    baseHeight = KonyMain.getActContext().getScreenHeight();
                    height = (int) ((float) baseHeight * this.anr / 100.0f);
                    this.recyclerView.setListHeight(height);
                    return;
                }
                if (this.anr < 0.0f && this.autogrowEnabled) {
                    // A negative percent with autogrow gives content height -1; otherwise -2.
                    this.recyclerView.setListHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    return;
                } else {
                    this.recyclerView.setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    return;
                }
            }
            case 1:
        }
        // Unit 1 takes a percentage of the parent height, or of the activity content height when
        // the parent height is -1.
        if (this.anr >= 0.0f) {
            if (this.parentHeight != -1) {
                baseHeight = this.parentHeight;

                height = (int) ((float) baseHeight * this.anr / 100.0f);
            } else {
                baseHeight = KonyMain.getActContext().getContentHeight();
                height = (int) ((float) baseHeight * this.anr / 100.0f);
            }
            this.recyclerView.setListHeight(height);
            return;
        }
        // Only anr exactly -1 counts as no explicit height: -1 with autogrow gives -1,
        // while -2 with autogrow still gives -2.
        if (!(this.anr < 0.0f) || !this.autogrowEnabled || this.hasExplicitHeight()) {
            this.recyclerView.setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }
        this.recyclerView.setListHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public final void onScrollEvent(String callBackKey) {
        Object handler;
        // The handler is posted with hideProgress set; any failure is only logged at level 2 and
        // not rethrown.
        if ((handler = super.getTable(callBackKey)) != LuaNil.nil) {
            try {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = (Function) handler;
                Bundle b = new Bundle(1);
                b.putSerializable("key0", this);
                b.putSerializable("hideProgress", Boolean.TRUE);
                msg.setData(b);
                KonyMain.X().sendMessage(msg);
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
            }
        }
    }

    final class SelectionTracker implements LayoutCallback {

        private int selectedSection;
        private int selectedRow;
        private int pendingRow;
        private int[] previousPosition;
        private int[] currentPosition;

        SelectionTracker() {
            selectedSection = -1;
            selectedRow = -1;
            pendingRow = -1;
            previousPosition = null;
            currentPosition = null;
        }

        @Override
        public final boolean canDrag(int position) {
            int[] positions;
            // Only positions that map to a row index other than -1 can be scrolled to.
            if ((positions = RecyclerSegmentWidget.this.segmentModel.sectionRowForPosition(position)) != null && positions[1] != -1) {
                return true;
            }
            return false;
        }

        @Override
        public final int getDragState() {
            return this.selectedSection;
        }

        @Override
        public final void setDragState(int selectedSection, int selectedRow, int pendingRow) {
            this.selectedSection = selectedSection;
            this.selectedRow = selectedRow;
            this.pendingRow = pendingRow;
        }

        @Override
        public final void onDragAction(int action, int position, int target) {
            // Action 0 records the start position, 1 moves the adapter item, and 2 resolves
            // pendingRow and reports the move.
            switch (action) {
                default: {
                    return;
                }
                case 0: {
                    this.previousPosition = RecyclerSegmentWidget.this.segmentModel.sectionRowForPosition(position);
                    return;
                }
                case 1: {
                    RecyclerSegmentWidget.this.adapter.moveItem(position, target);
                    return;
                }
                case 2:
            }
            // selectedSection is reset before the early returns, so it is -1 even when no callback
            // follows.
            this.selectedSection = -1;
            this.currentPosition = RecyclerSegmentWidget.this.segmentModel.sectionRowForPosition(this.pendingRow);
            // Without both positions, neither the selection nor the callback changes.
            if (this.previousPosition == null || this.currentPosition == null) return;
            RecyclerSegmentWidget.this.segmentModel.selectedSection = this.currentPosition[0];
            RecyclerSegmentWidget.this.segmentModel.selectedRow = this.currentPosition[1];
            if (RecyclerSegmentWidget.this.dragCompletedCallback == null) return;
            LuaTable fromTable = new LuaTable(2, 0);
            fromTable.setTable(RecyclerSegmentWidget.sectionIndexKey, CommonUtil.fH(this.previousPosition[0]));
            // A row index of -1 is left out, so the table then holds only sectionIndex.
            if (this.previousPosition[1] != -1) {
                fromTable.setTable(RecyclerSegmentWidget.rowIndexKey, CommonUtil.fH(this.previousPosition[1]));
            }
            LuaTable toTable = new LuaTable(2, 0);
            toTable.setTable(RecyclerSegmentWidget.sectionIndexKey, CommonUtil.fH(this.currentPosition[0]));
            if (this.currentPosition[1] != -1) {
                toTable.setTable(RecyclerSegmentWidget.rowIndexKey, CommonUtil.fH(this.currentPosition[1]));
            }
            Message message = Message.obtain();
            message.what = 1;
            message.obj = (Function) RecyclerSegmentWidget.this.dragCompletedCallback;
            Bundle bundle = new Bundle(3);
            bundle.putSerializable("key0", RecyclerSegmentWidget.this);
            bundle.putSerializable("key1", fromTable);
            bundle.putSerializable("key2", toTable);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.X().sendMessage(message);
        }
    }

    public final boolean canPropagateChildrenToParent() {
        return false;
    }

    // Sum of the heights (with dividers) of all rows before the given position.
    private int computeOffsetBefore(int position) {
        if (this.sections == null || this.sections.isEmpty()) {
            return 0;
        }
        int offset = 0;
        int itemCount = this.adapter.getItemCount();
        if (position < 0 || position >= itemCount) {
            return 0;
        }
        for (int i = 0; i < position; i++) {
            // Each autogrow row is cloned and bound on every call, so the cost grows with
            // position.
            RowItem rowItem = this.segmentModel.getItem(i);
            if (rowItem != null && rowItem.widget != null) {
                offset += this.measureRowHeight(rowItem) + this.dividerDecoration.getDividerSize();
            }
        }
        return offset;
    }

    private int measureRowHeight(RowItem rowItem) {
        int height;
        if (RecyclerSegmentWidget.isAutogrowRow((gv) rowItem.widget)) {
            // autogrow rows are measured from a bound copy of the template
            gv row = (gv) rowItem.widget.f(this);
            this.bindItem(null, ((LuaTable) rowItem.data).map, row);
            View objectView = row.getWidget();
            if (objectView instanceof SegLayoutWidget) {
                ((SegLayoutWidget) objectView).setInSegment(true);
                ((SegLayoutWidget) objectView).setParentHeight(recyclerView.getMeasuredHeight());
            }
            height = recyclerView.measureHeight(objectView);
        } else if (rowItem.isHeader || rowItem.isFooter) {
            height = rowItem.widget.getWidget().getMeasuredHeight();
        } else {
            // the height set in the row data wins over the template's height
            LuaTable tableData = (LuaTable) ((LuaTable) rowItem.data).map.get(((LuaTable) rowItem.widget).getTable("id"));
            Object heightValue = null;
            if (tableData != null) {
                heightValue = tableData.getTable(ATTR_WIDGET_HEIGHT);
            }
            if (heightValue == LuaNil.nil || heightValue == null) {
                heightValue = ((LuaTable) rowItem.widget).getTable(ATTR_WIDGET_HEIGHT);
            }
            long dimensions = SegLayoutWidget.DimensionSpec.parse(heightValue);
            // The parsed height is resolved against the recycler's measured height.
            height = (int) SegLayoutWidget.DimensionSpec.resolve(dimensions, 805306368L, recyclerView.getMeasuredHeight());
        }
        return height;
    }

    private static boolean isAutogrowRow(gv row) {
        // Only autogrowMode equal to 1 counts; nil or a value that does not convert to a number
        // gives false.
        Object autogrow = ((LuaTable) row).getTable(autogrowKey);
        if (autogrow != LuaNil.nil) {
            Double mode = (Double) CommonUtil.i(autogrow, 1);
            return mode == null ? false : (mode.intValue() == 1);
        }
        return false;
    }

    // Returns the position of the row containing the offset and the offset at which that row starts.
    private int[] findRowAtOffset(int scrollOffset) {
        // Null means no sections, a negative offset, or an offset beyond the last row.
        if (this.sections == null || this.sections.isEmpty() || scrollOffset < 0) {
            return null;
        }
        int currentPos = 0;
        int totalItems = this.adapter.getItemCount();
        for (int position = 0; position < totalItems; ++position) {
            RowItem rowItem = this.segmentModel.getItem(position);
            if (rowItem == null || rowItem.widget == null) continue;
            int rowHeight = this.measureRowHeight(rowItem) + this.dividerDecoration.getDividerSize();
            // An offset equal to a row's end belongs to that row: with rows of 100 and divider 2,
            // offset 102 gives {0, 0} and 103 gives {1, 102}.
            if (scrollOffset <= currentPos + rowHeight) {
                return new int[]{position, currentPos};
            }
            currentPos += rowHeight;
        }
        return null;
    }

    public final void setGradientBackground(Object colorList, int darkBgColor, Object fillryule) {
        // Outside the restored state this call does nothing; the new skin is kept in
        // segmentModel.rowSkin, then the rows and data are refreshed.
        if (this.amR == KONY_WIDGET_RESTORE) {
            this.segmentModel.rowSkin = this.getSkin((int[]) colorList, darkBgColor, (float[]) fillryule);
            if (this.adapter != null) {
                this.adapter.invalidateRowSkins();
            }
            this.refreshData();
        }
    }

    public final void setBackgroundColor(Object fillRule) {
        if (this.amR == KONY_WIDGET_RESTORE) {
            this.segmentModel.rowSkin = this.getSkin(fillRule);
            if (this.adapter != null) {
                this.adapter.invalidateRowSkins();
            }
            this.refreshData();
        }
    }

    public final void setBorderColor(Object fillRule) {
        if (this.amR == KONY_WIDGET_RESTORE) {
            this.segmentModel.rowSkin = this.getGradientBorderSkin(fillRule);
            if (this.adapter != null) {
                this.adapter.invalidateRowSkins();
            }
            this.refreshData();
        }
    }

    public final void setGradientBorder(Object colorList, int darkColor, Object fillRule) {
        if (this.amR == KONY_WIDGET_RESTORE) {
            this.segmentModel.rowSkin = this.getGradientBorderSkin((int[]) colorList, darkColor, (float[]) fillRule);
            if (this.adapter != null) {
                this.adapter.invalidateRowSkins();
            }
            this.refreshData();
        }
    }

    public final void setBorderWidth(Object fillRule) {
        if (this.amR == KONY_WIDGET_RESTORE) {
            this.segmentModel.rowSkin = this.getUpdatedSkinWithBorderWidth(fillRule);
            if (this.adapter != null) {
                this.adapter.invalidateRowSkins();
            }
            this.refreshData();
        }
    }

    public final void setCornerRadius(Object fillRule) {
        if (this.amR == KONY_WIDGET_RESTORE) {
            this.segmentModel.rowSkin = this.getUpdatedSkinWithCornerRadius(fillRule);
            if (this.adapter != null) {
                this.adapter.invalidateRowSkins();
            }
            this.refreshData();
        }
    }

    public final eb getDefaultSkin() {
        return an.bm(super.getTable(rowSkinKey));
    }

    private void addSectionsToData(LuaTable sectionsTable, int index) {
        Object stored = super.getTable(dataKey);
        LuaTable dataTable = stored != LuaNil.nil ? (LuaTable) stored : new LuaTable();
        Vector<Object> existingSections = dataTable.list;
        Vector<Object> newSections = sectionsTable.list;
        // Adding an empty list leaves the data unchanged.
        if (newSections.size() == 0) {
            return;
        }
        // Existing data and new data must both have sections; the check runs only when data
        // already exists, and raises error code 9999.
        if (existingSections.size() != 0 && (!this.isSectioned(existingSections, 0) || !this.isSectioned(newSections, 0))) {
            throw new LuaError(new StringBuilder("calling addSectionAt() on SegmentedUI2 having id '").append(super.getTable(ATTR_WIDGET_ID)).append("' is invalid if it is already set with data having no sections").toString(), 9999);
        }
        // An index at or past the end appends, for example index = 5 with 2 sections inserts at 2.
        if (existingSections.size() <= index) {
            existingSections.addAll(newSections);
        } else {
            existingSections.addAll(index, newSections);
        }
        // The table is written back with setTable even when it already held this list.
        super.setTable(dataKey, dataTable);
    }

    private void removeSectionFromData(int sectionIndex) {
        Object stored = super.getTable(dataKey);
        if (stored == LuaNil.nil) {
            return;
        }
        LuaTable dataTable = (LuaTable) stored;
        Vector dataSections = dataTable.list;
        // No data, data without sections, or an index at or past the end leave the data unchanged.
        if (!this.isSectioned(dataSections, 0) || dataTable.size() <= sectionIndex) {
            return;
        }
        dataSections.remove(sectionIndex);
        super.setTable(dataKey, dataTable);
    }

    public final View getViewForAutomation() {
        return this.recyclerView;
    }

    private Object getOrCreateTemplate(Object object) {
        Object obj = templatesByName.get(object);
        if (obj == null) {
            obj = SegCacheUtil.createTemplate(object);
            // Keys are stored as String, so the lookup key must be a String.
            this.templatesByName.put((String) object, obj);
        }

        return obj;
    }

    // Resolves a dot separated path of widget ids, searching inside boxes when a part is not a direct child.
    private Object findWidgetByPath(gv luaWidget, String path) {
        if (luaWidget == null) {
            return null;
        }
        String paths[] = path.split("\\.");
        // A single part is looked up directly on the container.
        if (paths != null && paths.length == 1) {
            return ((LuaTable) luaWidget).getTable(path);
        }
        Object obj = luaWidget;
        for (String path1 : paths) {
            if (((LuaWidget) obj).getTable(path1) != LuaNil.nil) {
                obj = (LuaWidget) ((LuaWidget) obj).getTable(path1);
            } else {
                if (!(obj instanceof BoxWidget)) {
                    return null;
                }
                // foundWidget is cleared first because the search stops as soon as it is non-null.
                this.foundWidget = null;
                BoxWidget boxItem = (BoxWidget) obj;
                Object found = this.findWidgetById(boxItem.container, path1);
                if (found != null) {
                    // A match inside a box is returned at once and the remaining path parts are
                    // not applied.
                    return (LuaWidget) found;
                }
                return null;
            }
        }
        return obj;
    }

    private Object foundWidget = null;

    // Depth-first search for a child with the given id; the match is kept in foundWidget.
    private Object findWidgetById(gv container, String widgetId) {
        if (container == null) {
            return null;
        }

        ArrayList children = container.aaB;
        int n = children.size();
        for (int i = 0; i < n; ++i) {
            LuaWidget lw = (LuaWidget) children.get(i);
            if (lw instanceof gv) {
                // Containers are descended into and their own ids are not compared.
                findWidgetById((gv) lw, widgetId);
                if (this.foundWidget != null) {
                    break;
                }
                continue;
            }
            Object id = lw.getTable(ATTR_WIDGET_ID);
            // Ids are compared ignoring case.
            if (id == null || !id.toString().equalsIgnoreCase(widgetId)) continue;
            this.foundWidget = lw;
            break;
        }

        return this.foundWidget;
    }

    public final void releaseCachedWidgets() {
        for (String key : this.templatesByName.keySet()) {
            gv template = (gv) this.templatesByName.get(key);
            // Controllers are released only for templates that name one, before the cache is
            // cleared.
            Object controller = ((LuaTable) template).getTable("_voltmxControllerName");
            if (controller != LuaNil.nil) {
                SegCacheUtil.releaseController(controller);
            }
        }
        this.templatesByName.clear();
        this.widgetTableProvider = null;
        this.dataChangeHandler = null;
        this.templateTouchResetter = null;
    }

/**
 * The three public entry points update or remove rows and sections. Each works on the cached
 * tables when filteredData is set, and on the built sections otherwise.
 */
    @Override
    public final void setDataAt(LuaTable data, int rowIndex, int sectionIndex, Object animation) {
        if (filteredData != null) {
            if (rowIndex < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        "Invalid row index to set data at: " + rowIndex + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            collectBaseTemplateIds();
            if (sectionIndex < 0) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        "Invalid section index to set data at: " + sectionIndex + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            Vector sectionsList = unfilteredData.list;
            // When this holds, each entry of the list is a section whose element 1 is its row
            // table. Otherwise the list holds rows directly, and only section 0 is accepted.
            if (isSectioned(sectionsList, 0)) {
                if (sectionsList.size() <= sectionIndex) {
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                            "Invalid section index " + sectionIndex + " in segment "
                                    + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                Vector sectionEntry = ((LuaTable) sectionsList.get(sectionIndex)).list;
                Vector rows = ((LuaTable) sectionEntry.get(1)).list;
                if (rows.size() <= rowIndex) {
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                            "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                rows.set(rowIndex, data);
                Vector newRows = new Vector<>();
                newRows.add(data);
                String indexMapString = searchResults.toString();
                LuaTable newData = new LuaTable();
                matchRows(searchConditions.list, newRows, sectionIndex, rowIndex, newData);
                // The index table is searched as text for the pair written as doubles. For section
                // 1, row 3 the search is for "[1.0, 3.0]". The snapshot is taken before matchRows,
                // so the test sees the table as it was before that call.
                if (!indexMapString.contains("[" + (double) sectionIndex + ", " + (double) rowIndex + "]")) {
                    if (newData.size() > 0) {
                        int firstPosition = -1;
                        Vector sectionEntries = new Vector<>();
                        // The new row and the section's already indexed rows go into a TreeSet, so
                        // they come out ascending with no duplicates. For indexed rows 5 and 1 and
                        // new row 3, the result is 1, 3, 5.
                        TreeSet<Integer> rowIndices = new TreeSet<>();
                        rowIndices.add(rowIndex);
                        int indexMapTotal = searchResults.list.size();
                        for (int i = 0; i < indexMapTotal; i++) {
                            LuaTable entry = (LuaTable) searchResults.list.elementAt(i);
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
                        // section had no entries, the new one is appended.
                        if (firstPosition != -1) {
                            searchResults.list.removeAll(sectionEntries);
                            searchResults.list.addAll(firstPosition, sortedEntries.list);
                        } else {
                            searchResults.list.addAll(sortedEntries.list);
                        }
                        rebuildSections();
                    }
                    return;
                }
                // A row that is already indexed loses its entry only when the new data matches
                // nothing. Otherwise the entry stays. The sections are rebuilt either way.
                if (newData.size() == 0) {
                    int indexMapTotal = searchResults.list.size();
                    int matchPosition = -1;
                    for (int i = 0; i < indexMapTotal; i++) {
                        LuaTable entry = (LuaTable) searchResults.list.elementAt(i);
                        int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                        int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                        if (entrySection == sectionIndex && entryRow == rowIndex) {
                            matchPosition = i;
                            break;
                        }
                    }
                    if (matchPosition != -1) {
                        searchResults.list.remove(matchPosition);
                    }
                }
                rebuildSections();
            } else if (sectionIndex == 0) {
                if (sectionsList.size() <= rowIndex) {
                    KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                            "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                sectionsList.set(rowIndex, data);
                Vector newRows = new Vector<>();
                newRows.add(data);
                String indexMapString = searchResults.toString();
                LuaTable newData = new LuaTable();
                matchRows(searchConditions.list, newRows, sectionIndex, rowIndex, newData);
                if (!indexMapString.contains("[" + (double) sectionIndex + ", " + (double) rowIndex + "]")) {
                    if (newData.size() > 0) {
                        // Without sections, every index entry counts as section 0. The whole table
                        // is cleared and rewritten as one ascending run of unique rows.
                        TreeSet<Integer> rowIndices = new TreeSet<>();
                        rowIndices.add(rowIndex);
                        int indexMapTotal = searchResults.list.size();
                        for (int i = 0; i < indexMapTotal; i++) {
                            LuaTable entry = (LuaTable) searchResults.list.elementAt(i);
                            rowIndices.add(((Double) entry.list.elementAt(1)).intValue());
                        }
                        searchResults.list.clear();
                        for (Integer row : rowIndices) {
                            int value = row;
                            LuaTable entry = new LuaTable();
                            entry.add((double) sectionIndex);
                            entry.add((double) value);
                            searchResults.list.add(entry);
                        }
                        rebuildSections();
                    }
                    return;
                }
                if (newData.size() == 0) {
                    int indexMapTotal = searchResults.list.size();
                    int matchPosition = -1;
                    for (int i = 0; i < indexMapTotal; i++) {
                        LuaTable entry = (LuaTable) searchResults.list.elementAt(i);
                        int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                        int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                        if (entryRow == rowIndex && entrySection == sectionIndex) {
                            matchPosition = i;
                            break;
                        }
                    }
                    if (matchPosition != -1) {
                        searchResults.list.remove(matchPosition);
                    }
                }
                rebuildSections();
            } else {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        "Invalid section index " + sectionIndex + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
            }
            return;
        }
        // pendingChangeType is set to 2 before any validation, so it stays 2 even when the call returns
        // early on a bad index.
        pendingChangeType = 2;
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid row index to set data at: " + rowIndex + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        collectBaseTemplateIds();
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                    "Invalid section index to set data at: " + sectionIndex + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        // With no built sections, the write goes straight into the stored "data" table and is
        // stored back. A missing data table makes this a no-op apart from the log.
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            Object segmentData = super.getTable(dataKey);
            if (segmentData != LuaNil.nil) {
                LuaTable dataTable = (LuaTable) segmentData;
                Vector sectionsList = dataTable.list;
                if (isSectioned(sectionsList, 0)) {
                    if (sectionsList.size() <= sectionIndex) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                "Invalid section index " + sectionIndex + " in segment "
                                        + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    Vector sectionEntry = ((LuaTable) sectionsList.get(sectionIndex)).list;
                    Vector rows = ((LuaTable) sectionEntry.get(1)).list;
                    if (rows.size() <= rowIndex) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex
                                        + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    rows.set(rowIndex, data);
                    super.setTable(dataKey, dataTable);
                    return;
                }
                if (sectionIndex == 0) {
                    if (sectionsList.size() <= rowIndex) {
                        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                                "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex
                                        + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    sectionsList.set(rowIndex, data);
                    super.setTable(dataKey, dataTable);
                    return;
                }
                KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                        "Invalid section index " + sectionIndex + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
            }
            return;
        }
        // Only the built-sections path needs widgetDataMap. An unset or empty map throws error
        // 9999 rather than logging.
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        LuaTable animationTable = null;
        // Extra arguments are optional, but when given they must be a table. Anything else throws
        // error 11001.
        if (animation != null) {
            if (!(animation instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            animationTable = (LuaTable) animation;
        }
        // Only a section that already exists is accepted. A larger index is logged and ignored,
        // not thrown.
        if (sectionIndex < sections.size()) {
            replaceRow(data, rowIndex, sectionIndex, animationTable);
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI",
                "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    @Override
    public final void setSectionAt(LuaTable data, int sectionIndex, Object animation) {
        if (filteredData != null) {
            int sectionIdx = sectionIndex;
            LuaTable row = data;
            RecyclerSegmentWidget owner = this;
            Vector sectionsData = owner.unfilteredData.list;
            Vector rowData = row.list;
            // A section must be a two-element table whose element 1 is a non-empty table. Any
            // other shape throws error 11001.
            if (row.size() == 2) {
                Object sectionWrapperHeader = rowData.get(1);
                if (sectionWrapperHeader instanceof LuaTable && ((LuaTable) sectionWrapperHeader).list.size() > 0) {
                    if (owner.isSectioned(sectionsData, 0) && sectionsData.size() > sectionIdx) {
                        sectionsData.set(sectionIdx, row);
                        LuaTable newData = new LuaTable();
                        owner.matchSections(owner.searchConditions.list, new Vector<Object>(sectionsData.subList(sectionIdx, sectionIdx + 1)), newData, sectionIdx);
                        if (owner.searchResults.toString().contains("[" + (double) sectionIdx + ", ")) {
                            if (newData.size() == 0) {
                                int indexMapTotal = owner.searchResults.list.size();
                                Vector sectionEntries = new Vector<>();
                                for (int i = 0; i < indexMapTotal; ++i) {
                                    LuaTable dataElement = (LuaTable) owner.searchResults.list.elementAt(i);
                                    if (((Double) dataElement.list.elementAt(0)).intValue() == sectionIdx) {
                                        sectionEntries.add(dataElement);
                                    }
                                }
                                // The section's entries are dropped when the new section
                                // matches nothing. With matches, they are replaced below.
                                owner.searchResults.list.removeAll(sectionEntries);
                                owner.rebuildSections();
                                return;
                            }
                        }
                        if (newData.size() > 0) {
                            int indexMapTotal = owner.searchResults.list.size();
                            int firstPosition = -1;
                            Vector sectionEntries = new Vector<>();
                            for (int i = 0; i < indexMapTotal; ++i) {
                                LuaTable entry = (LuaTable) owner.searchResults.list.elementAt(i);
                                if (((Double) entry.list.elementAt(0)).intValue() == sectionIdx) {
                                    if (firstPosition == -1) {
                                        firstPosition = i;
                                    }
                                    sectionEntries.add(entry);
                                }
                            }
                            // The section's entries are swapped for newData at the slot of its
                            // first entry. With none present, newData is appended.
                            if (firstPosition != -1) {
                                owner.searchResults.list.removeAll(sectionEntries);
                                owner.searchResults.list.addAll(firstPosition, newData.list);
                            } else {
                                owner.searchResults.list.addAll(newData.list);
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
        pendingChangeType = 2;
        if (rowMode == 0 && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Segment is empty");
            Object segmentData = super.getTable(dataKey);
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
                if (isSectioned(sectionsList, 0) && sectionsList.size() > sectionIndex) {
                    sectionsList.set(sectionIndex, data);
                    super.setTable(dataKey, dataTable);
                }
            }
            return;
        }
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            // Setting a section is rejected once the segment holds data without section headers.
            if (!segmentModel.hasSectionHeaders && sections.size() > 0) {
                throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '"
                        + super.getTable(ATTR_WIDGET_ID)
                        + "' is invalid if it is already set with data having no sections", 9999);
            }
            LuaTable animationTable = null;
            if (animation != null) {
                if (!(animation instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                animationTable = (LuaTable) animation;
            }
            collectBaseTemplateIds();
            if (data.size() == 2) {
                Object sectionWrapperHeader = data.list.get(1);
                if (sectionWrapperHeader instanceof LuaTable && ((LuaTable) sectionWrapperHeader).list.size() > 0) {
                    LuaTable sectionTable = new LuaTable(1, 0);
                    sectionTable.list.add(data);
                    removeSection(sectionIndex, null, false);
                    // pendingChangeType is set again between the two calls, so the second call runs with 2
                    // even if the first one changed it.
                    pendingChangeType = 2;
                    addSections(sectionTable, sectionIndex, animationTable, false);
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
    public final int removeRowsInRange(Object[] args) {
        int startRow = 0;
        int endRow = 0;
        int sectionIndex = 0;
        int removeCount = 0;
        LuaTable animationTable = null;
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
            startRow = ((Double) obj).intValue();
        }
        if (size >= 3) {
            if (args[2] != null && args[2] != LuaNil.nil) {
                if ((obj = CommonUtil.i(args[2], 1)) != null) {
                    endRow = ((Double) obj).intValue();
                } else {
                    // A missing or non-numeric end row becomes -1, which is read below as "to the
                    // last row".
                    endRow = -1;
                }
            } else {
                endRow = -1;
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
                    animationTable = (LuaTable) args[4];
                }
            }
        }
        if (filteredData != null) {
            int section = sectionIndex;
            int endIndex = endRow;
            int removed = 0;
            // A section outside the list falls back to section 0. This assumes unfilteredData holds
            // at least one section.
            if (section > unfilteredData.list.size() - 1 || section < 0) {
                section = 0;
            }
            LuaTable sect = (LuaTable) unfilteredData.list.elementAt(section);
            // A section table keeps its rows at element 1; flat data is the row list itself.
            Vector rows = isSectioned(unfilteredData.list, 0) ? ((LuaTable) sect.list.get(1)).list : unfilteredData.list;
            int rowCount = rows.size();
            // Fewer than three arguments, or a negative end, means removal runs to the last row.
            if (size < 3 || endIndex < 0) {
                endIndex = rowCount;
            }
            if (startRow >= 0 && startRow < rowCount && startRow <= endIndex) {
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
                List removedRows = new Vector<>(rows.subList(startRow, endIndex));
                if (removedRows != null) {
                    rows.removeAll(removedRows);
                    removed = removedRows.size();
                }
                String before = searchResults.toString();
                int entryCount = searchResults.list.size();
                int firstRemoved = -1;
                Vector removedEntries = new Vector<>();
                for (int i = 0; i < entryCount; i++) {
                    LuaTable entry = (LuaTable) searchResults.list.elementAt(i);
                    int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                    int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                    // endIndex is exclusive here because it was incremented above.
                    if (entrySection == section && entryRow >= startRow && entryRow < endIndex) {
                        if (firstRemoved == -1) {
                            firstRemoved = entryRow;
                        }
                        removedEntries.add(entry);
                    }
                }
                if (removedEntries.size() > 0) {
                    searchResults.list.removeAll(removedEntries);
                }
                int remaining = searchResults.list.size();
                for (int i = 0; i < remaining; i++) {
                    LuaTable entry = (LuaTable) searchResults.list.elementAt(i);
                    int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                    int entryRow = ((Double) entry.list.elementAt(1)).intValue();
                    if (entrySection == section && entryRow >= endIndex) {
                        entry.list.set(1, (double) (entryRow - (endIndex - startRow)));
                    }
                }
                // Sections are rebuilt when an index entry was removed or shifted.
                if (!before.equals(searchResults.toString())) {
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
        if (size < 3 || endRow < 0) {
            endRow = rowCount;
        }
        // A start outside the rows, or past the end, removes nothing and returns 0.
        if (startRow >= 0 && startRow < rowCount && startRow <= endRow) {
            if (endRow > rowCount || endRow == rowCount - 1) {
                endRow = rowCount;
            }
            // Row removal runs with pendingChangeType 1, unlike the updates, which use 2.
            pendingChangeType = 1;
            removeCount = removeRows(rows, startRow, endRow, sectionIndex, animationTable);
        }
        return removeCount;
    }

    private SegmentAdapterBase.RowHolder getViewHolderAt(int sectionIndex, int rowIndex) {
        SegmentAdapterBase.RowHolder rowHolder = null;
        // A negative flat position means the section and row pair has no item, so there is no
        // holder.
        int itemPosition = segmentModel.flatIndex(sectionIndex, rowIndex);
        if (itemPosition < 0) {
            return null;
        }
        RowItem rowItem = segmentModel.getItem(itemPosition);
        // The holder comes from the view's tag, so every item view must be tagged with a
        // RowHolder. When the item has no view, null is returned.
        if (rowItem != null && rowItem.itemView != null
                && (rowHolder = (SegmentAdapterBase.RowHolder) rowItem.itemView.getTag()).getAdapterPosition() != itemPosition) {
            // the holder kept on the item is stale, so ask the layout manager for the view
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "Mismatch with "
                    + "adapter position getting viewholder using findViewByPosition for position " + itemPosition);
            // findViewByPosition returns null for positions not currently laid out, so an
            // off-screen row yields null. layoutManager must be set before this runs.
            View view = layoutManager.findViewByPosition(itemPosition);
            if (view != null && view.getTag() != null) {
                return (SegmentAdapterBase.RowHolder) view.getTag();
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
                SegmentAdapterBase.RowHolder holder;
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
