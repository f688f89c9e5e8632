/*
 * Creates a recycler segment with a chosen selectionBehavior number and an onRowClick that records
 * its arguments. The tests then tap shown rows and read and write selection properties through the
 * widget's getTable and setTable. highlighted turns each child view's selected state into a string
 * of 0s and 1s. set and tap lay the list out after each change so that the string follows. As the
 * tests show, behavior 1 keeps one highlighted row, 2 toggles rows on and off, and any behavior
 * resets the selection when it changes.
 */
package app.segment;

import static app.segment.SegmentFixture.call;
import static app.segment.SegmentFixture.config;
import static app.segment.SegmentFixture.create;
import static app.segment.SegmentFixture.layout;
import static app.segment.SegmentFixture.list;
import static app.segment.SegmentFixture.lua;
import static app.segment.SegmentFixture.rows;
import static app.segment.SegmentFixture.show;
import static app.segment.SegmentFixture.start;
import static app.segment.SegmentFixture.table;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.jt;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Row click and selection of the recycler list: taps on the shown rows, and the selection
 * properties read and set through the widget's own getTable and setTable, as the runtime does.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentSelectionTest {
  private final List<Object[]> clicks = new ArrayList<Object[]>();
  private LuaWidget segment;
  private ViewGroup list;

  /** Creates and shows a segment of the rows with that selection behavior and a recording onRowClick. */
  private void show(LuaTable config, double behavior) {
    config.setTable("selectionBehavior", behavior);
    config.setTable("onRowClick", new Function() {
      @Override
      public Object[] execute(Object[] args) {
        // Indexes 0 to 3 of a recorded array are read below as the segment, the section, the row
        // and, under a selecting behavior, the row's new selected state.
        clicks.add(args.clone());
        return null;
      }
    });
    segment = create(config);
    list = (ViewGroup) SegmentFixture.show(start(), segment);
  }

  /** Touches the shown row, delivers the posted click and lays the list out again. */
  private boolean tap(int shownRow) {
    // performClick returns false when the row view has no click listener, which the
    // unclickable-row test checks.
    boolean clicked = list.getChildAt(shownRow).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    layout(list);
    return clicked;
  }

  /** Which shown rows display as selected, e.g. "010". */
  private String highlighted() {
    StringBuilder states = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++) {
      states.append(list.getChildAt(i).isSelected() ? '1' : '0');
    }
    return states.toString();
  }

  private void set(String property, Object value) {
    segment.setTable(property, value);
    layout(list);
  }

  private Object get(String property) {
    return lua(segment.getTable(property));
  }

  @Test
  public void touchingARowRunsOnRowClickWithTheSegmentSectionAndRowAsLuaNumbers() {
    show(config(0, rows("Alpha", "Beta", "Gamma")), 0);
    tap(1);
    assertEquals(1, clicks.size());
    assertSame(segment, clicks.get(0)[0]);
    // Section and row arrive as doubles, the script's number type: Beta is section 0, row 1.
    assertEquals(asList(0.0, 1.0), asList(clicks.get(0)[1], clicks.get(0)[2]));
    assertEquals(asList(0.0, 1.0), get("selectedRowIndex"));
    assertEquals(asList(asList("name", "Beta")), get("selectedRowItems"));
  }

  @Test
  public void onlyClickableRowsTakeATapAndATapWithoutOnRowClickIsStillSelected() {
    LuaTable data = rows("Alpha", "Beta");
    ((LuaTable) data.list.get(1)).setTable("metainfo", table("clickable", "false"));
    show(config(0, data), 1);
    assertFalse(tap(1));
    assertEquals(0, clicks.size());
    assertEquals("00", highlighted());

    // Taking the handler away doesn't stop selection: the tap on Alpha still sets
    // selectedRowIndex.
    segment.setTable("onRowClick", LuaNil.nil);
    tap(0);
    assertEquals(0, clicks.size());
    assertEquals(asList(0.0, 0.0), get("selectedRowIndex"));
  }

  @Test
  public void singleSelectionMovesTheHighlightAndEveryReadFollowsIt() {
    show(config(0, rows("A", "B", "C")), 1);
    tap(0);
    tap(1);
    assertEquals("010", highlighted());
    // The second click's fourth argument is true, meaning row B became selected.
    assertEquals(Boolean.TRUE, clicks.get(1)[3]);
    assertEquals(asList(0.0, 1.0), get("selectedIndex"));
    assertEquals(asList(0.0, 1.0), get("focusedIndex"));
    // selectedIndices groups rows by section: [[0, [1]]] is section 0 with its row 1.
    assertEquals(asList(asList(0.0, asList(1.0))), get("selectedIndices"));
    assertEquals(asList(asList("name", "B")), get("selectedItems"));

    // Set by selectedIndex, the row and the pair the other reads use move together.
    set("selectedIndex", list(0.0, 0.0));
    assertEquals("100", highlighted());
    assertEquals(asList(0.0, 0.0), get("selectedRowIndex"));
    assertEquals(asList(asList("name", "A")), get("selectedRowItems"));

    set("selectedRowIndex", list(0.0, 2.0));
    assertEquals("001", highlighted());
    assertEquals(asList(0.0, 2.0), get("selectedIndex"));

    set("selectedRowIndices", LuaNil.nil);
    // A nil selectedRowIndices clears the highlight. selectedRowIndex and selectedRowItems then
    // read as nil, which lua turns into null.
    assertEquals("000", highlighted());
    assertNull(get("selectedRowIndex"));
    assertNull(get("selectedRowItems"));
  }

  @Test
  public void aNilSelectedIndexTakesTheHighlightOffTheSelectedRow() {
    show(config(0, rows("A", "B", "C")), 1);
    tap(1);
    set("selectedIndex", LuaNil.nil);
    assertEquals("000", highlighted());
    assertNull(get("selectedIndex"));
  }

  @Test
  public void stateImagesWithoutAnImageIdentifierStillMakeTheSegment() {
    LuaTable config = config(0, rows("A", "B"));
    config.setTable("selectionBehaviorConfig", table("selectedStateImage", "on.png", "unselectedStateImage", "off.png"));
    show(config, 2);
    tap(1);
    // The state images come without an imageIdentifier naming a row child. The segment is still
    // built, behavior 2 still highlights the tapped row, and selectedStateImage reads back as
    // given.
    assertEquals("01", highlighted());
    assertEquals("on.png", segment.getTable("selectedStateImage"));
  }

  @Test
  public void setDataKeepsTheSelectedRowOnlyWithRetainSelection() {
    LuaTable config = config(0, rows("A", "B", "C"));
    config.setTable("retainSelection", Boolean.TRUE);
    show(config, 1);
    tap(1);
    call("setData", segment, rows("D", "E", "F"));
    layout(list);
    // With retainSelection true, setData keeps row 1 selected even though its item changed from B
    // to E.
    assertEquals("010", highlighted());
    assertEquals(asList(0.0, 1.0), get("selectedRowIndex"));

    set("retainSelection", Boolean.FALSE);
    call("setData", segment, rows("G", "H", "I"));
    layout(list);
    assertEquals("000", highlighted());
    assertNull(get("selectedRowIndex"));
  }

  @Test
  public void multipleSelectionTogglesRowsAndShowsTheConfiguredStateImages() {
    TemplateWidget row = SegmentFixture.template();
    jt check = new jt();
    check.setTable("id", "check");
    check.setTable("isVisible", true);
    row.add(check);
    LuaTable data = new LuaTable();
    for (String name : new String[] {"A", "B", "C"}) {
      // Each item maps an empty table through "icon" to the added "check" child, which the
      // config's imageIdentifier names.
      data.add(table("name", name, "icon", table()));
    }
    show(table("id", "segment", "rowTemplate", row, "widgetDataMap", table("title", "name", "check", "icon"),
        "data", data, "selectionBehaviorConfig",
        table("imageIdentifier", "check", "selectedStateImage", "on.png", "unselectedStateImage", "off.png")), 2);
    tap(0);
    tap(2);
    tap(0);
    // The taps go A, C, A. The third turns A off again, so the flags run true, true, false and
    // only C stays highlighted.
    assertEquals(asList(true, true, false), asList(clicks.get(0)[3], clicks.get(1)[3], clicks.get(2)[3]));
    assertEquals("001", highlighted());
    List<Object> images = new ArrayList<Object>();
    for (double i = 0; i < 3; i++) {
      LuaWidget shown = (LuaWidget) SegmentFixture.call("getRowWidget", segment, 0.0, i)[0];
      // The value read as jt.agF on each row's "check" child is that row's state image: off.png
      // for A and B, on.png for C.
      images.add(shown.getChildWidget("check").getTable(jt.agF));
    }
    assertEquals(asList("off.png", "off.png", "on.png"), images);
    assertEquals(asList(asList(0.0, asList(2.0))), get("selectedRowIndices"));
    assertEquals(asList(0.0, 2.0), get("selectedIndex"));
    // lua sorts the selected item's keys, so icon comes before name.
    assertEquals(asList(asList("icon", asList(), "name", "C")), get("selectedRowItems"));
  }

  @Test
  public void setSelectionsSkipRowsPastTheEndInEitherBehavior() {
    show(config(0, rows("A", "B", "C")), 2);
    set("selectedRowIndices", list(list(0.0, list(1.0, 7.0)), list(4.0, list(0.0))));
    assertEquals("010", highlighted());
    assertEquals(asList(asList(0.0, asList(1.0))), get("selectedIndices"));

    // A new behavior starts with nothing selected.
    set("selectionBehavior", 1.0);
    assertEquals("000", highlighted());
    set("selectedRowIndex", list(0.0, 2.0));
    set("selectedRowIndex", list(0.0, 9.0));
    set("selectedIndices", list(0.0, 3.0));
    // Row 9 is past the end, so that write is skipped and row 2 stays. The pair [0, 3] given as
    // selectedIndices changes nothing either.
    assertEquals("001", highlighted());
    assertEquals(asList(0.0, 2.0), get("selectedRowIndex"));
  }

  @Test
  public void underAPullToRefreshHeaderRowTheHighlightLeavesTheOldRow() {
    LuaTable config = config(0, rows("A", "B", "C"));
    config.setTable("scrollingEvents", table("onPull", new Function() {
      @Override
      public Object[] execute(Object[] args) {
        return null;
      }
    }));
    show(config, 1);
    set("selectedRowIndex", list(0.0, 0.0));
    set("selectedRowIndex", list(0.0, 2.0));
    // The onPull handler puts a refresh header at child 0. Rows A, B and C are children 1 to 3, so
    // row 2 shows as the fourth child.
    assertEquals("0001", highlighted());
    // tap(2) touches child 2, which is row B. The highlight moves there and leaves row C.
    tap(2);
    assertEquals("0010", highlighted());
  }
}
