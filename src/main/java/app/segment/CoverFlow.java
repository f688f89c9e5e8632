/*
 * Shows a sectioned list as a cover-flow view. At construction the config's viewConfig table is
 * copied into the widget's own table. buildView creates SegCoverFlowView, passes it the
 * coverflowConfig values, and registers a SelectionNotifier when a swipe handler is set. Rows come
 * from one CoverFlowAdapter, which is created on the first refresh and shared by the list and the
 * view. The notifier turns the view's flat positions into section and row through rowIndexMapper
 * and posts them with the row's selected flag as a message. cleanup detaches the adapter, and
 * later property and height changes are then ignored.
 */
package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.k;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CoverFlow extends SectionedListWidget
{
  /**
   * Assigned in the static block. onPropertyChanged compares VIEW_CONFIG_KEY by reference (==),
   * not with equals.
   */
  private static String VIEW_CONFIG_KEY;
  private static String COVERFLOW_CONFIG_KEY;
  private static String COVERFLOW_ANGLE_KEY;
  private static String ROW_ITEM_WIDTH_KEY;
  private static String PROJECTION_ANGLE_KEY;
  private static String ROW_ITEM_ROTATION_ANGLE_KEY;
  private static String SPACE_BETWEEN_ROW_ITEMS_KEY;
  private static String IS_CIRCULAR_KEY;
  private int scrollTarget;
  /**
   * Width given to non-layout row views. It is -1, which LinearLayout reads as MATCH_PARENT, when
   * unset or when the configured value is not positive.
   */
  private int rowItemWidth;
  private SegCoverFlowView coverFlowView;
  /**
   * Handler object read from the swipe key. While it is null, SelectionNotifier sends nothing.
   */
  private Object swipeHandler;
  /**
   * Stays null until the first refreshRows, and is set back to null by cleanup.
   */
  private CoverFlowAdapter rowAdapter;

  /**
   * Both constructors set the same defaults and keep viewConfig so that buildView can read it back
   * later.
   */
  public CoverFlow(LuaTable config, long handle) {
    super(config, handle);
    this.scrollTarget = -2;
    this.rowItemWidth = -1;
    this.applyViewConfig(config);
  }

  public CoverFlow(LuaTable config, LuaTable layoutConfig, LuaTable platformConfig, long handle) {
    super(config, layoutConfig, platformConfig, handle);
    this.scrollTarget = -2;
    this.rowItemWidth = -1;
    this.applyViewConfig(config);
  }

  /**
   * Only a non-nil viewConfig is copied. A missing key leaves the widget table unchanged.
   */
  private void applyViewConfig(LuaTable config) {
    Object viewConfig = config.getTable(VIEW_CONFIG_KEY);
    if(viewConfig != LuaNil.nil) {
      super.setTable(VIEW_CONFIG_KEY, (LuaTable)viewConfig);
    }

  }

  @Override
  protected final void buildView() {
    // The view must exist before the steps below, since each of them calls into coverFlowView.
    this.coverFlowView = new SegCoverFlowView(KonyMain.getActContext(), this.autogrowEnabled);
    this.attachView(this.coverFlowView);
    this.coverFlowView.setPositionMapper(super.rowIndexMapper);
    Object value = super.getTable(VIEW_CONFIG_KEY);
    if(value != LuaNil.nil) {
      this.applyCoverFlowConfig((LuaTable)value);
    }

    // A handler set here is kept in swipeHandler. SelectionNotifier posts only while swipeHandler is
    // non-null.
    value = super.getTable(super.onSwipeKey);
    if(value != LuaNil.nil) {
      this.swipeHandler = value;
      this.coverFlowView.a(new SelectionNotifier());
    }

    // When the key is present, the value goes through CommonUtil.d with Boolean false as its last
    // argument. Otherwise cloning is off.
    value = super.getTable("enableCloneControllerForRowTemplates");
    if(value != LuaNil.nil) {
      super.rowIndexMapper.cloneRowTemplates = ((Boolean)CommonUtil.d(value, 0, Boolean.valueOf(false))).booleanValue();
    } else {
      super.rowIndexMapper.cloneRowTemplates = false;
    }

    // The superclass build runs last, after the view, the mapper and the clone flag are all in
    // place.
    super.buildView();
  }

  @Override
  protected final void refreshRows() {
    // The first refresh creates one adapter and gives it to both the list and coverFlowView. Later
    // refreshes only notify it.
    if(this.rowAdapter == null) {
      this.rowAdapter = new CoverFlowAdapter();
      this.setAdapter(this.rowAdapter);
      this.coverFlowView.setAdapter(this.rowAdapter);
    } else {
      this.rowAdapter.notifyDataSetChanged();
    }

  }

  @Override
  protected final void onPropertyChanged(Object key, Object value) {
    if(this.amR != KONY_WIDGET_BACKUP) {
      // A new viewConfig is applied straight to the view and is not stored. A null or nil value is
      // ignored. The swipe key is handled below, and every other key goes to the superclass.
      if(key == VIEW_CONFIG_KEY) {
        if(value != null && value != LuaNil.nil) {
          this.applyCoverFlowConfig((LuaTable)value);
        }

      } else if(key != super.onSwipeKey) {
        super.onPropertyChanged(key, value);
      } else {
        // A nil handler clears swipeHandler and unregisters the notifier.
        if(value != LuaNil.nil) {
          this.swipeHandler = value;
          this.coverFlowView.a(new SelectionNotifier());
        } else {
          this.swipeHandler = null;
          this.coverFlowView.a((k.b)null);
        }

      }
    }
  }

  /**
   * Does nothing unless a coverflowConfig subtable exists, so rowItemWidth keeps its old value in
   * that case. Numbers arrive as Double and are truncated to int.
   */
  private void applyCoverFlowConfig(LuaTable table) {
    Object coverflowConfig = table.getTable(COVERFLOW_CONFIG_KEY);
    if(coverflowConfig != LuaNil.nil) {
      table = (LuaTable)coverflowConfig;
      // rowItemRotationAngle wins over coverflowAngle. When neither is set, 60 is passed to ac.
      Object value = table.getTable(ROW_ITEM_ROTATION_ANGLE_KEY);
      if(value != LuaNil.nil) {
        this.coverFlowView.ac(((Double)value).intValue());
      } else {
        value = table.getTable(COVERFLOW_ANGLE_KEY);
        if(value != LuaNil.nil) {
          this.coverFlowView.ac((int)((Double)value).doubleValue());
        } else {
          this.coverFlowView.ac(60);
        }
      }

      // Without spaceBetweenRowItems, -50 is passed to ad. A missing projectionAngle gives 60, and
      // a missing isCircular gives false.
      value = table.getTable(SPACE_BETWEEN_ROW_ITEMS_KEY);
      if(value != LuaNil.nil) {
        int spacing = (int)((Double)value).doubleValue();
        this.coverFlowView.ad(spacing);
      } else {
        this.coverFlowView.ad(-50);
      }

      value = table.getTable(PROJECTION_ANGLE_KEY);
      if(value != LuaNil.nil) {
        this.coverFlowView.ab((int)((Double)value).doubleValue());
      } else {
        this.coverFlowView.ab(60);
      }

      value = table.getTable(IS_CIRCULAR_KEY);
      if(value != LuaNil.nil) {
        boolean circular = ((Boolean)value).booleanValue();
        this.coverFlowView.t(circular);
      } else {
        this.coverFlowView.t(false);
      }

      // A positive width is scaled by the activity context's al() value: if al() gave 1080, a
      // width of 40 becomes 1080 * 40 / 100 = 432. Zero or a negative number becomes -1.
      value = table.getTable(ROW_ITEM_WIDTH_KEY);
      if(value != LuaNil.nil) {
        this.rowItemWidth = (int)((Double)value).doubleValue();
        if(this.rowItemWidth > 0) {
          // the configured width is a percentage
          this.rowItemWidth = KonyMain.getActContext().al() * this.rowItemWidth / 100;
        } else {
          this.rowItemWidth = -1;
        }
      } else {
        this.rowItemWidth = -1;
      }

      // A live adapter is notified so that rows are rebuilt with the new settings. Before the
      // first refresh there is nothing to notify.
      if(this.rowAdapter != null) {
        this.rowAdapter.notifyDataSetChanged();
      }

    }
  }

  /**
   * Range removal, visible-row queries, row widgets and row animations are not supported by this
   * widget. These return 0 or null, or do nothing.
   */
  @Override
  public final int removeRowsInRange(Object[] args) {
    return 0;
  }

  @Override
  public final LuaTable getFirstVisibleRow() {
    return null;
  }

  @Override
  public final LuaTable getLastVisibleRow() {
    return null;
  }

  @Override
  public final void setAnimations(Object[] args) {
  }

  /**
   * Asks the adapter to clean up its views. Before the first refresh this does nothing.
   */
  @Override
  protected final void onLayoutChanged() {
    if(this.rowAdapter != null) {
      this.rowAdapter.cleanupViews();
    }

  }

  /**
   * The adapter is detached from coverFlowView before rowAdapter is dropped. amR is set last, which
   * makes later property and height changes no-ops.
   */
  @Override
  public final void cleanup() {
    super.cleanup();
    this.coverFlowView.setAdapter((BaseAdapter)null);
    this.rowAdapter = null;
    this.coverFlowView.cleanup();
    this.amR = KONY_WIDGET_BACKUP;
  }

  /**
   * Applies only to a non-flex parent when amk is 1 and anr is not negative. The height is
   * formHeight * anr / 100, so 1920 and 25 give 480.
   */
  public final void onFormHeightChanged(int formHeight) {
    if(this.amR != KONY_WIDGET_BACKUP) {
      if(!this.isParentTypeFlex()) {
        if(this.amk == 1 && this.anr >= 0.0F) {
          int height = (int)((float)formHeight * this.anr / 100.0F);
          this.coverFlowView.setHeight(height);
        }

      }
    }
  }

  @Override
  public final void animateRows(Object[] args) {
  }

  /**
   * Selection and scrolling are delegated to coverFlowView. Scrolling passes false as the second
   * argument.
   */
  @Override
  protected final int getSelectedIndex() {
    return this.coverFlowView.hc();
  }

  @Override
  protected final void scrollTo(int position) {
    this.coverFlowView.a(position, false);
  }

  /**
   * Each data call maps to a base-class row or section operation. The trailing arg is ignored.
   */
  @Override
  public final void addAll(LuaTable data, Object arg) {
    this.appendRows(data);
  }

  @Override
  public final void addDataAt(LuaTable data, int rowIndex, int sectionIndex, Object arg) {
    this.insertRowAt(data, rowIndex, sectionIndex, true);
  }

  @Override
  public final LuaTable getRowWidget(int rowIndex, int sectionIndex) {
    return null;
  }

  @Override
  public final void addSectionAt(LuaTable data, int index, Object arg) {
    this.insertSectionsAt(data, index, true);
  }

  @Override
  public final void removeAll(Object arg) {
    // The state is cleared only when a cached table exists. reset(true) runs in every case.
    if(super.cachedTable != null) {
      this.clearState();
    }

    this.reset(true);
  }

  @Override
  public final void removeAt(int rowIndex, int sectionIndex, Object arg) {
    this.removeRowAt(rowIndex, sectionIndex, true);
  }

  @Override
  public final void removeSectionAt(int index, Object arg) {
    this.removeSection(index, true);
  }

  @Override
  public final void setRowData(LuaTable data, Object arg) {
    this.applyRowData(data);
  }

  @Override
  public final void setDataAt(LuaTable data, int rowIndex, int sectionIndex, Object arg) {
    this.replaceRowAt(data, rowIndex, sectionIndex);
  }

  @Override
  public final void setSectionAt(LuaTable data, int index, Object arg) {
    this.replaceSectionAt(data, index);
  }

  /**
   * Both setters ignore their argument. Height is set only through onFormHeightChanged.
   */
  public final void setWidth(int width) {
  }

  public final void setHeight(int height) {
  }

  static {
    VIEW_CONFIG_KEY = "viewConfig";
    COVERFLOW_CONFIG_KEY = "coverflowConfig";
    COVERFLOW_ANGLE_KEY = "coverflowAngle";
    ROW_ITEM_WIDTH_KEY = "rowItemWidth";
    PROJECTION_ANGLE_KEY = "projectionAngle";
    ROW_ITEM_ROTATION_ANGLE_KEY = "rowItemRotationAngle";
    SPACE_BETWEEN_ROW_ITEMS_KEY = "spaceBetweenRowItems";
    IS_CIRCULAR_KEY = "isCircular";
  }

  /**
   * flowView is copied from coverFlowView when the adapter is built. refreshRows builds it only
   * after buildView has created the view.
   */
  final class CoverFlowAdapter extends SegAdapter
  {
    private SegCoverFlowView flowView;
    private CoverFlow owner;

    public CoverFlowAdapter() {
      super(CoverFlow.this, CoverFlow.this.viewTypes);
      this.owner = CoverFlow.this;
      this.flowView = CoverFlow.this.coverFlowView;
    }

    /**
     * Header entries are excluded when sections are stored as rows. For example, 2 sections of 3
     * rows each are held as 8 entries and give a count of 6. With no rows the count is 0.
     */
    @Override
    public final int getCount() {
      int count;
      if(this.owner.rows != null) {
        if(this.owner.sectionsAsRows) {
          count = this.owner.rows.size() - this.owner.sections.size();
        } else {
          count = this.owner.rows.size();
        }
      } else {
        count = 0;
      }

      return count;
    }

    /**
     * Each skin getter returns null when flowView is unset.
     */
    @Override
    public final eb getNormalSkin() {
      return this.flowView != null?this.flowView.getNormalSkin():null;
    }

    @Override
    public final eb getFallbackSkin() {
      return this.flowView != null?this.flowView.getFallbackSkin():null;
    }

    @Override
    public final eb getHoverSkin() {
      return this.flowView != null?this.flowView.getHoverSkin():null;
    }

    @Override
    public final eb getPressedSkin() {
      return this.flowView != null?this.flowView.getPressedSkin():null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      if(this.owner.sectionsAsRows) {
        // section header entries are not shown as items
        position = this.owner.rowIndexMapper.findNextDataIndex(position);
      }

      // Only newly made views, where convertView is null, get layout setup. Recycled views keep
      // what they had. Layout widgets fill their parent, and other views get rowItemWidth by
      // MATCH_PARENT.
      View rowView = super.getView(position, convertView, parent);
      if(convertView == null) {
        if(rowView instanceof SegLayoutWidget) {
          ((SegLayoutWidget)rowView).setFitToParent(true);
        } else {
          rowView.setLayoutParams(new LinearLayout.LayoutParams(this.owner.rowItemWidth, -1));
        }
      }

      return rowView;
    }

    /**
     * Both creation hooks return null here.
     */
    @Override
    protected final View createPlainView() {
      return null;
    }

    @Override
    protected final View createWidgetView() {
      return null;
    }

    @Override
    protected final void onRowClicked(int sectionIndex, int rowIndex, int flatOffset, boolean selected) {
      // flowView is captured at construction from coverFlowView. Clicks are forwarded only if it was
      // set.
      if(this.flowView != null) {
        this.flowView.notifySelection(sectionIndex, rowIndex, flatOffset, selected);
      }

    }
  }

  /**
   * Both ag and ah forward to sendSelection. positionBuffer is reused by every call, so the mapper
   * writes into it instead of allocating a new array.
   */
  private final class SelectionNotifier implements k.b
  {
    private CoverFlow owner;
    private int[] positionBuffer;

    private SelectionNotifier() {
      this.owner = CoverFlow.this;
      this.positionBuffer = new int[2];
    }

    public final void ag(int position) {
      this.sendSelection(position);
    }

    public final void ah(int position) {
      this.sendSelection(position);
    }

    /**
     * The flat position is mapped to section and row, and that row's selected flag is read. The
     * message has what 1, carries the handler as obj, and holds key0 to key3 = widget, section,
     * row and selected. It is sent through X().sendMessage.
     */
    private void sendSelection(int position) {
      if(this.owner.swipeHandler != null) {
        int[] location = this.owner.rowIndexMapper.toSectionAndRow(position, this.positionBuffer);
        int section = location[0];
        int row = location[1];
        boolean selected = ((SectionedListWidget.Row)this.owner.sections.get(section).rowItems.get(row)).rowInfo.selected;
        Message message = Message.obtain();
        message.what = 1;
        message.obj = this.owner.swipeHandler;
        Bundle data = new Bundle(4);
        data.putSerializable("key0", this.owner);
        data.putSerializable("key1", Integer.valueOf(section));
        data.putSerializable("key2", Integer.valueOf(row));
        data.putSerializable("key3", Boolean.valueOf(selected));
        message.setData(data);
        KonyMain.getActContext();
        KonyMain.X().sendMessage(message);
      }
    }

    /**
     * Delegates to rowAdapter.cleanupViews.
     */
    public final void hs() {
      this.owner.rowAdapter.cleanupViews();
    }
  }
}
