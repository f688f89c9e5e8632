/*
 * Checks getFirstVisibleRow, getLastVisibleRow, getRowWidget, resetRowSwipe and the adapter's
 * insert notices against what a laid-out 480 by 800 recycler list actually holds. Rows are named
 * by their own index, so shownEnds can turn the first and last shown texts into the expected
 * {rowIndex, sectionIndex} tables. Each result goes through lua, whose sorted keys put rowIndex
 * before sectionIndex.
 */
package app.segment;

import static app.segment.SegmentFixture.call;
import static app.segment.SegmentFixture.config;
import static app.segment.SegmentFixture.create;
import static app.segment.SegmentFixture.layout;
import static app.segment.SegmentFixture.list;
import static app.segment.SegmentFixture.lua;
import static app.segment.SegmentFixture.rows;
import static app.segment.SegmentFixture.start;
import static app.segment.SegmentFixture.table;
import static app.segment.SegmentFixture.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rows the recycler list has on screen: the first and last visible row, the row widget of a
 * shown row, and resetting a row's swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentShownRowsTest {
  private LuaWidget segment;
  private ViewGroup list;

  private void show(LuaTable data) {
    segment = create(config(0, data));
    list = (ViewGroup) SegmentFixture.show(start(), segment);
  }

  private static LuaTable numbered(int count) {
    String[] names = new String[count];
    for (int i = 0; i < count; i++) {
      names[i] = String.valueOf(i);
    }
    return rows(names);
  }

  /** {sectionIndex, rowIndex} of the first and the last row the list shows. */
  private List<Object> shownEnds() {
    List<String> shown = texts(list);
    // The data has one section, so sectionIndex is 0 at both ends, and each text is the row's own
    // number.
    return asList(asList("rowIndex", Double.valueOf(shown.get(0)), "sectionIndex", 0.0),
        asList("rowIndex", Double.valueOf(shown.get(shown.size() - 1)), "sectionIndex", 0.0));
  }

  private List<Object> visibleRows() {
    return asList(lua(call("getFirstVisibleRow", segment)[0]), lua(call("getLastVisibleRow", segment)[0]));
  }

  @Test
  public void firstAndLastVisibleRowAreTheEndsOfWhatTheListShowsAsItScrolls() {
    show(numbered(60));
    assertEquals(shownEnds(), visibleRows());
    assertEquals(asList("rowIndex", 0.0, "sectionIndex", 0.0), visibleRows().get(0));
    // Scrolls 300 pixels down and lays out again, so both calls are checked against the new set of
    // attached rows.
    list.scrollBy(0, 300);
    layout(list);
    assertEquals(shownEnds(), visibleRows());
  }

  @Test
  public void aSectionHeaderOnScreenGivesOnlyItsSectionIndex() {
    show(list(list("Fruits", rows("Apple", "Banana")), list("Veg", rows("Carrot"))));
    // The first item shown is the Fruits header, which reports only sectionIndex 0. The last is
    // Carrot, row 0 of section 1.
    assertEquals(asList(asList("sectionIndex", 0.0), asList("rowIndex", 0.0, "sectionIndex", 1.0)), visibleRows());
  }

  @Test
  public void getRowWidgetGivesTheWidgetOfAShownRowOnly() {
    show(numbered(60));
    LuaWidget row = (LuaWidget) call("getRowWidget", segment, 0.0, 1.0)[0];
    assertEquals("1", ((TextView) row.getChildWidget("title").getWidget()).getText().toString());
    // Row 60 doesn't exist, and row 59 isn't attached while the list still shows its top, so
    // neither has a row widget.
    assertNull(call("getRowWidget", segment, 0.0, 60.0)[0]);
    assertNull(call("getRowWidget", segment, 0.0, 59.0)[0]);
  }

  @Test
  public void rowsAppendedUnderARefreshHeaderRowAreAnnouncedWhereTheyGo() {
    LuaTable config = config(0, rows("A", "B"));
    config.setTable("scrollingEvents", table("onPull", new Function() {
      @Override
      public Object[] execute(Object[] args) {
        return null;
      }
    }));
    segment = create(config);
    list = (ViewGroup) SegmentFixture.show(start(), segment);
    final List<String> inserted = new ArrayList<String>();
    ((RecyclerView) list).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeInserted(int start, int count) {
        // Records the start and count of each insertion the adapter announces.
        inserted.add(start + " " + count);
      }
    });
    // The refresh header row is item 0, so C goes in at 3; after removeAll, E at 1.
    call("addAll", segment, rows("C", "D"));
    call("removeAll", segment);
    call("addAll", segment, rows("E"));
    // Only these two insertions are announced, so removeAll itself reports no insert.
    assertEquals(asList("3 2", "1 1"), inserted);
  }

  @Test
  public void resetRowSwipeMovesBackTheNamedChildOrTheWholeRow() {
    show(rows("Alpha", "Beta"));
    LuaWidget beta = (LuaWidget) call("getRowWidget", segment, 0.0, 1.0)[0];
    // Both the title label and the whole row are shifted 40 pixels, so each reset below can be
    // checked on its own.
    beta.getChildWidget("title").getWidget().setTranslationX(40);
    beta.getWidget().setTranslationX(40);

    call("resetRowSwipe", segment, "title", table("sectionIndex", 0.0, "rowIndex", 0.0));
    // Row 0 is Alpha, not Beta, and a table without rowIndex names no row, so neither call moves
    // Beta's title back.
    call("resetRowSwipe", segment, "title", table("sectionIndex", 0.0));
    assertEquals(40, beta.getChildWidget("title").getWidget().getTranslationX(), 0);
    call("resetRowSwipe", segment, "title", table("sectionIndex", 0.0, "rowIndex", 1.0));
    // Naming the child resets only that child; the row keeps its 40 pixels.
    assertEquals(0, beta.getChildWidget("title").getWidget().getTranslationX(), 0);
    assertEquals(40, beta.getWidget().getTranslationX(), 0);
    // The name "ROW" resets the row view itself.
    call("resetRowSwipe", segment, "ROW", table("sectionIndex", 0.0, "rowIndex", 1.0));
    assertEquals(0, beta.getWidget().getTranslationX(), 0);
  }
}
