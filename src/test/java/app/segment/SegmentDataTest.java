/*
 * Checks the recycler list (viewType 0) jobs through the library's calls: each test builds a
 * segment, runs calls on it, then reads the displayed texts through shows, which lays the widget
 * out first. Headers appear in line with their rows, so sectioned data reads header, rows, header,
 * rows. The tests expect bad indices to be logged under the tag LuaRecyclerSegUI with the list
 * unchanged, and data or animations of the wrong shape to raise a LuaError whose code is compared.
 * The last group runs the same jobs while a search filters the rows, then clears it to check the
 * whole data.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The recycler list's data jobs through SegmentedUI2Library: what the shown list displays after
 * each, and the rules, checks and errors they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentDataTest {
  private KonyMain activity;
  private LuaWidget segment;

  /** Creates and shows a segment with that data. */
  private LuaWidget shown(LuaTable data) {
    // Each call replaces both fields, so later helpers act on this segment.
    activity = start();
    segment = create(config(0, data));
    show(activity, segment);
    return segment;
  }

  /** What the shown list displays now. */
  private List<String> shows() {
    // The list is laid out before reading, so changes since the last layout appear on screen.
    layout(segment.getWidget());
    return texts(segment.getWidget());
  }

  /** Two sections under text headers: S0 {a, b} and S1 {c, d}. */
  private static LuaTable sections() {
    // Row indices count within a section: row 1 of section 1 is d.
    return list(list("S0", rows("a", "b")), list("S1", rows("c", "d")));
  }

  private static List<String> are(String... texts) {
    return Arrays.asList(texts);
  }

  private static void assertLuaError(int code, Runnable call) {
    try {
      // fail() throws an AssertionError, which the LuaError catch does not take, so a call that
      // returns normally fails the test.
      call.run();
      fail();
    } catch (LuaError e) {
      assertEquals(code, e.code);
    }
  }

  /** The widget's log messages since the test began. */
  private static List<String> logged() {
    List<String> messages = new ArrayList<String>();
    // ShadowLog keeps the log entries written since the test began, so messages from earlier calls
    // in the same test are included.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaRecyclerSegUI")) {
      messages.add(item.msg);
    }
    return messages;
  }

  // One test a job.

  @Test
  public void setDataReplacesAllRows() {
    shown(rows("A", "B"));
    call("setData", segment, rows("X", "Y", "Z"));
    assertEquals(are("X", "Y", "Z"), shows());
  }

  @Test
  public void setDataShowsSectionsUnderTheirTextOrTemplateHeaders() {
    activity = start();
    // The second section's header is a data table, which the test expects to show through this
    // template's label; the first header is plain text.
    TemplateWidget header = new TemplateWidget(table("id", "header"), null, null);
    header.add(new LabelWidget(table("id", "title"), null, null));
    LuaTable config = config(0, rows("A"));
    config.setTable("sectionHeaderTemplate", header);
    segment = create(config);
    show(activity, segment);
    call("setData", segment, list(list("Text", rows("a")), list(table("name", "Bound"), rows("b", "c"))));
    assertEquals(are("Text", "a", "Bound", "b", "c"), shows());
  }

  @Test
  public void dataPropertyReplacesTheRowsAndReadsThemBack() {
    shown(rows("A"));
    segment.setTable("data", rows("P", "Q"));
    assertEquals(are("P", "Q"), shows());
    LuaTable data = (LuaTable) segment.getTable("data");
    // data.list is a zero-based Java list, so index 1 is the second row, Q.
    assertEquals("Q", ((LuaTable) data.list.get(1)).getTable("name"));
  }

  @Test
  public void addAllAppendsRows() {
    shown(rows("A"));
    call("addAll", segment, rows("B", "C"));
    assertEquals(are("A", "B", "C"), shows());
  }

  @Test
  public void addDataAtInsertsAtThatRowOfThatSection() {
    shown(sections());
    // The arguments are row then section: row 1 of section 1 puts x before d.
    call("addDataAt", segment, table("name", "x"), 1.0, 1.0);
    assertEquals(are("S0", "a", "b", "S1", "c", "x", "d"), shows());
  }

  @Test
  public void addAtInsertsAtTheAbsoluteRowIndexNotCountingHeaders() {
    shown(sections());
    // Counting rows a, b, c, d only, absolute index 2 is c, so x goes in before it.
    call("addAt", segment, table("name", "x"), 2.0);
    assertEquals(are("S0", "a", "b", "S1", "x", "c", "d"), shows());
  }

  @Test
  public void removeAtByRowAndSectionRemovesThatRow() {
    shown(sections());
    call("removeAt", segment, 0.0, 1.0);
    assertEquals(are("S0", "a", "b", "S1", "d"), shows());
  }

  @Test
  public void removeAtByAbsoluteIndexRemovesThatRow() {
    shown(sections());
    call("removeAt", segment, 1.0);
    assertEquals(are("S0", "a", "S1", "c", "d"), shows());
  }

  @Test
  public void removeAllEmptiesTheList() {
    shown(sections());
    call("removeAll", segment);
    assertEquals(are(), shows());
  }

  @Test
  public void removeRowsInRangeRemovesTheInclusiveRangeAndCountsIt() {
    shown(rows("A", "B", "C", "D"));
    // The arguments are start row, end row and section; rows 1 to 2 are B and C, and the count
    // comes back as the double 2.0.
    assertEquals(2.0, call("removeRowsInRange", segment, 1.0, 2.0, 0.0)[0]);
    assertEquals(are("A", "D"), shows());
  }

  @Test
  public void setDataAtByRowAndSectionShowsTheNewData() {
    shown(sections());
    call("setDataAt", segment, table("name", "z"), 1.0, 1.0);
    assertEquals(are("S0", "a", "b", "S1", "c", "z"), shows());
  }

  @Test
  public void setDataAtByAbsoluteIndexShowsTheNewData() {
    shown(sections());
    call("setDataAt", segment, table("name", "z"), 2.0);
    assertEquals(are("S0", "a", "b", "S1", "z", "d"), shows());
  }

  @Test
  public void addSectionAtInsertsTheSections() {
    shown(sections());
    call("addSectionAt", segment, list(list("S2", rows("e"))), 1.0);
    assertEquals(are("S0", "a", "b", "S2", "e", "S1", "c", "d"), shows());
  }

  @Test
  public void removeSectionAtRemovesTheHeaderAndItsRows() {
    shown(sections());
    call("removeSectionAt", segment, 0.0);
    assertEquals(are("S1", "c", "d"), shows());
  }

  @Test
  public void setSectionAtReplacesTheSection() {
    shown(sections());
    call("setSectionAt", segment, list("SX", rows("y")), 0.0);
    assertEquals(are("SX", "y", "S1", "c", "d"), shows());
  }

  // The rules the jobs rest on.

  @Test
  public void beforeTheSegmentIsShownEditsGoToTheDataPropertyAndShowLater() {
    activity = start();
    segment = create(config(0, rows("A", "B")));
    // Worked trace: A, B, C, then x first, then row 1 becomes y, giving x, y, B, C, then row 2 (B)
    // goes, leaving x, y, C.
    call("addAll", segment, rows("C"));
    call("addDataAt", segment, table("name", "x"), 0.0, 0.0);
    call("setDataAt", segment, table("name", "y"), 1.0, 0.0);
    call("removeAt", segment, 2.0, 0.0);
    show(activity, segment);
    assertEquals(are("x", "y", "C"), shows());
  }

  @Test
  public void beforeTheSegmentIsShownSectionEditsGoToTheDataProperty() {
    activity = start();
    segment = create(config(0, sections()));
    // Section index 9 lies past the end, so S2 is appended; SX then replaces S1, and removing S0
    // leaves SX, S2.
    call("addSectionAt", segment, list(list("S2", rows("e"))), 9.0);
    call("setSectionAt", segment, list("SX", rows("y")), 1.0);
    call("removeSectionAt", segment, 0.0);
    show(activity, segment);
    assertEquals(are("SX", "y", "S2", "e"), shows());
  }

  @Test
  public void absoluteIndicesOnAnUnshownSegmentAreOnlyLogged() {
    activity = start();
    segment = create(config(0, rows("A", "B")));
    // Absolute indices need the shown list, so these three calls only log and leave the data
    // property unchanged.
    call("addAt", segment, table("name", "x"), 0.0);
    call("removeAt", segment, 0.0);
    call("setDataAt", segment, table("name", "x"), 0.0);
    List<String> messages = logged();
    assertTrue(messages.contains("Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)"));
    assertTrue(messages.contains("Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)"));
    assertTrue(messages.contains("Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)"));
    show(activity, segment);
    assertEquals(are("A", "B"), shows());
  }

  @Test
  public void absoluteIndicesPastTheLastRowAppendOrAreLogged() {
    shown(sections());
    // Index 4 lies one past the four rows: remove and set only log, while addAt appends x.
    call("removeAt", segment, 4.0);
    call("setDataAt", segment, table("name", "z"), 4.0);
    call("addAt", segment, table("name", "x"), 4.0);
    assertEquals(are("S0", "a", "b", "S1", "c", "d", "x"), shows());
    assertTrue(logged().contains("Invalid index to remove at: 4 in segment segment"));
    assertTrue(logged().contains("Invalid index to set data at: 4 in segment segment"));
  }

  @Test
  public void indicesOutsideTheDataAreLoggedAndChangeNothing() {
    shown(sections());
    // The two section calls at index 7 write no log line the test checks; only the unchanged list
    // is asserted for them.
    call("addDataAt", segment, table("name", "x"), 0.0, 5.0);
    call("addDataAt", segment, table("name", "x"), -1.0, 0.0);
    call("removeAt", segment, 9.0, 0.0);
    call("setDataAt", segment, table("name", "x"), 9.0, 0.0);
    call("removeSectionAt", segment, 7.0);
    call("setSectionAt", segment, list("SX", rows("y")), 7.0);
    assertEquals(are("S0", "a", "b", "S1", "c", "d"), shows());
    assertTrue(logged().contains("Invalid section index 5 in segment segment"));
    assertTrue(logged().contains("Invalid row index to add data at: -1 in segment segment"));
    assertTrue(logged().contains("Invalid index to remove row at: 9 in  section 0 in segment segment"));
    assertTrue(logged().contains("Invalid row index to set data at 9 in section 0 in segment segment"));
  }

  @Test
  public void aRowIndexPastTheSectionsEndAppendsToIt() {
    shown(sections());
    // Unlike removeAt and setDataAt, addDataAt takes a row past the section's end and appends
    // there, after b.
    call("addDataAt", segment, table("name", "x"), 9.0, 0.0);
    assertEquals(are("S0", "a", "b", "x", "S1", "c", "d"), shows());
  }

  @Test
  public void theFirstRowsOfAnEmptyShownSegmentDecideItsFormat() {
    shown(null);
    // On an empty list, index 3 appends x and fixes the list to plain rows; removeAll then lets
    // sectioned data in again.
    call("addAt", segment, table("name", "x"), 3.0);
    assertEquals(are("x"), shows());
    call("removeAll", segment);
    call("addAll", segment, sections());
    assertEquals(are("S0", "a", "b", "S1", "c", "d"), shows());
    call("setData", segment, rows("A"));
    assertEquals(are("A"), shows());
  }

  @Test
  public void dataOfTheOtherFormatRaisesError9999() {
    shown(rows("A"));
    // The list holds plain rows, and each call passes section-shaped data.
    assertLuaError(9999, () -> call("addAll", segment, sections()));
    assertLuaError(9999, () -> call("addSectionAt", segment, sections(), 0.0));
    assertLuaError(9999, () -> call("setSectionAt", segment, list("SX", rows("y")), 0.0));
    assertLuaError(9999, () -> call("addAt", segment, list(table("name", "x")), 0.0));
    assertEquals(are("A"), shows());
  }

  @Test
  public void anAnimationThatIsNotATableOrASectionOfTheWrongShapeRaisesError11001() {
    shown(sections());
    // The string "fade" sits where an animation table goes.
    assertLuaError(11001, () -> call("addDataAt", segment, table("name", "x"), 0.0, 0.0, "fade"));
    assertLuaError(11001, () -> call("removeAt", segment, 0.0, 0.0, "fade"));
    assertLuaError(11001, () -> call("setDataAt", segment, table("name", "x"), 0.0, 0.0, "fade"));
    assertLuaError(11001, () -> call("addSectionAt", segment, list(list("S2", rows("e"))), 0.0, "fade"));
    assertLuaError(11001, () -> call("removeRowsInRange", segment, 0.0, 0.0, 0.0, "fade"));
    // This section has a header and no rows, which the test expects to raise 11001 here, though
    // setData and addSectionAt take such sections below.
    assertLuaError(11001, () -> call("setSectionAt", segment, list("SX"), 0.0));
    assertEquals(are("S0", "a", "b", "S1", "c", "d"), shows());
    // setData drops the old rows before it reads the animation.
    assertLuaError(11001, () -> call("setData", segment, rows("X"), "fade"));
    assertEquals(are(), shows());
  }

  @Test
  public void removeRowsInRangeRunsToTheLastRowWithoutAnEndAndRemovesNothingWithoutAStart() {
    shown(rows("A", "B", "C"));
    // A start that is not a number removes nothing; a start of 1 with no end removes B and C.
    assertEquals(0.0, call("removeRowsInRange", segment, "x")[0]);
    assertEquals(2.0, call("removeRowsInRange", segment, 1.0)[0]);
    assertEquals(are("A"), shows());
  }

  @Test
  public void removeRowsInRangeTakesRowsOfTheGivenSection() {
    shown(sections());
    // Start 0, end 0, section 1 names c alone.
    assertEquals(1.0, call("removeRowsInRange", segment, 0.0, 0.0, 1.0)[0]);
    assertEquals(are("S0", "a", "b", "S1", "d"), shows());
  }

  @Test
  public void anEmptySectionTableInABatchIsSkippedAndTheSectionsAfterItStillGoIn() {
    shown(sections());
    // Each batch begins with an empty section table, and the sections after it still go in.
    call("addAll", segment, list(list(), list("S2", rows("e"))));
    call("addSectionAt", segment, list(list(), list("S3", rows("f"))), 0.0);
    assertEquals(are("S3", "f", "S0", "a", "b", "S1", "c", "d", "S2", "e"), shows());
  }

  @Test
  public void aSectionOfOnlyAHeaderShowsTheHeaderWithoutRows() {
    shown(sections());
    call("setData", segment, list(list("S0"), list("S1", rows("c"))));
    call("addSectionAt", segment, list(list("S2")), 1.0);
    assertEquals(are("S0", "S2", "S1", "c"), shows());
  }

  @Test
  public void aLabelShowsTextGivenAsATableAndHidesWithoutText() {
    shown(rows("A"));
    // Rows whose name is missing or "" show no label, yet they stay in the data and keep their row
    // indices.
    call("setData", segment, list(table("name", table("text", "T")), table("other", "O"), table("name", ""),
        table("name", "U")));
    assertEquals(are("T", "U"), shows());
    // Row 2 is the one whose name is "", so V shows between T and U.
    call("setDataAt", segment, table("name", "V"), 2.0, 0.0);
    assertEquals(are("T", "V", "U"), shows());
  }

  @Test
  public void aRowWithItsOwnTemplateShowsThatTemplate() {
    shown(rows("A"));
    TemplateWidget own = new TemplateWidget(table("id", "own"), null, null);
    own.add(new LabelWidget(table("id", "title"), null, null));
    own.add(new LabelWidget(table("id", "sub"), null, null));
    ((LuaTable) segment.getTable("widgetDataMap")).setTable("sub", "extra");
    call("addAll", segment, list(table("name", "B", "extra", "E", "template", own)));
    assertEquals(are("A", "B", "E"), shows());
  }

  @Test
  public void removingTheSectionsOneByOneEmptiesTheList() {
    shown(sections());
    call("removeSectionAt", segment, 1.0);
    assertEquals(are("S0", "a", "b"), shows());
    call("removeSectionAt", segment, 0.0);
    assertEquals(are(), shows());
  }

  // While a search shows its matches, the jobs change the data it runs over and the matches shown.

  private void search(String text) {
    // The search takes a list of criteria tables and a second, empty config table.
    call("search", segment, list(table("textToSearch", text)), table());
  }

  @Test
  public void duringASearchAddedRowsThatMatchShowAndAllShowOnceItIsCleared() {
    shown(rows("ab", "b", "ac"));
    search("a");
    assertEquals(are("ab", "ac"), shows());
    // Of the added rows only ad contains "a", so e stays hidden until clearSearch.
    call("addAll", segment, rows("ad", "e"));
    assertEquals(are("ab", "ac", "ad"), shows());
    call("addDataAt", segment, table("name", "az"), 0.0, 0.0);
    assertEquals(are("az", "ab", "ac", "ad"), shows());
    call("clearSearch", segment);
    assertEquals(are("az", "ab", "b", "ac", "ad", "e"), shows());
  }

  @Test
  public void duringASearchRemovedRowsGoAndTheLaterMatchesStay() {
    shown(rows("ab", "b", "ac", "ad", "ae"));
    search("a");
    // Indices count data rows, not matches: rows 0 to 1 are ab and b, so both go and the count is
    // 2.
    assertEquals(2.0, call("removeRowsInRange", segment, 0.0, 1.0, 0.0)[0]);
    assertEquals(are("ac", "ad", "ae"), shows());
    // Data is now ac, ad, ae, so row 1 is ad.
    call("removeAt", segment, 1.0, 0.0);
    assertEquals(are("ac", "ae"), shows());
    call("clearSearch", segment);
    assertEquals(are("ac", "ae"), shows());
  }

  @Test
  public void duringASearchRemovingRowsBetweenMatchesKeepsTheMatchesOnEitherSide() {
    shown(rows("a1", "b", "a2", "c", "a3"));
    search("a");
    // Row 2 of the data is a2, the only row removed.
    assertEquals(1.0, call("removeRowsInRange", segment, 2.0, 2.0, 0.0)[0]);
    assertEquals(are("a1", "a3"), shows());
    call("clearSearch", segment);
    assertEquals(are("a1", "b", "c", "a3"), shows());
  }

  @Test
  public void duringASearchAddedSectionsThatAreEmptyOrOnlyAHeaderGoInWithoutMatches() {
    shown(sections());
    search("a");
    // S1, the header-only S2 and the empty table show nothing while the search runs; S2 appears
    // after clearSearch.
    call("addAll", segment, list(list(), list("S2"), list("S3", rows("ab"))));
    assertEquals(are("S0", "a", "S3", "ab"), shows());
    call("clearSearch", segment);
    assertEquals(are("S0", "a", "b", "S1", "c", "d", "S2", "S3", "ab"), shows());
  }

  @Test
  public void duringASearchNewDataInASectionWithoutMatchesShowsWhenItMatches() {
    shown(sections());
    search("a");
    assertEquals(are("S0", "a"), shows());
    // Row 1 of section 1 is d; its new text aq matches, so S1 appears.
    call("setDataAt", segment, table("name", "aq"), 1.0, 1.0);
    assertEquals(are("S0", "a", "S1", "aq"), shows());
    call("setSectionAt", segment, list("SX", rows("ya", "z")), 1.0);
    assertEquals(are("S0", "a", "SX", "ya"), shows());
    call("clearSearch", segment);
    assertEquals(are("S0", "a", "b", "SX", "ya", "z"), shows());
  }

  @Test
  public void duringASearchSectionsAndTheirRowsComeAndGo() {
    shown(sections());
    search("a");
    call("addSectionAt", segment, list(list("S2", rows("a3"))), 0.0);
    assertEquals(are("S2", "a3", "S0", "a"), shows());
    // After S2 went in at 0, section 1 is S0, so its row a goes and S0 has no match left.
    assertEquals(1.0, call("removeRowsInRange", segment, 0.0, 0.0, 1.0)[0]);
    assertEquals(are("S2", "a3"), shows());
    call("removeSectionAt", segment, 0.0);
    assertEquals(are(), shows());
    call("clearSearch", segment);
    // With a removed and S2 gone, clearing shows S0 with b and S1 with c and d.
    assertEquals(are("S0", "b", "S1", "c", "d"), shows());
  }
}
