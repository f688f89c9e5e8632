/*
 * Tests the cover flow through the library's call interface with real views under Robolectric.
 * Most tests start the activity, create a viewType 2 segment, show it, and lay it out again after
 * each change before reading the texts of its items in order. Swipes are simulated as down, move
 * and up touch events, and the facing item is found as the one child with no Y rotation. Later
 * tests check the position mapper, how selection behaviors 0, 1 and 2 treat clicks, how
 * out-of-range edits are ignored, and how the facing and focused rows follow edits made before
 * them.
 */
package app.segment;

import static app.segment.SegmentFixture.call;
import static app.segment.SegmentFixture.config;
import static app.segment.SegmentFixture.create;
import static app.segment.SegmentFixture.layout;
import static app.segment.SegmentFixture.list;
import static app.segment.SegmentFixture.rows;
import static app.segment.SegmentFixture.show;
import static app.segment.SegmentFixture.start;
import static app.segment.SegmentFixture.table;
import static app.segment.SegmentFixture.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.eb;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cover flow (viewType 2) through SegmentedUI2Library: what it shows, how the data calls change
 * it, the onSwipe handler, and the rules of its positions and selection.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {
  /**
   * Holds the arguments of each onSwipe call in order. The assertions read each entry as the
   * segment, the section index, the row index and whether that row is selected.
   */
  private final List<List<Object>> swipes = new ArrayList<List<Object>>();

  /** A section table [title, rows]. */
  private static LuaTable section(String title, LuaTable rows) {
    return list(title, rows);
  }

  /** Sections S1 [a, b], S2 [c, d], S3 [e, f, g]. */
  private static LuaTable sections() {
    // Seven rows in all. The flow shows no item for a section title, so a to g sit at child
    // positions 0 to 6.
    return list(section("S1", rows("a", "b")), section("S2", rows("c", "d")), section("S3", rows("e", "f", "g")));
  }

  /** A handler that keeps the arguments of each call. */
  private Function recorder() {
    return new Function() {
      @Override
      public Object[] execute(Object[] args) {
        swipes.add(Arrays.asList(args));
        return null;
      }
    };
  }

  /** Swipes across the view: towards the left for the next item, else towards the right. */
  private static void swipe(View view, boolean next) {
    // Moves 320 pixels, from x 400 to 80 for the next item or from 80 to 400 for the previous one,
    // through a midpoint at 240 and at a fixed y of 300. The view is then laid out again so that
    // rotations and positions can be read.
    long t = SystemClock.uptimeMillis();
    float from = next ? 400 : 80;
    float to = next ? 80 : 400;
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 300, 0));
    layout(view);
  }

  private static View item(View view, int position) {
    return ((ViewGroup) view).getChildAt(position);
  }

  /** The text of the item that faces the user: the one not turned away. */
  private static String facing(View view) {
    String text = null;
    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
      // The assertNull fails when a second child also has no rotation, so at most one item may
      // face the user; the result is null when none does.
      if (item(view, i).getRotationY() == 0) {
        assertNull(text);
        text = texts(item(view, i)).get(0);
      }
    }
    return text;
  }

  private static void swipeTo(View view, String text) {
    // Gives up after ten swipes, more than the seven rows of sections(), and then fails if the
    // wanted text still does not face the user.
    for (int i = 0; i < 10 && !text.equals(facing(view)); i++) {
      swipe(view, true);
    }
    assertEquals(text, facing(view));
  }

  private static SectionedListWidget flow(LuaTable data) {
    // Creates the widget without showing it, which is enough for the tests that only read its
    // position mapper.
    start();
    return (SectionedListWidget) create(config(2, data));
  }

  // The jobs, one each.

  @Test
  public void viewType2ShowsTheRowsAsACoverFlowWithTheCoverflowConfigOfViewConfig() {
    KonyMain activity = start();
    // With an angle of 30, the items beside the facing one turn by -30 degrees about Y, and a
    // spacing of 10 leaves a 10-pixel gap between neighbours.
    LuaTable config = config(2, rows("Alpha", "Beta", "Gamma"));
    config.setTable("viewConfig", table("coverflowConfig", table("rowItemRotationAngle", 30.0,
        "spaceBetweenRowItems", 10.0)));
    View view = show(activity, create(config));
    assertTrue(view instanceof SegCoverFlowView);
    assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), texts(view));
    assertEquals("Alpha", facing(view));
    assertEquals(-30f, item(view, 1).getRotationY(), 0f);
    assertEquals(item(view, 0).getRight() + 10, item(view, 1).getLeft());
  }

  @Test
  public void aViewConfigWithoutCoverflowConfigLeavesTheSettingsAsTheyAre() {
    KonyMain activity = start();
    LuaTable config = config(2, rows("Alpha", "Beta"));
    config.setTable("viewConfig", table("coverflowConfig", table("rowItemRotationAngle", 30.0)));
    LuaWidget segment = create(config);
    View view = show(activity, segment);
    // An empty viewConfig carries no coverflowConfig, so the angle set at creation still holds
    // after the next layout.
    segment.setTable("viewConfig", table());
    layout(view);
    assertEquals(-30f, item(view, 1).getRotationY(), 0f);
  }

  @Test
  public void setDataReplacesTheItems() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, rows("Alpha", "Beta")));
    View view = show(activity, segment);
    call("setData", segment, sections());
    layout(view);
    // The titles S1 to S3 get no item, and only the seven rows show.
    assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g"), texts(view));
  }

  @Test
  public void addAllAppendsRowsToTheLastSectionAndSectionsAfterIt() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, list(section("S1", rows("a")))));
    View view = show(activity, segment);
    // A table of rows goes into the last section, while a table of sections is added after it, so
    // b joins S1 and c arrives in a new S2.
    call("addAll", segment, rows("b"));
    call("addAll", segment, list(section("S2", rows("c"))));
    layout(view);
    assertEquals(Arrays.asList("a", "b", "c"), texts(view));
  }

  @Test
  public void addDataAtInsertsTheRowInItsSection() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, sections()));
    View view = show(activity, segment);
    // The arguments are the data, the row index and the section index, so row 1 of S2 puts X
    // between c and d.
    call("addDataAt", segment, table("name", "X"), 1.0, 1.0);
    layout(view);
    assertEquals(Arrays.asList("a", "b", "c", "X", "d", "e", "f", "g"), texts(view));
  }

  @Test
  public void addSectionAtInsertsTheSections() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, sections()));
    View view = show(activity, segment);
    // Both new sections go in before the old section 1, S2.
    call("addSectionAt", segment, list(section("N", rows("n", "m")), section("O", rows("o"))), 1.0);
    layout(view);
    assertEquals(Arrays.asList("a", "b", "n", "m", "o", "c", "d", "e", "f", "g"), texts(view));
  }

  @Test
  public void removeAllLeavesNoItem() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, sections()));
    View view = show(activity, segment);
    call("removeAll", segment);
    layout(view);
    assertEquals(0, ((ViewGroup) view).getChildCount());
  }

  @Test
  public void removeAtRemovesTheRowOfItsSection() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, sections()));
    View view = show(activity, segment);
    // Row 1 of section 2 is f, the second row of S3.
    call("removeAt", segment, 1.0, 2.0);
    layout(view);
    assertEquals(Arrays.asList("a", "b", "c", "d", "e", "g"), texts(view));
  }

  @Test
  public void removeSectionAtRemovesTheSectionsItems() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, sections()));
    View view = show(activity, segment);
    // Section 1 is S2, so c and d are removed.
    call("removeSectionAt", segment, 1.0);
    layout(view);
    assertEquals(Arrays.asList("a", "b", "e", "f", "g"), texts(view));
  }

  @Test
  public void setDataAtShowsTheRowsNewData() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, rows("Alpha", "Beta")));
    View view = show(activity, segment);
    // Row 1 of section 0 is Beta.
    call("setDataAt", segment, table("name", "Omega"), 1.0, 0.0);
    layout(view);
    assertEquals(Arrays.asList("Alpha", "Omega"), texts(view));
  }

  @Test
  public void setSectionAtReplacesTheSection() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, sections()));
    View view = show(activity, segment);
    call("setSectionAt", segment, section("T", rows("t")), 1.0);
    layout(view);
    assertEquals(Arrays.asList("a", "b", "t", "e", "f", "g"), texts(view));
  }

  @Test
  public void swipingToAnItemRunsOnSwipeWithTheItemAndKeepsItSelected() {
    KonyMain activity = start();
    LuaTable config = config(2, sections());
    config.setTable("onSwipe", recorder());
    LuaWidget segment = create(config);
    View view = show(activity, segment);
    // Starting on a at (0, 0), two forward swipes reach b and then c across the section boundary,
    // and one back swipe returns to b. With no selection behavior set, each call reports false.
    swipe(view, true);
    swipe(view, true);
    swipe(view, false);
    assertEquals(Arrays.asList(Arrays.<Object>asList(segment, 0, 1, false), Arrays.<Object>asList(segment, 1, 0, false),
        Arrays.<Object>asList(segment, 0, 1, false)), swipes);
    assertEquals("b", facing(view));
  }

  @Test
  public void selectedRowIndexGivenAtCreationOrSetLaterTurnsTheFlowToItsRow() {
    KonyMain activity = start();
    LuaTable config = config(2, sections());
    // The pair is section then row, so (2, 1) is f, at child position 5.
    config.setTable("selectedRowIndex", list(2.0, 1.0));
    LuaWidget segment = create(config);
    View view = show(activity, segment);
    assertEquals("f", facing(view));
    // The facing item's centre lies 240 pixels past the horizontal scroll offset.
    assertEquals(view.getScrollX() + 240, item(view, 5).getLeft() + item(view, 5).getWidth() / 2);
    segment.setTable("selectedRowIndex", list(1.0, 0.0));
    layout(view);
    assertEquals("c", facing(view));
  }

  // The rules they rest on.

  @Test
  public void positionsMapToSectionAndRowWithAndWithoutSectionEntries() {
    // Without section titles every mapping gives the row itself, so the flat index, the entry
    // index and the next data index of row 2 are all 2.
    PositionMapper flat = flow(rows("a", "b", "c")).rowIndexMapper;
    assertEquals(2, flat.toFlatIndex(0, 2));
    assertEquals(2, flat.toFlatIndexOfRow(0, 2));
    assertEquals(2, flat.findNextDataIndex(2));
    assertArrayEquals(new int[] {0, 2}, flat.toSectionAndRow(2, null));

    // With one section, row 1 is at item position 1, but toFlatIndexOfRow counts the section entry
    // first and gives 2.
    PositionMapper one = flow(list(section("S", rows("a", "b")))).rowIndexMapper;
    assertEquals(1, one.toFlatIndex(0, 1));
    assertEquals(2, one.toFlatIndexOfRow(0, 1));
    assertArrayEquals(new int[] {0, 1}, one.toSectionAndRow(1, null));

    // S1 [a, b], S2 [], S3 [c], S4 [d, e]: item positions skip the section entries
    PositionMapper many = flow(list(section("S1", rows("a", "b")), section("S2", new LuaTable()),
        section("S3", rows("c")), section("S4", rows("d", "e")))).rowIndexMapper;
    // S2 is empty, so no position maps to it, and positions 2 to 4 belong to S3 and S4.
    int[][] expected = {{0, 0}, {0, 1}, {2, 0}, {3, 0}, {3, 1}};
    for (int position = 0; position < expected.length; position++) {
      int[] location = many.toSectionAndRow(position, null);
      assertArrayEquals(expected[position], location);
      assertEquals(position, many.toFlatIndex(location[0], location[1]));
    }
    // Entries run S1, a, b, S2, S3, c, S4, d, so d is entry 7.
    assertEquals(7, many.toFlatIndexOfRow(3, 0));
    // The empty S2 has no row 0, section 4 does not exist, and position 9 lies past the five rows.
    assertEquals(-1, many.toFlatIndex(1, 0));
    assertEquals(-1, many.toFlatIndexOfRow(4, 0));
    assertNull(many.toSectionAndRow(9, null));

    // With no data, every lookup gives -1.
    PositionMapper none = flow(null).rowIndexMapper;
    assertEquals(-1, none.toFlatIndex(0, 0));
    assertEquals(-1, none.findNextDataIndex(0));
  }

  @Test
  public void theFacingItemStaysThroughEditsOfRowsAndSectionsBeforeIt() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, sections()));
    View view = show(activity, segment);
    // d is section 1, row 1, and each edit below changes rows or sections before it.
    swipeTo(view, "d");
    // X enters S2 ahead of d, moving d to row 2.
    call("addDataAt", segment, table("name", "X"), 0.0, 1.0);
    layout(view);
    assertEquals("d", facing(view));
    // Removing a takes away a row before d in flat order.
    call("removeAt", segment, 0.0, 0.0);
    layout(view);
    assertEquals("d", facing(view));
    // N at section 0 moves d into section 2.
    call("addSectionAt", segment, list(section("N", rows("n", "m"))), 0.0);
    layout(view);
    assertEquals("d", facing(view));
    // Removing N returns d to section 1.
    call("removeSectionAt", segment, 0.0);
    layout(view);
    assertEquals("d", facing(view));
    // T replaces S1, which now holds only b, with three rows, so d moves two places further along
    // in flat order.
    call("setSectionAt", segment, section("T", rows("t1", "t2", "t3")), 0.0);
    layout(view);
    assertEquals("d", facing(view));
  }

  @Test
  public void singleSelectionKeepsOneRowAndOnSwipeTellsWhetherTheItemIsSelected() {
    KonyMain activity = start();
    LuaTable config = config(2, sections());
    config.setTable("selectionBehavior", 1.0);
    config.setTable("selectedRowIndex", list(1.0, 0.0));
    config.setTable("onSwipe", recorder());
    // selectedRowIndex (1, 0) is c, which starts as the one selected row.
    SectionedListWidget segment = (SectionedListWidget) create(config);
    View view = show(activity, segment);
    assertTrue(segment.isRowSelected(1, 0));
    // Item 1 is b at (0, 1). A second click keeps it selected, because single selection only moves
    // the selected row and does not clear it.
    item(view, 1).performClick();
    item(view, 1).performClick();
    assertTrue(segment.isRowSelected(0, 1));
    assertFalse(segment.isRowSelected(1, 0));
    // The flow opened on the row of selectedRowIndex.
    swipe(view, false);
    swipe(view, true);
    // Going back from c reaches b, reported as selected, and going forward to c reports it as no
    // longer selected.
    assertEquals(Arrays.<Object>asList(segment, 0, 1, true), swipes.get(0));
    assertEquals(Arrays.<Object>asList(segment, 1, 0, false), swipes.get(1));
  }

  @Test
  public void multipleSelectionFlipsEachRowAndAnotherModeClearsIt() {
    KonyMain activity = start();
    LuaTable config = config(2, sections());
    config.setTable("selectionBehavior", 2.0);
    // row 5 of section 1 and section 7 are ignored
    config.setTable("selectedRowIndices", list(list(0.0, list(0.0, 1.0)), list(1.0, list(1.0, 5.0)),
        list(7.0, list(0.0))));
    SectionedListWidget segment = (SectionedListWidget) create(config);
    View view = show(activity, segment);
    // Each entry is a section with a list of its rows, which gives (0, 0), (0, 1) and (1, 1).
    assertTrue(segment.isRowSelected(0, 0) && segment.isRowSelected(0, 1) && segment.isRowSelected(1, 1));
    // Clicking a clears its selection and clicking c, item 2 at (1, 0), sets it, while the other
    // rows keep their state.
    item(view, 0).performClick();
    item(view, 2).performClick();
    assertFalse(segment.isRowSelected(0, 0));
    assertTrue(segment.isRowSelected(0, 1) && segment.isRowSelected(1, 0) && segment.isRowSelected(1, 1));

    // Switching to single selection clears every selected row.
    segment.setTable("selectionBehavior", 1.0);
    assertFalse(segment.isRowSelected(0, 1) || segment.isRowSelected(1, 0) || segment.isRowSelected(1, 1));
    // In single selection only the first listed row of the section, (2, 2), is taken.
    segment.setTable("selectedRowIndices", list(list(2.0, list(2.0, 0.0))));
    assertTrue(segment.isRowSelected(2, 2));
    assertFalse(segment.isRowSelected(2, 0));

    // Under behavior 0 a click selects nothing.
    segment.setTable("selectionBehavior", 0.0);
    item(view, 0).performClick();
    assertFalse(segment.isRowSelected(0, 0));
  }

  @Test
  public void editsAtIndicesOutOfRangeChangeNothingAndARowPastTheEndIsAppended() {
    KonyMain activity = start();
    LuaWidget segment = create(config(2, sections()));
    View view = show(activity, segment);
    // Section 3 does not exist, S1 has no row 2, section -1 and sections 3 and 5 are out of range,
    // so none of these five calls changes the items.
    call("addDataAt", segment, table("name", "X"), 0.0, 3.0);
    call("removeAt", segment, 2.0, 0.0);
    call("setDataAt", segment, table("name", "X"), 0.0, -1.0);
    call("setSectionAt", segment, section("T", rows("t")), 3.0);
    call("removeSectionAt", segment, 5.0);
    layout(view);
    assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g"), texts(view));
    // A row index past the end of S1, which has two rows, appends Z to that section.
    call("addDataAt", segment, table("name", "Z"), 9.0, 0.0);
    layout(view);
    assertEquals(Arrays.asList("a", "b", "Z", "c", "d", "e", "f", "g"), texts(view));
  }

  @Test
  public void callsTheCoverFlowDoesNotOfferRaiseALuaError() {
    LuaWidget segment = flow(rows("a", "b"));
    // Each case is a method name followed by its arguments; removeAt and setDataAt use their
    // single absolute-index forms here.
    for (Object[] args : new Object[][] {{"removeAt", 1.0}, {"setDataAt", table("name", "x"), 1.0}, {"search", table(), table()}}) {
      Object[] callArgs = new Object[args.length];
      callArgs[0] = segment;
      // The segment takes slot 0 and the case's arguments follow it, without the name.
      System.arraycopy(args, 1, callArgs, 1, args.length - 1);
      try {
        call((String) args[0], callArgs);
        fail((String) args[0]);
      } catch (LuaError e) {
        // 9999 is the code the library gives an unknown method.
        assertEquals(9999, e.code);
      }
    }
  }

  @Test
  public void aSectionHeaderViewMadeNewShowsItsTitle() {
    final KonyMain activity = start();
    CoverFlow flow = (CoverFlow) create(config(2, sections()));
    show(activity, flow);
    // An adapter that, unlike the cover flow's, gives section headers a view, as a list would ask.
    SegAdapter adapter = new SegAdapter(flow, flow.viewTypes) {
      @Override
      protected View createPlainView() {
        return new TextView(activity);
      }

      @Override
      protected View createWidgetView() {
        return null;
      }

      @Override
      public eb getNormalSkin() {
        return null;
      }

      @Override
      public eb getFallbackSkin() {
        return null;
      }

      @Override
      public eb getHoverSkin() {
        return null;
      }

      @Override
      public eb getPressedSkin() {
        return null;
      }

      @Override
      protected void onRowClicked(int sectionIndex, int rowIndex, int flatOffset, boolean selected) {
      }
    };
    // S1, a, b, S2, ...
    assertEquals("S2", ((TextView) adapter.getView(3, null, null)).getText().toString());
  }

  @Test
  public void theFocusedRowFollowsTheEditsAndIsDroppedWithItsRow() {
    KonyMain activity = start();
    SectionedListWidget segment = (SectionedListWidget) create(config(2, sections()));
    View view = show(activity, segment);
    // Item 3 is d, so the click puts the focus on (1, 1).
    item(view, 3).performClick();
    assertArrayEquals(new int[] {1, 1}, new int[] {segment.focusSection, segment.focusRow});
    // X at row 0 of section 1 pushes the focused d to row 2.
    call("addDataAt", segment, table("name", "X"), 0.0, 1.0);
    // The empty table inserts no section, so only N moves the focus down, to section 2.
    call("addSectionAt", segment, list(new LuaTable(), section("N", rows("n"))), 0.0);
    assertArrayEquals(new int[] {2, 2}, new int[] {segment.focusSection, segment.focusRow});
    call("removeSectionAt", segment, 0.0);
    // Removing section 0 and then X brings the focus back to (1, 1).
    call("removeAt", segment, 0.0, 1.0);
    assertArrayEquals(new int[] {1, 1}, new int[] {segment.focusSection, segment.focusRow});
    // Removing the focused row itself resets the focus to -1, -1.
    call("removeAt", segment, 1.0, 1.0);
    assertArrayEquals(new int[] {-1, -1}, new int[] {segment.focusSection, segment.focusRow});
  }
}
