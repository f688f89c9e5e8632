/*
 * Binds the section headers and rows of a SectionedListWidget to Android views, treating the
 * host's PositionMapper items as the flat list of adapter positions. getView creates or recycles
 * one view per position. A header becomes a TextView or a bound template widget. A row gets a
 * widget from its row template, bound through host.bindWidget, with a StateListDrawable background
 * built from the subclass skins, a click listener, an accessibility delegate in selection modes 1
 * and 2, and a selection image. A ViewHolder set as each view's tag carries section, row and flat
 * indices plus cached drawables, and the click listener and delegate read it back. highlightedView
 * and lastHighlightedRow are shared between getView and the click listener to move highlight and
 * mode-1 selection between rows, and cleanupViews tears down every widget getView created.
 */
package app.segment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.bx;
import com.solvavo.api.ui.eb;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ak;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

public abstract class SegAdapter extends BaseAdapter {
	private static int instanceCount = 0;
	/**
	 * Single-state keys for the row StateListDrawables. A StateListDrawable uses the first entry
	 * whose states match, so getView adds selected, then pressed, then enabled; a selected row
	 * therefore shows the transparent background even while pressed.
	 */
	private static int[] STATE_SELECTED_SET = new int[] {android.R.attr.state_selected};
	private static int[] STATE_ENABLED_SET = new int[] {android.R.attr.state_enabled};
	private static int[] STATE_PRESSED_SET = new int[] {android.R.attr.state_pressed};

	/**
	 * Tag of every view getView returns. The three state-list fields cache one background per
	 * holder: skinStateDrawable is reused only while skin is the same object, while
	 * alternateStateDrawable and normalStateDrawable are built once and kept for the life of the
	 * view.
	 */
	final class ViewHolder extends RowPosition {
		private com.solvavo.api.ui.gv widget;
		protected StateListDrawable stateDrawable;
		protected Drawable backgroundDrawable;
		protected Drawable primaryDrawable;
		protected Drawable secondaryDrawable;
		protected Drawable pressedDrawable;
		protected eb skin;
		protected StateListDrawable skinStateDrawable, alternateStateDrawable, normalStateDrawable;

		ViewHolder() {
		}
	}
	
	private ArrayList<Object> viewTypes;

	/**
	 * Every widget getView creates, for headers and rows alike; it only grows until cleanupViews
	 * empties it.
	 */
	private ArrayList<com.solvavo.api.ui.gv> widgets = new ArrayList<com.solvavo.api.ui.gv>();
	protected SectionedListWidget host;
	private PositionMapper positionMapper;

	/**
	 * host must really be a SectionedListWidget or the cast throws ClassCastException. The mapper
	 * is taken once here, so getCount and getView read whatever items list it holds at call time.
	 */
	public SegAdapter(CoverFlow host, ArrayList viewTypes) {
		this.host = (SectionedListWidget) host;
		positionMapper = this.host.rowIndexMapper;
		this.viewTypes = viewTypes;
	}

	protected abstract View createPlainView();

	protected abstract View createWidgetView();

	public abstract eb getNormalSkin();

	public abstract eb getFallbackSkin();

	public abstract eb getHoverSkin();

	public abstract eb getPressedSkin();

	protected abstract void onRowClicked(int sectionIndex, int rowIndex, int flatOffset, boolean selected);

	/**
	 * Calls cleanup on each tracked widget. Widgets with a JS clone also release their controller,
	 * looked up by the _voltmxControllerName entry, and are passed to CommonUtil.a together in one
	 * list, only when at least one was found.
	 */
	public final void cleanupViews() {
		KonyApplication.getKonyLoggerInstance().c(0, "KonyBaseAdaptor", "***Cleaning LuaSegUI Adapter Views***");
		ArrayList clonedWidgets = null;
		for (com.solvavo.api.ui.gv widget : widgets) {
			((LuaWidget) widget).cleanup();
			if (((KonyJSObject) widget).isJsObjectCloneCreated()) {
				if (((LuaWidget) widget).controller != null) {
					SegCacheUtil.releaseController(((LuaTable) widget).getTable("_voltmxControllerName"));
				}
				if (clonedWidgets == null) {
					clonedWidgets = new ArrayList();
				}
				clonedWidgets.add(widget);
			}
		}
		if (clonedWidgets != null)
			CommonUtil.a(host, clonedWidgets);

		// Cleared after the loop, so a second call cleans no widget twice.
		widgets.clear();
	}

	public int getCount() {
		return ((positionMapper.items != null)) ? positionMapper.items.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return ((positionMapper.items != null)) ? positionMapper.items.get(position).viewType : -1;
	}

	/**
	 * Never below 1, because ListView rejects a view type count under 1; a null or empty viewTypes
	 * list gives 1.
	 */
	public int getViewTypeCount() {
		if (viewTypes != null) {
			int count = viewTypes.size();
			return (count > 0) ? count : 1;
		} else {
			return 1;
		}
	}

	/**
	 * hidden must be LuaNil.nil or a Boolean. When true and KonyMain.cZ is at least 16, the second
	 * call, NO_HIDE_DESCENDANTS (4), replaces NO (2) and also hides the children. Any other value
	 * sets YES (1) when cZ is at least 16, so a recycled view hidden earlier is exposed again.
	 */
	private static void setHiddenForAccessibility(View view, Object hidden) {
		if (hidden != LuaNil.nil && (Boolean) hidden) {
			if (KonyMain.cZ >= 16) {
				view.setImportantForAccessibility(2);
				view.setImportantForAccessibility(4);
			} else {
				view.setContentDescription("");
			}
		} else if (KonyMain.cZ >= 16) {
			view.setImportantForAccessibility(1);
		}
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		eb skin = null;
		Drawable primaryDrawable = null;
		Drawable secondaryDrawable = null;
		Drawable pressedDrawable = null;
		Drawable backgroundDrawable = null;

		// Every item is expected to be a RowInfo whose data is either a SectionInfo header or a
		// Row.
		SectionedListWidget.RowInfo info = (SectionedListWidget.RowInfo) positionMapper.items.get(position); 

		if (info.data instanceof SectionedListWidget.SectionInfo) {
			SectionedListWidget.SectionInfo data = (SectionedListWidget.SectionInfo) info.data;

			// A header of kind 0 uses the plain view as a TextView; any other kind uses a widget
			// view.
			if (view == null) {
				holder = new ViewHolder();
				if (data.kind == 0) {
					view = createPlainView();
				} else {
					view = createWidgetView();
					// The widget is read from the new view's tag here, before setTag(holder) at
					// the end replaces that tag; recycled headers get it back from holder.widget.
					com.solvavo.api.ui.gv widget = (com.solvavo.api.ui.gv) ((View) view).getTag();
					widgets.add(widget);
					holder.widget = widget;
				}
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (data.kind == 0) {
				((TextView) view).setText(data.title);
			} else {
				((LuaTable) holder.widget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, data.accessibilityConfig);
				host.bindWidget(holder.widget, data.properties.map, data.sectionTemplate);
			}

			if (data.accessibilityConfig != null) {
				setHiddenForAccessibility(view, data.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
			}

			holder.sectionIndex = data.rowInfo.sectionIndex;
			holder.rowIndex = data.rowInfo.rowIndex;
		} else {
			SectionedListWidget.Row rowData = (SectionedListWidget.Row) info.data;
			CellHolder rowState = rowData.rowState;
			Drawable skinDrawable = null;

			if (rowState != null) {
				skin = rowState.skin;
			}

			// The subclass skin getters are read only when a view is first created. A recycled
			// view keeps the drawables stored in its holder, so later skin changes reach only new
			// views.
			if (view == null) {
				holder = new ViewHolder();

				eb normalSkin = getNormalSkin();
				eb hoverSkin = getHoverSkin();
				eb fallbackSkin = getFallbackSkin();
				eb pressedSkin = getPressedSkin();

				if (skin != null) {
					skinDrawable = skin.oi();
				}
				if (normalSkin != null) {
					primaryDrawable = normalSkin.oi();
				}
				if (hoverSkin != null) {
					secondaryDrawable = hoverSkin.oi();
				}
				// With no pressed skin, the fallback skin's drawable serves as the pressed state.
				if (pressedSkin != null) {
					pressedDrawable = pressedSkin.oi();
				}
				else if (fallbackSkin != null) {
					pressedDrawable = fallbackSkin.oi();
				}
				// Transparent drawable used for the selected state.
				backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);

				com.solvavo.api.ui.gv template = null;
				// A row with no template of its own takes the host's shared one and keeps it, so
				// later binds skip this lookup.
				if ((template = rowData.rowTemplate) == null) {
					template = host.getSharedRowTemplate();
					rowData.rowTemplate = template;
				}

				com.solvavo.api.ui.gv widget = (com.solvavo.api.ui.gv) template.a(host, positionMapper.cloneRowTemplates);

				// Bind accessibility config
				((LuaTable) widget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowData.accessibilityConfig);
				if (widget instanceof TemplateWidget) {
					// The two flags from ak.s are stored on info only while
					// hasTemplateTouch_Dolayout_Registered is null; otherwise the values already
					// on info stand. hasTrailing is acted on here, and hasLeading later triggers
					// the posted requestLayout.
					if(((LuaWidget)widget).hasTemplateTouch_Dolayout_Registered == null) {
						Boolean edgeFlags[] = ak.s(widget);
						info.hasLeading = edgeFlags[0];
						info.hasTrailing = edgeFlags[1];
					}
					
					if(info.hasTrailing)
						ak.e(widget, host);
				}

				host.bindWidget(widget, rowData.properties.map, rowData.rowTemplate);
				view = ((LuaWidget) widget).getWidget();
				widgets.add(widget);
				holder.widget = widget;
			} else {
				holder = (ViewHolder) view.getTag();
				com.solvavo.api.ui.gv widget = holder.widget;

				((LuaTable) widget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowData.accessibilityConfig);
				host.bindWidget(widget, rowData.properties.map, rowData.rowTemplate);

				// skinDrawable is rebuilt only when the skin object differs from the one the
				// holder last bound; when it matches, the cached skinStateDrawable is reused
				// below.
				if (skin != null && (holder.skin != skin)) {
					skinDrawable = skin.oi();
				}

				primaryDrawable = holder.primaryDrawable;
				secondaryDrawable = holder.secondaryDrawable;
				pressedDrawable = holder.pressedDrawable;
				backgroundDrawable = holder.backgroundDrawable;
			}

			// Calculate flat offset
			int flatOffset = position;
			// Subtracts sectionIndex + 1 when the row has an offset. For example, position 5 in
			// section 1 gives 5 - 2 = 3. An offset of -1 leaves the position unchanged.
			if (rowData.rowInfo.offset != -1) {
				flatOffset -= rowData.rowInfo.sectionIndex + 1;
			}

			// Cache state list drawable
			StateListDrawable stateDrawable;
			if (skin != null) {
				if (holder.skinStateDrawable != null && skin == holder.skin) {
					stateDrawable = holder.skinStateDrawable;
				} else {
					stateDrawable = new StateListDrawable();
					stateDrawable.addState(STATE_SELECTED_SET, backgroundDrawable);
					stateDrawable.addState(STATE_PRESSED_SET, pressedDrawable);
					stateDrawable.addState(STATE_ENABLED_SET, skinDrawable);
					holder.skinStateDrawable = stateDrawable;
				}
			} else {
				// Odd row indices use the hover skin as their enabled background when one exists.
				// Even rows, and all rows when there is no hover skin, use the normal skin.
				if (secondaryDrawable != null && rowData.rowInfo.rowIndex % 2 != 0) {
					if (holder.alternateStateDrawable != null) {
						stateDrawable = holder.alternateStateDrawable;
					} else {
						stateDrawable = new StateListDrawable();
						stateDrawable.addState(STATE_SELECTED_SET, backgroundDrawable);
						stateDrawable.addState(STATE_PRESSED_SET, pressedDrawable);
						stateDrawable.addState(STATE_ENABLED_SET, secondaryDrawable);
						holder.alternateStateDrawable = stateDrawable;
					}
				} else {
					if (holder.normalStateDrawable != null) {
						stateDrawable = holder.normalStateDrawable;
					} else {
						stateDrawable = new StateListDrawable();
						stateDrawable.addState(STATE_SELECTED_SET, backgroundDrawable);
						stateDrawable.addState(STATE_PRESSED_SET, pressedDrawable);
						stateDrawable.addState(STATE_ENABLED_SET, primaryDrawable);
						holder.normalStateDrawable = stateDrawable;
					}
				}
			}
			view.setBackgroundDrawable(stateDrawable);

			// Rows without state, or whose state is flagged clickable, are enabled and clickable. A
			// disabled view does not deliver clicks, even if it keeps a listener from an earlier
			// bind.
			if (rowData.rowState == null || rowData.rowState.clickable) {
				view.setEnabled(true);
				view.setOnClickListener(rowClickListener);

				// The delegate reports the row as checkable, so it is attached only in selection
				// modes 1 and 2.
				if (host.selectionMode == 2
						|| host.selectionMode == 1
						) {
					ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);
				}
			} else {
				view.setEnabled(false);
			}

			if (rowData.accessibilityConfig != null) {
				setHiddenForAccessibility(view, rowData.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
			}

			// The highlightSection/highlightRow pair wins, and lastSection/lastRow is used only
			// when that pair is unset. A match gets the pressed drawable and becomes
			// highlightedView, which the click listener later restores to its stateDrawable.
			if (host.highlightEnabled) {
				int selectedIndex = -1;
				if (host.highlightRow != -1 && host.highlightSection != -1) {
					selectedIndex = positionMapper.toFlatIndexOfRow(host.highlightSection, host.highlightRow);
				} else if (host.lastRow != -1 && host.lastSection != -1) {
					selectedIndex = positionMapper.toFlatIndexOfRow(host.lastSection, host.lastRow);
				}
				if (selectedIndex == position) {
					if (pressedDrawable != null)
						view.setBackgroundDrawable(pressedDrawable);

					highlightedView = view;
				} 
			}

			// When the row state already has a selection image, host.sharedImage replaces it.
			// Otherwise, with no state or no image, a new row state is built from the row's
			// properties and stored on the row.
			if (host.selectionMode == 1 || host.selectionMode == 2) {
				if(rowState!=null && rowState.selectionImage!=null)
					rowState.selectionImage = host.sharedImage;
				else {
					rowState = host.createRowState(rowData.properties);
					rowData.rowState = rowState;
				}

				
				ImageView checkMark = (ImageView) rowState.selectionImage;

				if (checkMark != null) {
					String src = (String) host.normalImage;
					// In mode 1 the selected row is remembered so the next click can reset its
					// image.
					if (info.selected) {
						src = (String) host.selectedImage;
						if( host.selectionMode == 1) {
							lastHighlightedRow = ((SectionedListWidget.Row) info.data).rowInfo;
						}
					}
					if(checkMark instanceof bx)
						((bx)checkMark).bg(src);
				}
			}

			// Saved so the click listener can restore this view's background when the highlight
			// moves away.
			holder.stateDrawable = stateDrawable;

			holder.sectionIndex = rowData.rowInfo.sectionIndex;
			holder.rowIndex = rowData.rowInfo.rowIndex;
			holder.flatOffset = flatOffset;
			// For rows with hasLeading set, layout is requested in a posted Runnable, so it runs
			// after this bind returns rather than during it.
			if((Object) view instanceof SegLayoutWidget) {
				if(info.hasLeading) {
					final View v = view;
					view.post(new Runnable() {
						@Override
						public final void run() {
							((SegLayoutWidget) (Object) v).requestLayout();
						}
					});
				}
			}
		}

		// Stored for headers and rows alike so a recycled view reuses them; headers store the
		// nulls set at the top.
		holder.secondaryDrawable = secondaryDrawable;
		holder.primaryDrawable = primaryDrawable;
		holder.backgroundDrawable = backgroundDrawable;
		holder.pressedDrawable = pressedDrawable;
		holder.skin = skin;

		view.setTag(holder);

		if (holder.widget != null && holder.widget.aaK) {
			ak.c(holder.widget, ((LuaWidget) holder.widget).controller);
		}

		return view;
	}

	/**
	 * Reads the holder getView stored as the view tag, then toggles the row through the host and
	 * updates selection images. It then announces the click, calls onRowClicked and finally moves
	 * the highlight.
	 */
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			final ViewHolder holder = (ViewHolder) view.getTag();

			int flatOffset = holder.flatOffset;
			int sectionIndex = holder.sectionIndex;
			int rowIndex = holder.rowIndex;
			boolean rowSelected = host.toggleRow(holder.sectionIndex, holder.rowIndex);

			if( host.selectionMode == 1
					|| host.selectionMode == 2
					) {
				String src = (String) host.normalImage;
				// Mode 1 resets the previously selected row's image and flag before the clicked
				// row is marked.
				if( host.selectionMode == 1 ) {
					if (lastHighlightedRow != null) {
						ImageView iv = (ImageView) ((SectionedListWidget.Row)lastHighlightedRow.data).rowState.selectionImage;
						if(iv instanceof bx)
							((bx)iv).bg(src);
						lastHighlightedRow.selected = false;
					}
				}
				SectionedListWidget.RowInfo selectRow = host.findRow(holder.sectionIndex, holder.rowIndex);
				if(selectRow!=null) {
					ImageView iv = (ImageView) ((SectionedListWidget.Row)selectRow.data).rowState.selectionImage;
					selectRow.selected = false;
					if (rowSelected) {
						src = (String) host.selectedImage;
						selectRow.selected = true;
					}
					if(iv instanceof bx)
						((bx)iv).bg(src);
					// With a row found, the reported selection is the flag just set on it; with
					// none, the toggleRow result is passed on unchanged.
					rowSelected = selectRow.selected;
					lastHighlightedRow = selectRow;
				}
			}

			view.sendAccessibilityEvent( AccessibilityEvent.TYPE_VIEW_CLICKED );

			onRowClicked(sectionIndex, rowIndex, flatOffset, rowSelected);

			// The previously highlighted view gets its cached stateDrawable back before the
			// clicked view takes the pressed drawable. On the first click, the clicked view itself
			// is restored first.
			if (host != null && host.highlightEnabled) {
				if (highlightedView == null)
					highlightedView = view;
				highlightedView.setBackgroundDrawable(((ViewHolder) highlightedView.getTag()).stateDrawable);
				highlightedView = view;
				if (holder.pressedDrawable != null) {
					view.setBackgroundDrawable(holder.pressedDrawable);
				}
			}
		}
	};

	private View highlightedView = null;
	private SectionedListWidget.RowInfo lastHighlightedRow = null;

	/**
	 * Reports each view it is attached to as checkable, asking the host for the checked state
	 * using the section and row in the view's holder.
	 */
	private AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {

		@Override
		public final void onInitializeAccessibilityEvent( View host, AccessibilityEvent event ) {
			super.onInitializeAccessibilityEvent( host, event );
			event.setClassName( SegCoverFlowView.class.getName() );
			event.setPackageName( KonyMain.getAppContext().getPackageName() );
			ViewHolder holder = (ViewHolder) host.getTag();
			event.setChecked( SegAdapter.this.host.isRowSelected( holder.sectionIndex, holder.rowIndex ) );
		}

		@Override
		public final void onInitializeAccessibilityNodeInfo( View host, AccessibilityNodeInfoCompat info ) {
			super.onInitializeAccessibilityNodeInfo( host, info );
			info.setClassName( SegCoverFlowView.class.getName() );
			info.setCheckable( true );
			ViewHolder holder = (ViewHolder) host.getTag();
			info.setChecked( SegAdapter.this.host.isRowSelected( holder.sectionIndex, holder.rowIndex ) );
		}
	};
}
