/*
 * Runs the recycler segment's search through SegmentedUI2Library and checks the rows it shows
 * after each layout pass. Conditions are a list of tables with textToSearch and searchType, joined
 * by the numbers 0.0 and 1.0. A second table carries options such as updateSegment and
 * showSectionHeaderFooter. The search helper lays the list out after the call, because texts reads
 * only the child views currently attached. Tests cover each searchType number, numeric and date
 * comparison, section headers, edits and setData while a search is active, and clearSearch
 * bringing back every row.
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
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gd;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recycler list's search: search, getSearchResults and clearSearch through
 * SegmentedUI2Library, and what the list shows meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentSearchTest {
  private LuaWidget segment;
  private View list;

  private void show(LuaTable config) {
    segment = create(config);
    list = SegmentFixture.show(start(), segment);
  }

  /** Searches with the conditions and config, and returns the texts the list then shows. */
  private List<String> search(LuaTable conditions, LuaTable config) {
    call("search", segment, conditions, config);
    layout(list);
    return texts(list);
  }

  /** One condition: the text and the search type, with the case option when given. */
  private static LuaTable find(String text, double type, Boolean caseSensitive) {
    LuaTable condition = table("textToSearch", text, "searchType", type);
    if (caseSensitive != null) {
      condition.setTable("caseSensitive", caseSensitive);
    }
    return condition;
  }

  /** Taps the shown row at that position and returns the selected row's items. */
  private Object tap(int position) {
    // Lays out first so the children match the current data. The click is only handled once the
    // main looper is idled.
    layout(list);
    ((ViewGroup) list).getChildAt(position).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // lua turns the selected items into [key, value, ...] lists, so they compare with plain Java
    // lists.
    return lua(segment.getTable("selectedRowItems"));
  }

  @Test
  public void searchShowsTheMatchingRowsUntilClearSearchRestoresThemAll() {
    show(config(0, rows("Alpha", "Beta", "Gamma", "alps")));
    Object[] found = call("search", segment, list(find("al", 0, false)), table());
    layout(list);
    assertEquals(asList("Alpha", "alps"), texts(list));
    // Each result is a [section, row] pair of Lua numbers: Alpha is row 0 and alps is row 3 of the
    // full data.
    assertEquals(asList(asList(0.0, 0.0), asList(0.0, 3.0)), lua(found[0]));
    assertEquals(lua(found[0]), lua(call("getSearchResults", segment)[0]));
    call("clearSearch", segment);
    layout(list);
    assertEquals(asList("Alpha", "Beta", "Gamma", "alps"), texts(list));
  }

  @Test
  public void textSearchTypesAndTheCaseOption() {
    show(config(0, rows("Alpha", "Beta", "Gamma", "Palm")));
    // With caseSensitive false, "al" matches Alpha and Palm. Types 1 to 5 then act as begins-with,
    // ends-with, and the negations of contains, begins-with and ends-with. For example, type 5
    // with "a" keeps only Palm, the one row not ending in "a".
    assertEquals(asList("Alpha", "Palm"), search(list(find("al", 0, false)), table()));
    assertEquals(asList("Alpha"), search(list(find("al", 1, false)), table()));
    assertEquals(asList("Gamma"), search(list(find("ma", 2, false)), table()));
    assertEquals(asList("Beta", "Gamma"), search(list(find("al", 3, false)), table()));
    assertEquals(asList("Beta", "Gamma", "Palm"), search(list(find("al", 4, false)), table()));
    assertEquals(asList("Palm"), search(list(find("a", 5, false)), table()));
    // Case-sensitive unless caseSensitive is false.
    assertEquals(asList("Palm"), search(list(find("al", 0, null)), table()));
  }

  @Test
  public void numericSearchTypesCompareNumbersAndFallBackToContainsForText() {
    show(config(0, rows("3", "7", "12", "x7")));
    // The numeric types act as >, >=, <, <=, = and != against 7. "x7" can't be read as a number,
    // so under every one of them it matches by containing the text. "7.0" under type 10 equals row
    // "7" as a number, but "x7" doesn't contain it.
    assertEquals(asList("12", "x7"), search(list(find("7", 6, null)), table()));
    assertEquals(asList("7", "12", "x7"), search(list(find("7", 7, null)), table()));
    assertEquals(asList("3", "x7"), search(list(find("7", 8, null)), table()));
    assertEquals(asList("3", "7", "x7"), search(list(find("7", 9, null)), table()));
    assertEquals(asList("7"), search(list(find("7.0", 10, null)), table()));
    assertEquals(asList("3", "12", "x7"), search(list(find("7", 11, null)), table()));
  }

  @Test
  public void aDateSearchComparesTheDateOfTheRowsCalendar() {
    TemplateWidget row = SegmentFixture.template();
    gd calendar = new gd();
    calendar.setTable("id", "when");
    calendar.setTable("isVisible", true);
    row.add(calendar);
    // widgetDataMap binds the added "when" child to each row's three-number date list. Going by
    // the outcomes below, the lists read as day, month, year: Jan is 15 January 2020 and May is 1
    // May 2020, against a 1 March 2020 condition.
    show(table("id", "segment", "rowTemplate", row, "widgetDataMap", table("title", "name", "when", "date"),
        "data", list(table("name", "Jan", "date", list(15.0, 1.0, 2020.0)), table("name", "May", "date", list(1.0, 5.0, 2020.0)))));
    LuaTable march = table("textToSearch", list(1.0, 3.0, 2020.0), "searchType", 6.0);
    // Type 6 keeps the date after March (May), and type 8 keeps the date before it (Jan).
    assertEquals(asList("May"), search(list(march), table()));
    march.setTable("searchType", 8.0);
    assertEquals(asList("Jan"), search(list(march), table()));
    // A date with a text search type never matches.
    march.setTable("searchType", 0.0);
    assertEquals(asList(), search(list(march), table()));
  }

  @Test
  public void conditionsCombineLeftToRightAndANestedListIsOneGroup() {
    // 0.0 joins two conditions with and, 1.0 with or, evaluated left to right. In the first
    // search, Alpha contains "a" but neither begins with "G" nor ends with "m", so only Gamma and
    // Palm pass.
    show(config(0, rows("Alpha", "Beta", "Gamma", "Palm")));
    // (contains "a" and begins "G") or ends "m"
    assertEquals(asList("Gamma", "Palm"),
        search(list(find("a", 0, null), 0.0, find("G", 1, null), 1.0, find("m", 2, null)), table()));
    // begins "P" or (contains "e" and ends "a")
    assertEquals(asList("Beta", "Palm"),
        search(list(find("P", 1, null), 1.0, list(find("e", 0, null), 0.0, find("a", 2, null))), table()));
  }

  @Test
  public void searchableWidgetsLimitTheSearchAndUpdateSegmentFalseOnlyReports() {
    TemplateWidget row = SegmentFixture.template();
    row.add(new LabelWidget(table("id", "detail"), null, null));
    show(table("id", "segment", "rowTemplate", row, "widgetDataMap", table("title", "name", "detail", "color"),
        "data", list(table("name", "Alpha", "color", "red"), table("name", "Beta", "color", "blue"))));
    Object[] found = call("search", segment, list(find("red", 0, null)), table("updateSegment", false));
    layout(list);
    // With updateSegment false, the result still names section 0, row 0, yet the list goes on
    // showing both rows and both labels.
    assertEquals(asList(asList(0.0, 0.0)), lua(found[0]));
    assertEquals(asList("Alpha", "red", "Beta", "blue"), texts(list));

    LuaTable onTitle = find("red", 0, null);
    onTitle.setTable("searchableWidgets", list("title"));
    // Limited to the title label, whose text is "Alpha", "red" matches nothing. Limited to detail,
    // it finds Alpha's row again.
    assertEquals(asList(), search(list(onTitle), table()));
    onTitle.setTable("searchableWidgets", list("detail"));
    assertEquals(asList("Alpha", "red"), search(list(onTitle), table()));
  }

  @Test
  public void sectionedSearchKeepsOrDropsHeadersAndATapGivesTheOriginalRow() {
    final List<Object[]> clicks = new ArrayList<Object[]>();
    // Each data entry pairs a header text with its rows, and the header text shows among the
    // list's texts.
    LuaTable config = config(0, list(list("Fruits", rows("Apple", "Banana")), list("Veg", rows("Carrot", "Apricot"))));
    config.setTable("onRowClick", new Function() {
      @Override
      public Object[] execute(Object[] args) {
        clicks.add(args.clone());
        return null;
      }
    });
    show(config);
    assertEquals(asList("Fruits", "Apple", "Veg", "Apricot"), search(list(find("Ap", 1, null)), table()));
    // A section with no matching row loses its header too, so Fruits is gone.
    assertEquals(asList("Veg", "Carrot"), search(list(find("Carrot", 0, null)), table()));
    assertEquals(asList("Apple", "Apricot"), search(list(find("Ap", 1, null)), table("showSectionHeaderFooter", false)));

    // With headers hidden, shown position 1 is Apricot. The click reports Apricot's place in the
    // full data, section 1 row 1, not its place among the results.
    assertEquals(asList(asList("name", "Apricot")), tap(1));
    assertEquals(asList(1.0, 1.0), asList(clicks.get(0)[1], clicks.get(0)[2]));

    call("clearSearch", segment);
    layout(list);
    assertEquals(asList("Fruits", "Apple", "Banana", "Veg", "Carrot", "Apricot"), texts(list));
  }

  @Test
  public void withElevenSectionsOnlyTheMatchedRowAndItsHeaderShow() {
    LuaTable data = new LuaTable();
    for (int i = 0; i <= 10; i++) {
      // Section i holds "g<i>a" and "g<i>b", except section 10, whose second row is "hit". So
      // exactly one row, in the eleventh section, matches.
      data.add(list("G" + i, rows("g" + i + "a", i == 10 ? "hit" : "g" + i + "b")));
    }
    show(config(0, data));
    assertEquals(asList("G10", "hit"), search(list(find("hit", 0, null)), table()));
  }

  @Test
  public void setSectionAtDuringASearchShowsExactlyTheNewSectionsMatches() {
    show(config(0, list(list("S0", rows("ant", "bee")), list("S1", rows("cat", "dog")))));
    search(list(find("a", 0, null)), table());
    // Replacing sections while a search is active filters the new rows by the same condition. Of
    // xx and yak only yak contains "a". N1 has no match, so its header doesn't show.
    call("setSectionAt", segment, list("N0", rows("xx", "yak")), 0.0);
    call("setSectionAt", segment, list("N1", rows("owl", "elk")), 1.0);
    layout(list);
    assertEquals(asList("N0", "yak"), texts(list));
  }

  @Test
  public void clearSearchAfterAReportOnlySearchRestoresEveryRow() {
    show(config(0, rows("Banana", "Cherry", "Pecan")));
    search(list(find("an", 0, null)), table());
    // This second search only reports. clearSearch afterwards must still bring back all three
    // rows, as it does after a filtering search.
    search(list(find("rr", 0, null)), table("updateSegment", false));
    call("clearSearch", segment);
    layout(list);
    assertEquals(asList("Banana", "Cherry", "Pecan"), texts(list));
  }

  @Test
  public void aTapAfterAnEditDuringASearchSelectsTheRowItShows() {
    show(config(0, list(list("S0", rows("ab", "ac")), list("S1", rows("ad")))));
    search(list(find("a", 0, null)), table());
    List<Object> ac = asList(asList("name", "ac"));
    // No row or section added here contains "a", so none of them shows. Shown position 2 stays ac,
    // after the S0 header and ab. Each tap must select ac, not whatever now sits at that place in
    // the edited data.
    call("addDataAt", segment, table("name", "zz"), 0.0, 0.0);
    assertEquals(ac, tap(2));
    call("removeRowsInRange", segment, 0.0, 0.0, 0.0);
    assertEquals(ac, tap(2));
    call("addDataAt", segment, table("name", "zz"), 0.0, 0.0);
    call("removeAt", segment, 0.0, 0.0);
    assertEquals(ac, tap(2));
    call("addSectionAt", segment, list(list("SN", rows("q"))), 0.0);
    assertEquals(ac, tap(2));
  }

  @Test
  public void setDataWhileSearchingShowsTheNewDataFilteredBySameSearch() {
    show(config(0, rows("Alpha", "Beta")));
    search(list(find("al", 0, false)), table());
    // The new data replaces the old, but the active case-insensitive "al" condition applies to it:
    // Salt and Alps match, Pepper doesn't.
    call("setData", segment, rows("Salt", "Pepper", "Alps"));
    layout(list);
    assertEquals(asList("Salt", "Alps"), texts(list));
    call("clearSearch", segment);
    layout(list);
    assertEquals(asList("Salt", "Pepper", "Alps"), texts(list));
  }
}
