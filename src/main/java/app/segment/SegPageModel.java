package app.segment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gv;

/**
 * The pages of a page view.
 */
final class SegPageModel
{
  /**
   * One page a row: a copy of the row's template bound with the row's data. Section headers get
   * no page.
   */
  static final class PageAdapter extends SegPageView.SegPagerAdapter
  {
    private PageViewWidget owner;

    PageAdapter(SegPageView pageView, PageViewWidget owner) {
      pageView.super();
      this.owner = owner;
    }

    @Override
    public final int getCount() {
      int count = this.owner.rows.size();
      // Section entries get no page. With sections counted as rows, 3 sections holding 7 rows make
      // 10 entries, which give 7 pages.
      return this.owner.sectionsAsRows ? count - this.owner.sections.size() : count;
    }

    /**
     * Every page is built again when the rows change.
     */
    @Override
    public final int getItemPosition(Object object) {
      return PagerAdapter.POSITION_NONE;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself as its key.
      return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // This maps the page position to an index in rows by skipping section entries. When sections
      // are not counted as rows, the two indices are equal.
      int flatIndex = this.owner.sectionsAsRows ? this.owner.rowIndexMapper.findNextDataIndex(position) : position;
      final SectionedListWidget.Row row = (SectionedListWidget.Row)this.owner.rows.get(flatIndex).data;
      gv template = row.rowTemplate;
      // A row without a template of its own takes the shared one and keeps it, so later pages for
      // this row use the same template.
      if(template == null) {
        template = this.owner.getSharedRowTemplate();
        row.rowTemplate = template;
      }

      // Each page gets its own copy of the template, so no two pages share a view.
      gv widget = (gv)template.a(this.owner, this.owner.rowIndexMapper.cloneRowTemplates);
      this.owner.bindWidget(widget, row.properties.map, template);
      View view = ((LuaWidget)widget).getWidget();
      RowPosition tag = new RowPosition();
      tag.sectionIndex = row.rowInfo.sectionIndex;
      tag.rowIndex = row.rowInfo.rowIndex;
      // flatOffset holds the page position, not the index in rows.
      tag.flatOffset = position;
      view.setTag(tag);
      view.setSelected(row.rowInfo.selected);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          // The row's indices are read from rowInfo when the click happens, not from the view's
          // tag.
          boolean selected = PageAdapter.this.owner.toggleRow(row.rowInfo.sectionIndex, row.rowInfo.rowIndex);
          PageAdapter.this.onItemSelected(v, row.rowInfo.sectionIndex, row.rowInfo.rowIndex, selected);
        }
      });
      // The pager measures a page's first child for its height, so the row's view is wrapped.
      LinearLayout page = new LinearLayout(container.getContext());
      page.addView(view);
      container.addView(page);
      return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      // object is the wrapping LinearLayout that instantiateItem returned, not the row's own view.
      container.removeView((View)object);
    }
  }
}
