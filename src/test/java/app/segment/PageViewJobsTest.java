/*
 * Drives a page-view segment (viewType 1) as a user and a script would: showPages builds the
 * config and shows it, then swipe, tapDot, edit and setTable change it, and settle idles the main
 * looper and redraws so the pager's scroll ends before shown and dots read the result. Each
 * showPages call replaces the fields segment and view, so the helpers act on the segment shown
 * last, while swipes gathers onSwipe calls across a whole test. The tests compare the shown page's
 * text, the indicator pattern and the exact (widget, section, row) calls onSwipe received.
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

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page view (viewType 1) through SegmentedUI2Library: its rows as pages with one indicator a
 * page, swiping, setting the page, onSwipe and the data methods.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewJobsTest {
  /** What onSwipe received: widget, section and row of each call. */
  private final List<List<Object>> swipes = new ArrayList<List<Object>>();
  private LuaWidget segment;
  /**
   * Cast so the tests can reach its pager field; when indicators are shown, its child 1 holds the
   * dots.
   */
  private SegPageView view;

  /**
   * It is recorded only once it is passed in the config or set through setTable.
   */
  private final Function onSwipe = new Function() {
    @Override
    public Object[] execute(Object[] args) {
      // at() builds the expected entries with Integer section and row, so these equality checks
      // expect onSwipe to get Integers, not Doubles.
      swipes.add(Arrays.asList(args[0], args[1], args[2]));
      return null;
    }
  };

  /** Creates and shows a page view of the data; extra keys and values go into its config. */
  private void showPages(LuaTable data, Object... keysAndValues) {
    KonyMain activity = start();
    LuaTable config = config(1, data);
    // keysAndValues is read as key, value pairs, so it needs an even count.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      config.setTable(keysAndValues[i], keysAndValues[i + 1]);
    }
    segment = create(config);
    view = (SegPageView) show(activity, segment);
  }

  private static LuaTable sections() {
    // Six pages a to f under three headers, which get no page.
    return list(list("H0", rows("a", "b")), list("H1", rows("c", "d")), list("H2", rows("e", "f")));
  }

  /** Lets the pager's scrolling run to its end, drawing the view as the screen would. */
  private void settle() {
    // Drawing lets the view move any running scroll on, since Android's View.draw calls
    // computeScroll.
    Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    // Twenty rounds of 50 ms give the pager one second of looper time to finish animating.
    for (int i = 0; i < 20; i++) {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      view.draw(canvas);
    }
    layout(view);
  }

  /** The text of the page in the pager's window. */
  private String shown() {
    ViewGroup pager = view.pager;
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      // Pages lie side by side, so the one whose left edge equals scrollX fills the window;
      // mid-scroll none matches and null is returned.
      if (page.getLeft() == pager.getScrollX()) {
        return texts(page).get(0);
      }
    }
    return null;
  }

  /** The indicators left to right: '*' for the blue (current) dot, '-' for a grey one. */
  private String dots() {
    StringBuilder dots = new StringBuilder();
    // With needPageIndicator false the view has only the pager as a child, and the result is "".
    if (view.getChildCount() > 1) {
      ViewGroup indicators = (ViewGroup) view.getChildAt(1);
      for (int i = 0; i < indicators.getChildCount(); i++) {
        Bitmap dot = ((BitmapDrawable) ((ImageView) indicators.getChildAt(i)).getDrawable()).getBitmap();
        // Only the centre pixel is read; the blue dot has more blue than red and the grey one does
        // not.
        int pixel = dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2);
        dots.append(Color.blue(pixel) > Color.red(pixel) ? '*' : '-');
      }
    }
    return dots.toString();
  }

  /** A finger drags across the pager by dx pixels and lets go. */
  private void swipe(int dx) {
    long start = SystemClock.uptimeMillis();
    // A 300-pixel drag leftward starts at x 400 and ends at 100, and a rightward one starts at 80
    // and ends at 380.
    int x = dx < 0 ? 400 : 80;
    view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 20, 0));
    for (int i = 1; i <= 10; i++) {
      // Ten moves 10 ms apart, each a tenth of dx further: for dx -300, x runs 370, 340, and so on
      // to 100.
      view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, 20, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x + dx, 20, 0));
    settle();
  }

  private void tapDot(int index) {
    ((ViewGroup) view.getChildAt(1)).getChildAt(index).performClick();
    settle();
  }

  private void edit(String method, Object... args) {
    Object[] all = new Object[args.length + 1];
    // The library methods take the widget first, so it is put ahead of the given arguments.
    all[0] = segment;
    System.arraycopy(args, 0, all, 1, args.length);
    call(method, all);
    settle();
  }

  private List<Object> at(int section, int row) {
    return Arrays.<Object>asList(segment, section, row);
  }

  // The jobs

  @Test
  public void rowsShowAsPagesWithOneIndicatorEach() {
    showPages(rows("Alpha", "Beta", "Gamma"));
    assertEquals("Alpha", shown());
    assertEquals(3, view.pager.getAdapter().getCount());
    assertEquals("*--", dots());
  }

  @Test
  public void swipingTurnsThePageMovesTheIndicatorAndRunsOnSwipe() {
    showPages(rows("a", "b", "c"), "onSwipe", onSwipe);
    swipe(-300);
    assertEquals("b", shown());
    assertEquals("-*-", dots());
    swipe(300);
    assertEquals("a", shown());
    assertEquals("*--", dots());
    assertEquals(Arrays.asList(at(0, 1), at(0, 0)), swipes);
  }

  @Test
  public void selectedRowIndexGivenAtCreationOrSetLaterTurnsToThatRowsPage() {
    // selectedRowIndex is {section, row}, while the data methods take row then section; {0, 2}
    // names row c.
    showPages(rows("a", "b", "c"), "onSwipe", onSwipe, "selectedRowIndex", list(0.0, 2.0));
    assertEquals("c", shown());
    assertEquals("--*", dots());
    segment.setTable("selectedRowIndex", list(0.0, 1.0));
    settle();
    assertEquals("b", shown());
    assertEquals("-*-", dots());
    // Only the user's page changes are reported.
    assertEquals(0, swipes.size());
  }

  @Test
  public void dataMethodsChangeThePages() {
    showPages(rows("a", "b", "c"));
    swipe(-300);
    // The shown page is b, page 1 of a, b, c; adding d behind it leaves page 1 current among four.
    edit("addAll", rows("d"));
    assertEquals("-*--", dots());
    // Row x goes in before b, so b moves from page 1 to page 2 and stays on screen, with the third
    // of five dots current.
    edit("addDataAt", table("name", "x"), 0.0, 0.0);
    assertEquals("b", shown());
    assertEquals("--*--", dots());
    edit("setDataAt", table("name", "B2"), 2.0, 0.0);
    assertEquals("B2", shown());
    // Removing x, which lies before B2, moves B2 back to page 1 of a, B2, c, d.
    edit("removeAt", 0.0, 0.0);
    assertEquals("B2", shown());
    assertEquals("-*--", dots());
    // The test expects the page index to stay at 1, which now holds q.
    edit("setData", rows("p", "q"));
    assertEquals("q", shown());
    assertEquals("-*", dots());
    edit("removeAll");
    assertEquals(0, view.pager.getAdapter().getCount());
    assertEquals("", dots());
  }

  @Test
  public void sectionMethodsChangeThePages() {
    showPages(sections());
    // Section index 3 lies past H2, so x and y join as pages 6 and 7 while page 0 stays current.
    edit("addSectionAt", list(list("S", rows("x", "y"))), 3.0);
    assertEquals("*-------", dots());
    edit("setSectionAt", list("S", rows("z")), 3.0);
    assertEquals("*------", dots());
    // Removing H0's rows a and b leaves c first among the five pages.
    edit("removeSectionAt", 0.0);
    assertEquals("c", shown());
    assertEquals("*----", dots());
  }

  @Test
  public void aDotTappedAfterSelectedRowIndexTurnedThePageAtCreationRunsOnSwipe() {
    showPages(rows("a", "b", "c"), "onSwipe", onSwipe, "selectedRowIndex", list(0.0, 1.0));
    tapDot(0);
    assertEquals("a", shown());
    assertEquals(Arrays.asList(at(0, 0)), swipes);
  }

  // The rules they rest on

  @Test
  public void emptySectionTablesAndSectionsOfOnlyAHeaderGetNoPageAndLaterSectionsGoInAtTheIndex() {
    // The pages a, b, x and c are expected, with c at section 3 row 0; that holds when the empty
    // tables take no section index and S goes in at index 1, ahead of H1.
    showPages(list(new LuaTable(), list("H0", rows("a", "b")), list("H1"), list("H2", rows("c"))));
    edit("addSectionAt", list(new LuaTable(), list("S", rows("x"))), 1.0);
    segment.setTable("selectedRowIndex", list(3.0, 0.0));
    settle();
    assertEquals("c", shown());
    assertEquals("---*", dots());
  }

  @Test
  public void sectionHeadersGetNoPageAndPagesMapToTheirSectionAndRow() {
    showPages(sections(), "onSwipe", onSwipe);
    assertEquals(6, view.pager.getAdapter().getCount());
    // Section 1 row 1 is d, page 3 of a to f; the next page, e, is reported as section 2 row 0.
    segment.setTable("selectedRowIndex", list(1.0, 1.0));
    settle();
    assertEquals("d", shown());
    assertEquals("---*--", dots());
    swipe(-300);
    assertEquals("e", shown());
    assertEquals(Arrays.asList(at(2, 0)), swipes);
  }

  /** Each edit of sectioned data keeps the page that was shown, before or after the edit. */
  @Test
  public void sectionedEditsKeepTheShownPage() {
    // Worked case from the first row: e is page 4 of a to f, and a section added at 0 moves it to
    // page 5, yet e must still be shown.
    Object[][] edits = {
      // the shown row (section, row), its text, then the call
      {2.0, 0.0, "e", "addSectionAt", list(list("S", rows("x"))), 0.0},
      {1.0, 0.0, "c", "addSectionAt", list(list("S", rows("x", "y"))), 1.0},
      {0.0, 1.0, "b", "addSectionAt", list(list("S", rows("x"))), 1.0},
      {2.0, 0.0, "e", "removeSectionAt", 1.0},
      {2.0, 1.0, "f", "removeSectionAt", 0.0},
      {1.0, 1.0, "d", "removeAt", 0.0, 1.0},
      {2.0, 0.0, "e", "addDataAt", table("name", "z"), 0.0, 1.0},
      {0.0, 0.0, "a", "addDataAt", table("name", "z"), 1.0, 0.0},
    };
    for (Object[] e : edits) {
      // Each edit starts from a fresh segment, so the edits do not add up.
      showPages(sections());
      segment.setTable("selectedRowIndex", list(e[0], e[1]));
      settle();
      edit((String) e[3], Arrays.copyOfRange(e, 4, e.length));
      assertEquals(e[3] + " on " + e[2], e[2], shown());
    }
  }

  @Test
  public void pagesAddedAfterAllWereRemovedStartFromTheFirst() {
    // Row d at section 0 row 3 is page 3 before everything is removed.
    showPages(list(list("H0", rows("a", "b", "c", "d"))));
    segment.setTable("selectedRowIndex", list(0.0, 3.0));
    settle();
    edit("removeAll");
    // The pages added after removeAll must start at page 0, not at the old page 3.
    edit("addSectionAt", list(list("S", rows("x", "y"))), 0.0);
    assertEquals("x", shown());
    assertEquals("*-", dots());
  }

  @Test
  public void indicatorKeysChooseTheImagesOrNone() {
    // The placeholders swapped: the current page's dot is the grey one.
    showPages(rows("a", "b", "c"), "pageOnDotImage", "page_indicator_inactive.png",
        "pageOffDotImage", "page_indicator_active.png");
    // The current page gets the grey image and the other two get blue.
    assertEquals("-**", dots());
    showPages(rows("a", "b"), "needPageIndicator", false);
    // Only the pager remains as a child.
    assertEquals(1, view.getChildCount());
  }

  @Test
  public void tappingADotTurnsToItsPageAndRunsOnSwipeAfterTheScriptMovedThePage() {
    showPages(rows("a", "b", "c"), "onSwipe", onSwipe);
    swipe(-300);
    // The row added before the shown one moves it to the next page without animation.
    edit("addDataAt", table("name", "x"), 0.0, 0.0);
    // b is reported as (0, 1) after the swipe and now sits on page 2 of x, a, b, c.
    assertEquals("--*-", dots());
    tapDot(0);
    assertEquals("x", shown());
    assertEquals("*---", dots());
    assertEquals(Arrays.asList(at(0, 1), at(0, 0)), swipes);
  }

  @Test
  public void onSwipeSetAfterShowingIsRunAndNilRemovesIt() {
    showPages(rows("a", "b", "c"));
    segment.setTable("onSwipe", onSwipe);
    swipe(-300);
    segment.setTable("onSwipe", LuaNil.nil);
    // With onSwipe set to nil, the second swipe, from b to c, adds no call.
    swipe(-300);
    assertEquals("c", shown());
    assertEquals(Arrays.asList(at(0, 1)), swipes);
  }
}
