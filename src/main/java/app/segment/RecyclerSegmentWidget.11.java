package app.segment;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BoxWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateRegistry;
import com.solvavo.api.ui.TemplateTouchCallback;
import com.solvavo.api.ui.WidgetSkin;
import com.solvavo.api.ui.WindowHelper;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public final class RecyclerSegmentWidget extends LuaWidget implements SegRecyclerView.ScrollEventListener, LuaTableWriter {

    private static String rowSkinKey = "rowSkin";
    private static String dataKey = "data";
    private static String autogrowKey = "autogrowMode";
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private static String prevScrollPositionKey = "prevScrollPosition";

    // Adapter driving the recycler view: row creation, binding and recycling.
    private SegmentAdapter adapter = null;
    private SegmentDividerDecoration scrollHelper = null;

    /* The container holding the header, the footer and all sections. */
    private SegRecyclerView recyclerView;
    private SegmentModel segmentModel;
    private boolean autogrowEnabled;
    private ItemTouchHelper itemTouchHelper = null;
    private LayoutCallback dragListener;
    private Object dragCompletedCallback = null;

    private Vector<RowItem> pendingRows;
    private Vector<RowItem> footerRows;
    private TemplateRegistry templateCache;
    private WidgetEventListener dataChangeHandler;
    private TemplateTouchCallback bindingCache;
    private Vector<SectionData> sections = new Vector<SectionData>(1);
    private HashMap<String, Object> dataMap = new HashMap<String, Object>();
    private CssItemAnimator rowAnimator = null;
    private Object animationParam = null;
    private InputMethodManager inputMethodManager = null;

    private Function rowClickFunction = new RowClickFunction();
    private LuaTable cachedTable;
    private Hashtable flatIndexMap = new Hashtable();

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
            Object listener = RecyclerSegmentWidget.super.getTable(onRowClickKey);
            if (listener != LuaNil.nil) {
                if (this.owner.enableHapticFeedback && this.owner.widgetView != null) {
                    this.owner.widgetView.performHapticFeedback(0);
                }
                // The Java ints are replaced with Lua numbers in place, because the same array is
                // handed on to the Lua listener.
                objArray[1] = CommonUtil.toLuaNumber(sectionIndex);
                objArray[2] = CommonUtil.toLuaNumber(rowIndex);
                this.owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) listener).execute(objArray);
            }
            return null;
        }
    }

    final class TemplateTouchHandler implements TemplateTouchCallback {

        public final void clearTouchRegistration(TemplateWidget templateWidget) {
            LuaWidget topLuaWidget = templateWidget;
            // Walk up to the outermost container holding the template.
            while (topLuaWidget.getParent() instanceof ContainerWidget) {
                topLuaWidget = (ContainerWidget) topLuaWidget.getParent();
            }
            topLuaWidget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    final class SegmentAdapter extends SegmentAdapterBase {
        private RecyclerSegmentWidget owner;

        public SegmentAdapter(SegmentModel segmentModel, RecyclerSegmentWidget recyclerSegmentWidget) {
            super(segmentModel, recyclerSegmentWidget);
            this.owner = RecyclerSegmentWidget.this;
        }

        @Override
        public final RowHolder createHolder(ViewGroup viewGroup, int n) {
            RowHolder rowHolder = super.createHolder(viewGroup, n);
            return rowHolder;
        }

        // Clears the animation state of a holder that leaves the screen.
        private static void recycleHolder(RowHolder recycled) {
            if (recycled != null && recycled.template != null && recycled.template.hasAnimations()) {
                ((LuaWidget) recycled.template).cleanAnimations(true);
            }
            recycled.updateAnimation = null;
            recycled.removeAnimation = null;
            recycled.addAnimation = null;
            recycled.animationListener = null;
            recycled.animationType = -1;
        }

        @Override
        public final void bindHolder(RowHolder rowHolder, int position) {
            super.bindHolder(rowHolder, position);
            Object itemView = rowHolder.itemView;
            if (itemView instanceof SegLayoutWidget) {
                ((SegLayoutWidget) itemView).setInSegment(true);
                // Rows of a non-animated segment get the recycler's measured height, so heights
                // given relative to the segment resolve against it.
                if (this.owner.segmentModel.animated == false) {
                    ((SegLayoutWidget) itemView).setSegmentHeight(this.owner.recyclerView.getMeasuredHeight());
                }
            }
            RowItem rowItem = this.owner.segmentModel.getItem(position);

            // set up the animation state of newly created holders
            if (rowHolder.getOldPosition() == -1) {
                // changeType 0 selects the add animation (type 0); any other value selects the
                // update animation (type 2).
                if (rowItem.changeType == 0) {
                    rowHolder.addAnimation = rowItem.addAnimation;
                    rowHolder.animationType = 0;
                } else {
                    rowHolder.updateAnimation = rowItem.updateAnimation;
                    rowHolder.animationType = 2;
                }
            }
            // Animator updates and item animation happen only while the list is scrolling, and
            // animateItem only when no animationParam is set.
            if (this.owner.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                this.owner.updateItemAnimator(rowHolder, rowItem);
                if (this.owner.rowAnimator != null && rowHolder.template != null && this.owner.animationParam == null) {
                    CssItemAnimator.animateItem(this.owner.segmentModel.dataTable, rowHolder);
                }
            }
        }

        @Override
        protected final void fillRow(RowHolder rowHolder, Hashtable hashtable, ContainerWidget luaWidget) {
            this.owner.bindItem(rowHolder, hashtable, luaWidget);
        }

        @Override
        protected final void onRowTouched(int n, int n2, boolean bl) {
            this.owner.sendRowTouchEvent(n, n2, bl);
        }

        @Override
        protected final View createRowView(RowItem rowItem) {
            return this.owner.createItemView(rowItem);
        }

        @Override
        protected final View createHeaderView() {
            View view;
            if ((view = this.owner.recyclerView.getTopContainer()) != null) {
                return view;
            }
            return null;
        }

        @Override
        protected final View createFooterView() {
            View view;
            if ((view = this.owner.recyclerView.getBottomContainer()) != null) {
                return view;
            }
            return null;
        }

        @Override
        protected final String resolveRowValue(LuaTable luaTable, String string) {
            LuaTable table = luaTable == null && luaTable == LuaNil.nil ? null : luaTable;
            return this.owner.lookupRowValue(table, string);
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
                    this.owner.inputMethodManager = (InputMethodManager) KonyMain.getActContext().getSystemService("input_method");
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
                if (this.owner.rowAnimator != null && recycled.template != null && !recycled.template.hasAnimations()) {
                    KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + recycled.itemView);
                    this.owner.rowAnimator.animateChange2(this.owner.segmentModel.dataTable, this.owner.segmentModel.stateTable, recycled, null);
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
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
            RowHolder rowHolder = (RowHolder) viewHolder;
            this.bindHolder(rowHolder, n);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
            RowHolder rowHolder = super.createHolder(viewGroup, n);
            return rowHolder;
        }
    }

    public final void sendRowTouchEvent(int sectionIndex, int rowIndex, boolean flag) {
        // map the displayed indices back to the indices of the original data
        if (cachedTable != null) {
            // While cachedTable is set, the displayed "section row" pair is mapped through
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
        KonyMain.getMessageHandler().sendMessage(msg);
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
                public final void onMotionEvent(MotionEvent motionEvent) {
                    RecyclerSegmentWidget.this.handleDragEvent(motionEvent);
                }
            };
            // Motion events that the recycler reports through motionEventHandler also reach the
            // drag handling.
            this.recyclerView.motionEventHandler = this.dragHandler;
        }
    }

    private SegTouchListener dragHandler = null;

    @Override
    public final void cleanup() {
        // Once the state is backup, further calls return at once, so cleanup runs only once per
        // restore.
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        this.clearState();
        LuaTable table;
        // The scroll position is read while the recycler view is still live, before it is reset
        // and dropped below.
        if ((table = this.getScrollPosition()) != null) {
            super.setTable(prevScrollPositionKey, table);
        }

        super.cleanup();
        if (this.recyclerView != null) {
            this.recyclerView.reset();
            this.dragHandler = null;
            this.recyclerView = null;
            this.rowAnimator = null;
            this.dragListener = null;
            this.itemTouchHelper = null;
        }
        if (this.pendingRows != null) {
            for (RowItem rowItem : this.pendingRows) {
                if (rowItem.template != null)
                    ((LuaWidget) rowItem.template).cleanup();
            }
            this.pendingRows.clear();
            this.pendingRows = null;
        }
        if (this.footerRows != null) {
            for (RowItem rowItem : this.footerRows) {
                if (rowItem.template != null)
                    ((LuaWidget) rowItem.template).cleanup();
            }
            this.footerRows.clear();
            this.footerRows = null;
        }
        // This check must come before widgetState becomes backup, because it relies on the
        // restored state.
        if (this.widgetState == KONY_WIDGET_RESTORE && this.adapter != null) {
            ((SegmentAdapterBase) this.adapter).releaseRows();
        }
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }

    private boolean hasExplicitHeight() {
        return this.heightPercent != -1.0f;
    }

    protected final void updateHeight() {
        // Inside a flex parent the height is not set here.
        if (isParentTypeFlex()) {
            return;
        }
        int height;
        int baseHeight;
        switch (this.heightUnit) {
            default: {
                return;
            }
            // Unit 2 takes a percentage of the screen height, for example 50 of 1920 px gives 960.
            case 2: {
                if (this.heightPercent >= 0.0f) {
                    baseHeight = KonyMain.getActContext().getScreenHeight();
                    height = (int) ((float) baseHeight * this.heightPercent / 100.0f);
                    this.recyclerView.setContentHeight(height);
                    return;
                }
                if (this.heightPercent < 0.0f && this.autogrowEnabled) {
                    // A negative percent with autogrow gives content height -1; otherwise -2.
                    this.recyclerView.setContentHeight(-1);
                    return;
                } else {
                    this.recyclerView.setContentHeight(-2);
                    return;
                }
            }
            case 1:
        }
        // Unit 1 takes a percentage of the parent height, or of the activity content height when
        // the parent height is -1.
        if (this.heightPercent >= 0.0f) {
            if (this.parentHeight != -1) {
                baseHeight = this.parentHeight;

                height = (int) ((float) baseHeight * this.heightPercent / 100.0f);
            } else {
                baseHeight = KonyMain.getActContext().getContentHeight();
                height = (int) ((float) baseHeight * this.heightPercent / 100.0f);
            }
            this.recyclerView.setContentHeight(height);
            return;
        }
        // Only heightPercent exactly -1 counts as no explicit height: -1 with autogrow gives -1,
        // while -2 with autogrow still gives -2.
        if (!(this.heightPercent < 0.0f) || !this.autogrowEnabled || this.hasExplicitHeight()) {
            this.recyclerView.setContentHeight(-2);
            return;
        }
        this.recyclerView.setContentHeight(-1);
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
                KonyMain.getMessageHandler().sendMessage(msg);
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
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
        public final boolean canScrollTo(int position) {
            int[] positions;
            // Only positions that map to a row index other than -1 can be scrolled to.
            if ((positions = RecyclerSegmentWidget.this.segmentModel.sectionRowForPosition(position)) != null && positions[1] != -1) {
                return true;
            }
            return false;
        }

        @Override
        public final int getItemCount2() {
            return this.selectedSection;
        }

        @Override
        public final void setScrollOffsets(int selectedSection, int selectedRow, int pendingRow) {
            this.selectedSection = selectedSection;
            this.selectedRow = selectedRow;
            this.pendingRow = pendingRow;
        }

        @Override
        public final void setItemSizes(int action, int position, int target) {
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
                    ((SegmentAdapterBase) RecyclerSegmentWidget.this.adapter).moveItem(position, target);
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
            fromTable.setTable(RecyclerSegmentWidget.sectionIndexKey, CommonUtil.toLuaNumber(this.previousPosition[0]));
            // A row index of -1 is left out, so the table then holds only sectionIndex.
            if (this.previousPosition[1] != -1) {
                fromTable.setTable(RecyclerSegmentWidget.rowIndexKey, CommonUtil.toLuaNumber(this.previousPosition[1]));
            }
            LuaTable toTable = new LuaTable(2, 0);
            toTable.setTable(RecyclerSegmentWidget.sectionIndexKey, CommonUtil.toLuaNumber(this.currentPosition[0]));
            if (this.currentPosition[1] != -1) {
                toTable.setTable(RecyclerSegmentWidget.rowIndexKey, CommonUtil.toLuaNumber(this.currentPosition[1]));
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
            KonyMain.getMessageHandler().sendMessage(message);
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
        int itemCount = ((SegmentAdapterBase) this.adapter).getItemCount();
        if (position < 0 && position >= itemCount) {
            return 0;
        }
        for (int i = 0; i < position; i++) {
            // Each autogrow row is cloned and bound on every call, so the cost grows with
            // position.
            RowItem rowItem = this.segmentModel.getItem(i);
            if (rowItem != null && rowItem.template != null) {
                offset += this.measureRowHeight(rowItem) + this.scrollHelper.getDividerSize();
            }
        }
        return offset;
    }

    private int measureRowHeight(RowItem rowItem) {
        int height;
        if (RecyclerSegmentWidget.isAutogrowRow((ContainerWidget) rowItem.template)) {
            // autogrow rows are measured from a bound copy of the template
            ContainerWidget row = (ContainerWidget) rowItem.template.createClone(this);
            this.bindItem(null, ((LuaTable) rowItem.rowData).map, row);
            View objectView = row.getWidget();
            if (objectView instanceof SegLayoutWidget) {
                ((SegLayoutWidget) objectView).setInSegment(true);
                ((SegLayoutWidget) objectView).setSegmentHeight(recyclerView.getMeasuredHeight());
            }
            height = recyclerView.measureHeight(objectView);
        } else if (rowItem.isSectionHeader || rowItem.isSectionFooter) {
            height = ((LuaWidget) rowItem.template).getWidget().getMeasuredHeight();
        } else {
            // the height set in the row data wins over the template's height
            LuaTable tableData = (LuaTable) ((LuaTable) rowItem.rowData).map.get(((LuaTable) rowItem.template).getTable("id"));
            Object o1 = null;
            if (tableData != null) {
                o1 = tableData.getTable(ATTR_WIDGET_HEIGHT);
            }
            if (o1 == LuaNil.nil || o1 == null) {
                o1 = ((LuaTable) rowItem.template).getTable(ATTR_WIDGET_HEIGHT);
            }
            long dimensions = SegLayoutWidget.DimensionSpec.parse(o1);
            // The parsed height is resolved against the recycler's measured height.
            height = (int) SegLayoutWidget.DimensionSpec.resolve(dimensions, 805306368L, recyclerView.getMeasuredHeight());
        }
        return height;
    }

    private static boolean isAutogrowRow(ContainerWidget row) {
        // Only autogrowMode equal to 1 counts; nil or a value that does not convert to a number
        // gives false.
        Object autogrow = ((LuaTable) row).getTable(autogrowKey);
        if (autogrow != LuaNil.nil) {
            Double mode = (Double) CommonUtil.convertToType(autogrow, 1);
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
        int totalItems = ((SegmentAdapterBase) this.adapter).getItemCount();
        for (int position = 0; position < totalItems; ++position) {
            RowItem rowItem = this.segmentModel.getItem(position);
            if (rowItem == null || rowItem.template == null) continue;
            int rowHeight = this.measureRowHeight(rowItem) + this.scrollHelper.getDividerSize();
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
        // segmentModel.footerView, then the rows and data are refreshed.
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.segmentModel.footerView = this.getSkin((int[]) colorList, darkBgColor, (float[]) fillryule);
            if (this.adapter != null) {
                ((SegmentAdapterBase) this.adapter).refreshRows();
            }
            this.refreshData();
        }
    }

    public final void setBackgroundColor(Object fillRule) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.segmentModel.footerView = this.getSkin(fillRule);
            if (this.adapter != null) {
                ((SegmentAdapterBase) this.adapter).refreshRows();
            }
            this.refreshData();
        }
    }

    public final void setBorderColor(Object fillRule) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.segmentModel.footerView = this.getGradientBorderSkin(fillRule);
            if (this.adapter != null) {
                ((SegmentAdapterBase) this.adapter).refreshRows();
            }
            this.refreshData();
        }
    }

    public final void setGradientBorder(Object colorList, int darkColor, Object fillRule) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.segmentModel.footerView = this.getGradientBorderSkin((int[]) colorList, darkColor, (float[]) fillRule);
            if (this.adapter != null) {
                ((SegmentAdapterBase) this.adapter).refreshRows();
            }
            this.refreshData();
        }
    }

    public final void setBorderWidth(Object fillRule) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.segmentModel.footerView = this.getUpdatedSkinWithBorderWidth(fillRule);
            if (this.adapter != null) {
                ((SegmentAdapterBase) this.adapter).refreshRows();
            }
            this.refreshData();
        }
    }

    public final void setCornerRadius(Object fillRule) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.segmentModel.footerView = this.getUpdatedSkinWithCornerRadius(fillRule);
            if (this.adapter != null) {
                ((SegmentAdapterBase) this.adapter).refreshRows();
            }
            this.refreshData();
        }
    }

    public final WidgetSkin getDefaultSkin() {
        return SkinUtil.getSkin(super.getTable(rowSkinKey));
    }

    private void addSectionAt2(LuaTable luaTable, int n) {
        Object o2 = super.getTable(dataKey);
        LuaTable luaTable3 = o2 != LuaNil.nil ? (LuaTable) o2 : new LuaTable();
        Vector<Object> vector = luaTable3.list;
        Vector<Object> vector2 = luaTable.list;
        // Adding an empty list leaves the data unchanged.
        if (vector2.size() == 0) {
            return;
        }
        // Existing data and new data must both have sections; the check runs only when data
        // already exists, and raises error code 9999.
        if (vector.size() != 0 && (!this.hasContent(vector, 0) || !this.hasContent(vector2, 0))) {
            throw new LuaError(new StringBuilder("calling addSectionAt() on SegmentedUI2 having id '").append(super.getTable(ATTR_WIDGET_ID)).append("' is invalid if it is already set with data having no sections").toString(), 9999);
        }
        // An index at or past the end appends, for example n = 5 with 2 sections inserts at 2.
        if (vector.size() <= n) {
            vector.addAll(vector2);
        } else {
            vector.addAll(n, vector2);
        }
        // The table is written back with setTable even when it already held this list.
        super.setTable(dataKey, luaTable3);
    }

    private void removeSectionAt(int n) {
        Object object2 = super.getTable(dataKey);
        if (object2 == LuaNil.nil) {
            return;
        }
        LuaTable luaTable = (LuaTable) object2;
        Vector vector = luaTable.list;
        // No data, data without sections, or an index at or past the end leave the data unchanged.
        if (!this.hasContent(vector, 0) || luaTable.size() <= n) {
            return;
        }
        vector.remove(n);
        super.setTable(dataKey, luaTable);
    }

    public final View getViewForAutomation() {
        return this.recyclerView;
    }

    private Object getOrCreateSkin(Object object) {
        Object obj = dataMap.get(object);
        if (obj == null) {
            obj = SegCacheUtil.createTemplate(object);
            // Keys are stored as String, so the lookup key must be a String.
            this.dataMap.put((String) object, obj);
        }

        return obj;
    }

    // Resolves a dot separated path of widget ids, searching inside boxes when a part is not a direct child.
    private Object findWidgetByPath(ContainerWidget luaWidget, String path) {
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
            }
        }
        return obj;
    }

    private Object foundWidget = null;

    // Depth-first search for a child with the given id; the match is kept in foundWidget.
    private Object findWidgetById(ContainerWidget lp, String s) {
        if (lp == null) {
            return null;
        }

        ArrayList subLpList = lp.children;
        int n = subLpList.size();
        for (int i = 0; i < n; ++i) {
            LuaWidget lw = (LuaWidget) subLpList.get(i);
            if (lw instanceof ContainerWidget) {
                // Containers are descended into and their own ids are not compared.
                findWidgetById((ContainerWidget) lw, s);
                if (this.foundWidget != null) {
                    break;
                }
                continue;
            }
            Object id = lw.getTable(ATTR_WIDGET_ID);
            // Ids are compared ignoring case.
            if (id == null || !id.toString().equalsIgnoreCase(s)) continue;
            this.foundWidget = lw;
            break;
        }

        return this.foundWidget;
    }

    public final void releaseCachedWidgets() {
        for (String key : this.dataMap.keySet()) {
            ContainerWidget template = (ContainerWidget) this.dataMap.get(key);
            // Controllers are released only for templates that name one, before the cache is
            // cleared.
            Object controller = ((LuaTable) template).getTable("_voltmxControllerName");
            if (controller != LuaNil.nil) {
                SegCacheUtil.releaseController(controller);
            }
        }
        this.dataMap.clear();
        this.templateCache = null;
        this.dataChangeHandler = null;
        this.bindingCache = null;
    }
}
