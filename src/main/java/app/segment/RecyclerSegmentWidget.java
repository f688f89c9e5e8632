package app.segment;

import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateTouchResetter;
import com.solvavo.api.ui.WidgetDefaults;
import app.segment.WidgetTableProvider;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

// Segment widget that shows its sections and rows in a RecyclerView.
public final class RecyclerSegmentWidget extends LuaWidget implements SegRecyclerView.ScrollEventListener, LuaTableWriter {
    /**
     * These are the property names looked up in the Lua property tables. Callers must use exactly
     * the same spelling, including onReachingBegining.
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
    private static String widgetIdKey = "widgetID";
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
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollHelper scrollHelper = null;
    private SegRecyclerView recyclerView;
    private SegmentModel segmentModel;
    private boolean autogrowEnabled;
    private ItemTouchHelper itemTouchHelper = null;
    private LayoutCallback dragListener;
    private Object pendingValue = null;
    private boolean pendingUpdate = false;
    private boolean headersChanged = false;
    private boolean footersDirty = false;
    private boolean contentReset = false;
    private boolean pushing = false;
    private boolean dataLoaded = false;
    private Vector<RowEntry> pendingRows;
    private Vector<RowEntry> footerRows;
    private WidgetTableProvider templateCache;
    private WidgetEventListener dataChangeHandler;
    private TemplateTouchResetter bindingCache;
    private String currentKey;
    private Object storedValue = null;
    private Object storedExtraValue = null;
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
    private LinkedHashSet<String> widgetIds = new LinkedHashSet<>();
    private Object lock = new Object();
    /**
     * This vector is shared with segmentModel, which initState creates.
     */
    private Vector<SectionData> sections = new Vector<>(1);
    private ArrayList<Object> items = new ArrayList<>();
    private HashMap<String, Object> cachedValues = new HashMap<>();
    private com.solvavo.api.ui.ContainerWidget sectionTemplate = null;
    private com.solvavo.api.ui.ContainerWidget rowTemplate = null;
    private LuaTable widgetDataMap;
    private ArrayList<LuaWidget> childWidgets;
    private Map<LuaWidget.WidgetRef, HashSet<String>> attributeVisibility = null;
    private SegmentEventHelper eventHelper = null;
    private Object selectionValue = null;
    private static int modeNone = 0;
    private static int modeActive = 1;
    private static int typeNone = 0;
    private static int typeActive = 1;
    private int rowMode;
    private InputMethodManager inputMethodManager = null;

    final class TemplateTouchHandler implements TemplateTouchResetter {
        public final void clearTouchRegistration(TemplateWidget widget1) {
            LuaWidget widget;
            // Walk up to the outermost container holding the template.
            for (widget = widget1; widget.getParent() instanceof com.solvavo.api.ui.ContainerWidget; widget = (com.solvavo.api.ui.ContainerWidget) widget.getParent()) {}
            // Only the outermost container's registration is cleared. Containers between the
            // template and that ancestor keep their own value.
            widget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    final class RowClickFunction extends Function {
        @Override
        public final Object[] execute(Object[] os) throws Exception {
            int section = (Integer) os[1];
            int row = (Integer) os[2];
            ((Boolean) os[3]).booleanValue();
            // The selection is stored before the handler lookup, so a row click updates it even
            // when no onRowClick is set.
            segmentModel.selectedSection = section;
            segmentModel.selectedRow = row;
            Object handler;
            // Any non-nil value is cast to Function. A value of any other type makes the cast
            // throw before the event is reported.
            if ((handler = RecyclerSegmentWidget.super.getTable(onRowClickKey)) != LuaNil.nil) {
                if (RecyclerSegmentWidget.this.enableHapticFeedback && RecyclerSegmentWidget.this.widgetView != null) {
                    RecyclerSegmentWidget.this.widgetView.performHapticFeedback(0);
                }
                // The array is changed in place, so the caller's os holds Lua numbers after this
                // call. The handler receives Lua numbers, not the Integer values that came in.
                os[1] = CommonUtil.toLuaNumber(section);
                os[2] = CommonUtil.toLuaNumber(row);
                // The UI event is reported before the handler runs, so it is recorded even if the
                // handler throws.
                RecyclerSegmentWidget.this.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) handler).execute(os);
            }
            return null;
        }
    }

    public RecyclerSegmentWidget(LuaTable props, long objectId) {
        super(props, WidgetDefaults.get());
        ((KonyJSObject) this).nativeHandle = objectId;
        templateCache = newWidgetTableProvider();
        dataChangeHandler = newRowDataBinder();
        bindingCache = newTemplateTouchResetter();
        initState();
        Object widgetDataMapValue;
        if ((widgetDataMapValue = super.getTable(RecyclerSegmentWidget.widgetDataMapKey)) != LuaNil.nil) {
            widgetDataMap = (LuaTable) widgetDataMapValue;
        }
        Object rowTemplateValue;
        if ((rowTemplateValue = super.getTable(RecyclerSegmentWidget.rowTemplateKey)) != LuaNil.nil) {
            // A template given by name is resolved to a container first. Any other non-nil value
            // must already be a ContainerWidget.
            if (rowTemplateValue instanceof String) {
                rowTemplateValue = getOrCreateSkin(rowTemplateValue);
            }
            setRowTemplate((com.solvavo.api.ui.ContainerWidget) rowTemplateValue, (com.solvavo.api.ui.ContainerWidget) null);
        }
        Object sectionHeaderTemplateValue;
        if ((sectionHeaderTemplateValue = super.getTable(RecyclerSegmentWidget.sectionHeaderTemplateKey)) != LuaNil.nil) {
            if (sectionHeaderTemplateValue instanceof String) {
                sectionHeaderTemplateValue = getOrCreateSkin(sectionHeaderTemplateValue);
            }
            setSectionTemplate((com.solvavo.api.ui.ContainerWidget) sectionHeaderTemplateValue, (com.solvavo.api.ui.ContainerWidget) null);
        }
        Object screenLevelWidgetValue;
        if ((screenLevelWidgetValue = super.getTable(RecyclerSegmentWidget.screenLevelWidgetKey)) != LuaNil.nil) {
            autogrowEnabled = screenLevelWidgetValue != LuaNil.nil ? ((Boolean) screenLevelWidgetValue).booleanValue() : false;
        }
        Object retainSelectionValue;
        if ((retainSelectionValue = super.getTable(RecyclerSegmentWidget.retainSelectionKey)) != LuaNil.nil) {
            segmentModel.dirty = (Boolean) retainSelectionValue;
        }
        Object selectionBehaviorValue;
        if ((selectionBehaviorValue = super.getTable(RecyclerSegmentWidget.selectionBehaviorKey)) != LuaNil.nil) {
            // The value must be a Double. It is truncated to an int index.
            segmentModel.defaultIndex = ((Double) selectionBehaviorValue).intValue();
        }
        Object selectionBehaviorConfigValue;
        if ((selectionBehaviorConfigValue = super.getTable(RecyclerSegmentWidget.selectionBehaviorConfigKey)) != LuaNil.nil) {
            loadProperties((LuaTable) selectionBehaviorConfigValue);
        }
        // In this constructor, only the presence of the key counts. containerHeight itself is not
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
        ((KonyJSObject) this).nativeHandle = objectId;
        templateCache = newWidgetTableProvider();
        dataChangeHandler = newRowDataBinder();
        bindingCache = newTemplateTouchResetter();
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
                rowTemplateValue = getOrCreateSkin(rowTemplateValue);
            }
            setRowTemplate((com.solvavo.api.ui.ContainerWidget) rowTemplateValue, (com.solvavo.api.ui.ContainerWidget) null);
        }
        Object sectionHeaderTemplateValue;
        if ((sectionHeaderTemplateValue = props.getTable(RecyclerSegmentWidget.sectionHeaderTemplateKey)) != LuaNil.nil) {
            if (sectionHeaderTemplateValue instanceof String) {
                sectionHeaderTemplateValue = getOrCreateSkin(sectionHeaderTemplateValue);
            }
            setSectionTemplate((com.solvavo.api.ui.ContainerWidget) sectionHeaderTemplateValue, (com.solvavo.api.ui.ContainerWidget) null);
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
            segmentModel.dirty = (Boolean) retainSelectionValue;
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
            segmentModel.defaultIndex = ((Double) selectionBehaviorValue).intValue();
        }
        Object selectionBehaviorConfigValue;
        if ((selectionBehaviorConfigValue = props.getTable(RecyclerSegmentWidget.selectionBehaviorConfigKey)) != LuaNil.nil) {
            loadProperties((LuaTable) selectionBehaviorConfigValue);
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
            // If the height cannot be converted, containerHeight keeps its old value, but the
            // widget still registers for height changes. For example, 50 is stored as 50.0f.
            if ((containerHeightValue = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, containerHeightValue);
                Object height;
                if ((height = CommonUtil.convertValue(containerHeightValue, 1)) != null) {
                    super.containerHeight = ((Double) height).floatValue();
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
    private void trimPendingRows() {
        // Each call removes at most one row from each list, and a second call removes another.
        // Null or empty lists are left as they are.
        if (headersChanged && pendingRows != null && pendingRows.size() > 0) {
            pendingRows.remove(0);
        }
        if (footersDirty && footerRows != null && footerRows.size() > 0) {
            footerRows.remove(footerRows.size() - 1);
        }
    }

    private void applyAutogrow() {
        Object autogrowValue;
        Object number;
        // Only a value that converts to 1 turns on wrap content. A fractional value is truncated,
        // so 1.5 also counts. Any other value leaves the current mode unchanged and does not turn
        // wrap content off.
        if ((autogrowValue = super.getTable(RecyclerSegmentWidget.autogrowKey)) != LuaNil.nil && (number = CommonUtil.convertValue(autogrowValue, 1)) != null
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
            if (scrollListener != null && scrollListener.isEnabled()) {
                ((WrapContentLayoutManager) layoutManager).resetAnchor(true);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setWrapContent(layoutMode);
        // The model's animated flag always follows the wrap-content mode.
        segmentModel.animated = layoutMode;
    }

    /**
     * Each flag tracks only whether its callback key is present. Every call recomputes all four,
     * so a key removed from props clears its flag. The mapping is: onReachingBegining sets
     * contentReset, onReachingEnd sets pushing, onPull sets headersChanged, and onPush sets
     * footersDirty.
     */
    private void readReachingCallbacks(LuaTable props) {
        if (props.getTable(RecyclerSegmentWidget.onReachingBeginingKey) != LuaNil.nil) {
            contentReset = true;
        } else {
            contentReset = false;
        }
        if (props.getTable(RecyclerSegmentWidget.onReachingEndKey) != LuaNil.nil) {
            pushing = true;
        } else {
            pushing = false;
        }
        if (props.getTable(RecyclerSegmentWidget.onPullKey) != LuaNil.nil) {
            headersChanged = true;
        } else {
            headersChanged = false;
        }
        if (props.getTable(RecyclerSegmentWidget.onPushKey) != LuaNil.nil) {
            footersDirty = true;
            return;
        }
        footersDirty = false;
    }

    private void restoreScrollPosition(Object o, String s1) {
        // A nil selection table is passed on as null.
        applySelectedIndex(o != LuaNil.nil ? (LuaTable) o : null, s1);
        int position;
        // Scroll only while restoring and only when the selected section and row map to a flat
        // adapter position. flatIndex returns -1 when there is no such row, and then nothing is
        // posted.
        if (super.widgetState == KONY_WIDGET_RESTORE && (position = segmentModel.flatIndex(segmentModel.selectedSection, segmentModel.selectedRow)) != -1) {
            // Posted so the scroll runs on a later pass of the view's message queue, not inside
            // this call.
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    // The widget state is checked again because it can leave the restore state
                    // before the posted task runs. The scroll offset is the helper's divider size.
                    if (RecyclerSegmentWidget.this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                        ((LinearLayoutManager) RecyclerSegmentWidget.this.layoutManager).scrollToPositionWithOffset(position, RecyclerSegmentWidget.this.scrollHelper.getDividerSize());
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
                recyclerView.setStateHolder((LayoutCallback) null);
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
                recyclerView.setStateHolder(dragListener);
            }
            if (itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(dragListener));
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }
        }
    }
}
