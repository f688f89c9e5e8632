package app.segment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.ex;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.jt;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.nj;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ak;
import com.solvavo.api.util.k;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;

public final class RecyclerSegmentWidget extends LuaWidget implements SegRecyclerView.ScrollEventListener, LuaTableWriter
{
	//Data members for SegmentUI_scrolling
	/**
	 * Used as a key in the Lua table to register for scrolling events
	 */
	public static String scrollingEventsKey = "scrollingEvents";
	/**
	 * Key names are matched exactly against the Lua table, so their spelling must stay as it is.
	 */
	public static String onReachingBeginingKey = "onReachingBegining";
	public static String onReachingEndKey = "onReachingEnd";
	public static String onPullKey = "onPull";
	public static String onPushKey = "onPush";
	private static String prevScrollPositionKey = "prevScrollPosition";

	private RecyclerView.LayoutManager layoutManager = null;

	private DividerItemDecoration scrollHelper = null;

	private SegRecyclerView recyclerView;

	private SegmentModel segmentModel;
	private boolean headersChanged = false;
	private boolean footersDirty = false;
	private boolean contentReset = false;
	private boolean pushing = false;
	private nj templateCache;
	private WidgetEventListener dataChangeHandler;
	private String focusedId;
	private Object cachedRow = null;
	private Object cachedSection = null;
	private LinkedHashSet<String> pendingIds = new LinkedHashSet<>();
	private Object lock = new Object();
	private LuaTable widgetDataMap;

	private Map<LuaWidget.c, HashSet<String>> attributeVisibility = null;

	private CssItemAnimator rowAnimator = null;
	private Object animationParam = null;

	private static int flagOn = 1;

	/**
	 * Clears the template touch layout registration on the outermost container of a template.
	 */
	final class TemplateTouchHandler implements nb
	{
		public final void f(TemplateWidget template)
		{
			LuaWidget widget = template;

			// Walks up through parents of the same container type until it reaches the outermost
			// one, which holds the registration.
			while(widget.getParent() instanceof gv)
				widget = (gv) widget.getParent();

			widget.hasTemplateTouch_Dolayout_Registered = null;
		}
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
                    target.setTable(ATTR_WIDGET_LABEL, I18nResolver.getInstance(KonyMain.getAppContext()).translate(new Object[]{source.getTable(key)}));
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
		if(this.segmentModel.headerView != null)
			this.segmentModel.headerView.d(headerView);
		else
		{
			headerView.setTextSize(eb.cO(10));
			headerView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			headerView.setTextColor(Color.WHITE);
		}

		if(row != null)
		{
			String headerText = (String) row.headerText;
			headerView.setText(headerText);
			headerView.setContentDescription(a(row.headerAccessibilityConfig, headerText));
		}

		k gd = null;
		if(this.segmentModel.headerView != null)
		{
			Drawable bgDrawable = this.segmentModel.headerView.bw(true);
			if(bgDrawable instanceof k)
				gd = (k) bgDrawable;
		}
		else
		{
			gd = new k(180, new int[]
				{Color.BLUE, Color.WHITE}, new float[]{0f, 1f});
		}
		// If the header style's background is not a k drawable, gd stays null and the background
		// is cleared.
		headerView.setBackgroundDrawable(gd);

		return view;
	}

	protected final void bindItem(SegmentAdapter.RowHolder holder, Hashtable dataMap, gv template)
	{
		gv rootWidget;

		// With no holder, the template itself is bound, and no data-change listener is attached to
		// it.
		if(holder != null)
			rootWidget = holder.rootWidget;
		else
			rootWidget = template;

		rootWidget.setWidgetInSegUIEventListener(this.templateCache, rootWidget);
		Hashtable hashtable = this.widgetDataMap.map;
		Object widgetData = null;
		Object data = null;
		// pendingIds is walked under lock, so additions made on other threads cannot interleave
		// with a bind.
		synchronized (lock)
		{
			for (String itemId : pendingIds)
			{
				Object widget = a(rootWidget, itemId);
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

					if(holder != null && widget instanceof jt && ((LuaTable) widget).getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean) ((LuaTable) widget).getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) && (itemId.equals(focusedId) ||  ((LuaTable)widget).getTable(ATTR_WIDGET_ID).equals(focusedId)) && (segmentModel.defaultIndex ==2 || segmentModel.defaultIndex ==1))
					{
						this.applyRowData(holder, (LuaTable) widget);
					}

					//listening to event which act on widgets.
					if(widget instanceof ex)
						setListenerRecursively(((ex)widget).Vu, rootWidget);
					else
						((LuaWidget) widget).setWidgetInSegUIEventListener(this.templateCache, rootWidget);

				}
				else
				{
					// Reset the widget from the template widget with the same id.
					if (attributeVisibility != null) {
						Object w = a(template, itemId);
						if(w != null && w != LuaNil.nil)
						{
							LuaWidget.c wt = ((LuaWidget) widget).getSegUIWidgetType();
							if (((LuaWidget) widget).flexParams == null)
								((LuaWidget)widget).setFlexLayoutParams();
							SegmentViewHelper.resetView(((LuaWidget) widget).getWidget());
							if (((LuaWidget) widget).bIsSwipgeGestureRegistered)
								SegmentViewHelper.resetSwipeView(((LuaWidget) widget).getWidget());
							((LuaWidget) widget).resetWidget((LuaWidget) w, attributeVisibility.get(wt));
						}
					}
					((LuaWidget) widget).setWidgetInSegUIEventListener(this.templateCache, rootWidget);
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
								((LuaTable) widget).setTable(((LuaWidget) ((LuaWidget) widget)).getWidgetDefaultProperty(), data);
							if(((LuaTable)widget).getTable(ATTR_WIDGET_SWIPE_MOVE)!=LuaNil.nil)
							{
								((LuaWidget)widget).setSegUISwipeConfigGestures();
							}
						}
						else
							((LuaTable) widget).setTable(((LuaWidget) ((LuaWidget) widget)).getWidgetDefaultProperty(), data);

						if(holder != null && widget instanceof jt && (itemId.equals(focusedId) || ((LuaTable) widget).getTable(ATTR_WIDGET_ID).equals(focusedId)) && (segmentModel.defaultIndex ==2 || segmentModel.defaultIndex ==1))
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
		HashSet<String> s = null;
		if (attributeVisibility != null && (s = attributeVisibility.get(rootWidget.getSegUIWidgetType())) != null)
		{
			SegmentViewHelper.resetView(rootWidget.getWidget());
			rootWidget.resetWidget(template, s);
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
			child.setWidgetInSegUIEventListener(this.templateCache, UIRootWidget);
		}
	}

	private void applyRowData(SegmentAdapter.RowHolder holder, LuaTable table)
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
		if(metaInfo.unselectedValue == null)
			metaInfo.unselectedValue = (cachedSection != null) ? ((String) cachedSection) : null;
		if(metaInfo.selectedValue == null)
			metaInfo.selectedValue = (cachedRow != null) ? ((String) cachedRow) : null;

		// The unselected value is always written first and is then overwritten for selected rows,
		// so a reused view never keeps the selected value.
		table.setTable(jt.agF, metaInfo.unselectedValue);
		if(rowItem.selected)
			table.setTable(jt.agF, metaInfo.selectedValue);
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
			scrollPosition.setTable("x", CommonUtil.fI(0));
			scrollPosition.setTable("y", CommonUtil.fI(scrollOffset));
			scrollPosition.setTable("rowPosition", this.getSnapshot());
		}
		return scrollPosition;
	}

	private void restoreScrollPosition(LuaTable scrollPosition)
	{
		if ((this.amR == LuaWidget.KONY_WIDGET_BACKUP) || recyclerView == null)
		{
			return;
		}
		long value = SegLayoutWidget.Units.parse(scrollPosition.getTable("y"));
		// converts the stored offset to pixels against the list height
		int scrollOffset = (int) SegLayoutWidget.Units.toPixels(value, 268435456L, (recyclerView.getMeasuredHeight()));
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
		public void onPull()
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
		public void onPush()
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
			return contentReset;
		}

		public boolean isPushing()
		{
			return pushing;
		}

		@Override
		public boolean isHeadersChanged()
		{
			return headersChanged;
		}

		@Override
		public boolean isFootersDirty()
		{
			return footersDirty;
		}

		@Override
		public void resetScrollState()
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

		if (KonyMain.cZ >= 14)
		{
			// The animator is created once and reused, so later calls only apply the new animation
			// config.
			if (rowAnimator == null)
			{
				rowAnimator = new CssItemAnimator(this, this.recyclerView, this.segmentModel);
				recyclerView.setItemAnimator(rowAnimator);
			}
		}

		rowAnimator.applyAnimationConfig(animationParam);
	}

	private void updateItemAnimator(SegmentAdapter.RowHolder holder, RowItem rowItem)
	{
		// Refreshes when an animation parameter is set, on a call with neither holder nor row, for
		// a template row that has its own animation, or when the model has a data table.
		if (animationParam != null
				|| (holder == null && rowItem == null)
				|| (rowItem != null && holder != null && holder.rootWidget instanceof TemplateWidget
					&& (rowItem.rowAnimation != null || rowItem.rowAnimationConfig != null))
				|| (holder != null && segmentModel.dataTable != null))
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
			((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(curGlobalPos, scrollHelper.getDividerSize());
		}
	}
}
