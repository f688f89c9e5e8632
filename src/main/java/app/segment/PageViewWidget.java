package app.segment;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Segment widget shown as pages: one row a page, with page indicators below them.
 */
public final class PageViewWidget extends SectionedListWidget
{
  private static String NEED_PAGE_INDICATOR_KEY = "needPageIndicator";
  private static String PAGE_ON_DOT_IMAGE_KEY = "pageOnDotImage";
  private static String PAGE_OFF_DOT_IMAGE_KEY = "pageOffDotImage";
  private SegPageView pageView;
  private SegPageModel.PageAdapter pageAdapter;

  public PageViewWidget(LuaTable config, long handle) {
    super(config, handle);
  }

  public PageViewWidget(LuaTable config, LuaTable layoutConfig, LuaTable platformConfig, long handle) {
    super(config, layoutConfig, platformConfig, handle);
  }

  @Override
  protected final void buildView() {
    // A new page view and adapter are made each time the view is built.
    this.pageView = new SegPageView(KonyMain.getActContext(), this.autogrowEnabled);
    this.attachView(this.pageView);
    // The resolver is set before the adapter, so the adapter's pages map to rows from the start.
    this.pageView.setResolver(super.rowIndexMapper);
    this.pageAdapter = new SegPageModel.PageAdapter(this.pageView, this);
    this.pageView.setPagerAdapter(this.pageAdapter);
    Object value = super.getTable(PAGE_ON_DOT_IMAGE_KEY);
    if(value != LuaNil.nil) {
      this.pageView.setActiveIndicator(value);
    }

    value = super.getTable(PAGE_OFF_DOT_IMAGE_KEY);
    if(value != LuaNil.nil) {
      this.pageView.setInactiveIndicator(value);
    }

    value = super.getTable(NEED_PAGE_INDICATOR_KEY);
    // Indicators show unless needPageIndicator is set. A value other than a Boolean throws.
    this.pageView.setIndicatorsVisible(value == LuaNil.nil || ((Boolean)value).booleanValue());
    value = super.getTable(super.onSwipeKey);
    if(value != LuaNil.nil) {
      this.pageView.setOnPageSelected(new SwipeNotifier(value));
    }

    // Rows load only now, once the adapter is in place to turn them into pages.
    super.buildView();
    // The focused row's page is shown, and selected, when the view is built again.
    this.pageView.setSelectedPage(super.rowIndexMapper.toFlatIndex(this.focusSection, this.focusRow));
  }

  /**
   * The pages are built again from the rows, and there is one indicator a page.
   */
  @Override
  protected final void refreshRows() {
    this.pageAdapter.notifyDataSetChanged();
    this.pageView.setMaxIndicators(this.pageAdapter.getCount());
  }

  /**
   * An onSwipe handler set later replaces the one read at setup, and nil removes it.
   */
  @Override
  protected final void onPropertyChanged(Object key, Object value) {
    super.onPropertyChanged(key, value);
    // onSwipeKey is matched by identity, like the base class keys.
    if(key == super.onSwipeKey) {
      this.pageView.setOnPageSelected(value != LuaNil.nil ? new SwipeNotifier(value) : null);
    }
  }

  /**
   * The pages and indicators are built again, where the cover flow's list adapter is notified.
   */
  @Override
  protected final void notifyChanged() {
    this.refreshRows();
  }

  /**
   * With every row gone, the view starts again from the first page: the pager, having no page,
   * reports no change of page.
   */
  @Override
  public final void removeAll(Object template) {
    super.removeAll(template);
    // Before the view is built, there are no indicators to clear.
    if(this.amR == KONY_WIDGET_RESTORE) {
      this.pageView.clearIndicators();
    }
  }

  @Override
  protected final void scrollTo(int flatIndex) {
    this.pageView.setCurrentPage(flatIndex);
  }

  @Override
  protected final int getSelectedIndex() {
    return this.pageView.getCurrentPage();
  }

  /**
   * A page the user swiped to is sent to the onSwipe handler with its section, row and selected
   * flag, as the cover flow sends its selection.
   */
  private final class SwipeNotifier implements Callbacks.Callback
  {
    private Object handler;

    private SwipeNotifier(Object handler) {
      this.handler = handler;
    }

    public final void onItemSelected(int position) {
      int[] location = PageViewWidget.this.rowIndexMapper.toSectionAndRow(position, null);
      // A position that maps to no row sends nothing.
      if(location == null) {
        return;
      }

      Message message = Message.obtain();
      message.what = 1;
      message.obj = this.handler;
      Bundle data = new Bundle(4);
      data.putSerializable("key0", PageViewWidget.this);
      data.putSerializable("key1", Integer.valueOf(location[0]));
      data.putSerializable("key2", Integer.valueOf(location[1]));
      // The selected flag is read at the time of the swipe, not when the handler runs.
      data.putSerializable("key3", Boolean.valueOf(PageViewWidget.this.isRowSelected(location[0], location[1])));
      message.setData(data);
      KonyMain.X().sendMessage(message);
    }
  }
}
