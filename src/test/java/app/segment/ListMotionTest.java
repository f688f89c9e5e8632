/*
 * Exercises the recycler-backed segment under Robolectric. Each test builds a segment through the
 * fixture's helpers, shows it in the activity from setUp, then drives it with real touch events,
 * scrolls, property sets or direct calls on a CssItemAnimator. It checks row positions, alpha,
 * colours, drawn text or the arguments that Calls callbacks recorded. Time moves only through
 * idle, which runs the main looper for a span, so animations, flings and long presses complete
 * only after the matching idle call. The animator tests share the animator and finished fields
 * that animated() fills, so animated() must run before removing(). Many expected offsets are whole
 * multiples of the row height, and the tests expect twenty rows, Row0 to Row19, to fill the view.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.segment.SegmentAdapterBase.RowHolder;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The recycler list's row animations, scroll events, pull and push to refresh, reordering and
 * the properties the runtime sets on a shown segment. Rows are 40 px high, with no separators
 * unless a test asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListMotionTest {
  /** A script function that records its calls. */
  private static final class Calls extends Function {
    /**
     * Each entry is the argument array of one call, in call order; several tests read index 0 as
     * the segment and later indices as the event's own arguments.
     */
    final List<Object[]> calls = new ArrayList<Object[]>();

    /**
     * Returns nothing to the script, so these callbacks only observe.
     */
    @Override
    public Object[] execute(Object[] args) {
      calls.add(args);
      return null;
    }
  }

  /** An animation definition from full opacity to the given one. */
  private static final LuaTable FADE = table(0.0, table("opacity", 1.0), 100.0, table("opacity", 0.25));

  /**
   * Set afresh before each test by setUp; shown() places every segment in it.
   */
  private KonyMain activity;
  /** The row animator of animated() and the rows it reported finished, in order. */
  private CssItemAnimator animator;
  /**
   * Starts empty in each test, since JUnit builds a new instance for each test method.
   */
  private final List<RecyclerView.ViewHolder> finished = new ArrayList<RecyclerView.ViewHolder>();

  @Before
  public void setUp() {
    activity = start();
  }

  /** A segment of rows Row0 .. Row(n-1), with the extra properties given. */
  private static LuaWidget segment(int n, Object... props) {
    // The row names double as the rows' texts, which row() and texts() match on; segment(3), for
    // example, gives Row0, Row1 and Row2.
    String[] names = new String[n];
    for (int i = 0; i < n; i++) {
      names[i] = "Row" + i;
    }
    LuaTable config = config(0, rows(names));
    ((LuaTable) config.getTable("rowTemplate")).setTable("height", 40.0);
    // props alternate key then value, so segment(30, "onPull", f) sets one property; they go into
    // the config before create, so they act as creation-time properties, unlike the setTable calls
    // the run-time tests make later.
    for (int i = 0; i < props.length; i += 2) {
      config.setTable(props[i], props[i + 1]);
    }
    return create(config);
  }

  private RecyclerView shown(LuaWidget segment) {
    // The cast holds because these segments show as a RecyclerView; tests that cast further rely
    // on it being a SegRecyclerView.
    return (RecyclerView) show(activity, segment);
  }

  /** The shown row (or refresh row) with that text. */
  private static View row(RecyclerView list, String text) {
    // Scans only attached children, so a row scrolled out of view is not found even though the
    // adapter holds it.
    for (int i = 0; i < list.getChildCount(); i++) {
      // The match is on the child's whole text list, so a child holding more than one text never
      // matches.
      if (texts(list.getChildAt(i)).equals(Arrays.asList(text))) {
        return list.getChildAt(i);
      }
    }
    // Listing the shown texts makes a failure show where the list actually is.
    throw new AssertionError(text + " is not shown: " + texts(list));
  }

  private static void idle(long millis) {
    // Advances the main looper's clock by that span and runs the tasks that fall due; idle(0) runs
    // only what is already due, such as posted callbacks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static void touch(View view, int action, float y) {
    // Down time and event time are the same instant, and x stays at 100, so every gesture is
    // purely vertical.
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    // Runs the work the list posted in reaction to this event before the next event is sent.
    idle(0);
  }

  /** A finger put down at from, moved to each y in turn and, with up, lifted there. */
  private static void drag(View view, float from, boolean up, float... ys) {
    touch(view, MotionEvent.ACTION_DOWN, from);
    for (float y : ys) {
      touch(view, MotionEvent.ACTION_MOVE, y);
    }
    // With up true, ys must hold at least one value, since the finger lifts at the last y.
    if (up) {
      touch(view, MotionEvent.ACTION_UP, ys[ys.length - 1]);
    }
  }

  /** The y positions from one to the other, a pixel apart. */
  private static float[] steps(int from, int to) {
    // One value per pixel, excluding from and including to: steps(100, 103) gives 101, 102, 103,
    // and steps(700, 697) gives 699, 698, 697; equal ends give an empty array.
    float[] ys = new float[Math.abs(to - from)];
    for (int i = 0; i < ys.length; i++) {
      ys[i] = from + (to > from ? i + 1 : -i - 1);
    }
    return ys;
  }

  /** An animation of the FADE definition lasting that many seconds. */
  private static LuaTable fade(double seconds) {
    // The duration sits in its own config table, apart from the shared keyframe definition.
    return table("definition", FADE, "config", table("duration", seconds));
  }

  /**
   * A shown segment of five rows and a row animator for it, which the tests drive as RecyclerView
   * does; it reports the rows it finishes to finished, through the listener RecyclerView sets.
   */
  private RecyclerView animated() throws Exception {
    // Five rows keep positions 0 to 4 all attached, so holder() finds each one.
    LuaWidget segment = segment(5);
    RecyclerView list = shown(segment);
    animator = new CssItemAnimator((RecyclerSegmentWidget) segment, (SegRecyclerView) list, null);
    // The listener interface and setListener are not public in RecyclerView, so both are reached
    // by reflection.
    Class<?> type = Class.forName("androidx.recyclerview.widget.RecyclerView$ItemAnimator$ItemAnimatorListener");
    Method setListener = RecyclerView.ItemAnimator.class.getDeclaredMethod("setListener", type);
    setListener.setAccessible(true);
    // The proxy stands in for the listener; the interface's one method gets the finished holder as
    // its only argument, and that holder is appended to finished.
    setListener.invoke(animator, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          finished.add((RecyclerView.ViewHolder) args[0]);
          return null;
        }));
    return list;
  }

  private static RowHolder holder(RecyclerView list, int position) {
    // Gives null for a position with no attached holder.
    return (RowHolder) list.findViewHolderForAdapterPosition(position);
  }

  /** Has the animator remove the shown row at that position with that animation. */
  private RowHolder removing(RecyclerView list, int position, LuaTable animation) {
    // The animation is set on the holder before animateRemove runs; the removal then stays pending
    // until runPendingAnimations.
    RowHolder row = holder(list, position);
    row.removeAnimation = animation;
    animator.animateRemove(row);
    return row;
  }

  private static int color(View view) {
    // getCurrent picks the drawable for the view's present state when the background is a state
    // list; the cast requires that drawable to be a GradientDrawable.
    return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
  }

  /**
   * Scrolling 200 px only moves Row19 within view, so it keeps full opacity, while Row22 comes in
   * from below and ends the visible fade at 0.25; the 2000 ms idle covers both the scroll and the
   * 0.2 s fade.
   */
  @Test
  public void setAnimationsPlaysTheVisibleAnimationOnRowsScrolledIntoView() {
    LuaWidget segment = segment(40);
    RecyclerView list = shown(segment);
    call("setAnimations", segment, table("visible", table("definition", FADE, "config", table("duration", 0.2))));
    list.smoothScrollBy(0, 200);
    idle(2000);
    assertEquals(1.0f, row(list, "Row19").getAlpha(), 0);
    assertEquals(0.25f, row(list, "Row22").getAlpha(), 0);
  }

  /**
   * One call covers two rows, yet animationEnd must fire once, not once per row; Row2, between
   * them, stays untouched.
   */
  @Test
  public void animateRowsAnimatesTheGivenRowsAndCallsTheCallbacksOnce() {
    LuaWidget segment = segment(5);
    RecyclerView list = shown(segment);
    Calls ended = new Calls();
    call("animateRows", segment, table("rows", list(table("sectionIndex", 0.0, "rowIndex", 1.0),
        table("sectionIndex", 0.0, "rowIndex", 3.0)), "animation",
        table("definition", FADE, "config", table("duration", 0.2), "callbacks", table("animationEnd", ended))));
    idle(1000);
    assertEquals(0.25f, row(list, "Row1").getAlpha(), 0);
    assertEquals(0.25f, row(list, "Row3").getAlpha(), 0);
    assertEquals(1.0f, row(list, "Row2").getAlpha(), 0);
    assertEquals(1, ended.calls.size());
  }

  /**
   * The first call names the title widget, so only the row's first child, its label, fades while
   * the row keeps alpha 1; the second names the row itself through widgetID and fades the whole of
   * Row2.
   */
  @Test
  public void animateRowsAnimatesOnlyTheNamedWidgetsOfTheRows() {
    LuaWidget segment = segment(5);
    RecyclerView list = shown(segment);
    LuaTable animation = table("definition", FADE, "config", table("duration", 0.2));
    call("animateRows", segment, table("rows", list(table("sectionIndex", 0.0, "rowIndex", 1.0)),
        "widgets", list("title"), "animation", animation));
    call("animateRows", segment, table("rows", list(table("sectionIndex", 0.0, "rowIndex", 2.0)),
        "widgetID", "row", "animation", animation));
    idle(1000);
    View label = ((ViewGroup) row(list, "Row1")).getChildAt(0);
    assertEquals(1.0f, row(list, "Row1").getAlpha(), 0);
    assertEquals(0.25f, label.getAlpha(), 0);
    assertEquals(0.25f, row(list, "Row2").getAlpha(), 0);
  }

  @Test
  public void animationCallsWithWrongArgumentsRaiseTheirCodes() {
    LuaWidget segment = segment(3);
    shown(segment);
    LuaTable row = table("sectionIndex", 0.0, "rowIndex", 1.0);
    // Each entry is the method name, the expected LuaError code, then the arguments, segment
    // first. setAnimations must reject a non-table with 100, an empty visible animation with an
    // extra argument with 101, and a list with 102; animateRows must raise 11001 for a non-table,
    // missing rows, widgets given as a string and an animation with no definition.
    Object[][] calls = {
        {"setAnimations", 100, segment, "fade"},
        {"setAnimations", 101, segment, table("visible", table()), table()},
        {"setAnimations", 102, segment, list(table())},
        {"animateRows", 11001, segment, "fade"},
        {"animateRows", 11001, segment, table("animation", table("definition", FADE))},
        {"animateRows", 11001, segment, table("rows", list(row), "widgets", "title")},
        {"animateRows", 11001, segment, table("rows", list(row), "animation", table("config", table()))}};
    for (Object[] c : calls) {
      try {
        call((String) c[0], Arrays.copyOfRange(c, 2, c.length));
        // Reached only when the call raised nothing, so a call that succeeds fails the test and
        // names its entry.
        fail(Arrays.toString(c));
      } catch (LuaError e) {
        assertEquals(Arrays.toString(c), c[1], e.code);
      }
    }
  }

  @Test
  public void endingARowAnimationBeforeItStartsLeavesTheRowShownAndReportsItOnce() throws Exception {
    // With animState set to 0 and endAnimations right after runPendingAnimations, the add ends
    // before any frame runs; the row must still be reported once and be left at full opacity, not
    // at the fade's 0.25.
    RowHolder row = holder(animated(), 1);
    row.addAnimation = fade(0.2);
    row.animState = 0;
    animator.animateAdd(row);
    animator.runPendingAnimations();
    animator.endAnimations();
    idle(1000);
    assertEquals(Arrays.asList(row), finished);
    assertEquals(1.0f, row.itemView.getAlpha(), 0);
  }

  @Test
  public void endingARunningRowAnimationReportsTheRowFinishedOnce() throws Exception {
    // With the choreographer paused, the 0.5 s removal counts as still running 100 ms in, so
    // endAnimations cuts it short; the later idle checks that no second report follows.
    ShadowChoreographer.setPaused(true);
    RowHolder row = removing(animated(), 1, fade(0.5));
    animator.runPendingAnimations();
    idle(100);
    animator.endAnimations();
    idle(1000);
    assertEquals(Arrays.asList(row), finished);
  }

  @Test
  public void endingARunningMoveStopsItsAnimator() throws Exception {
    // Row2 moves from y 80 to 40, into the place of the removed Row1; after endAnimations no
    // ValueAnimator may still be counted as running.
    ShadowChoreographer.setPaused(true);
    RecyclerView list = animated();
    removing(list, 1, fade(0.5));
    animator.animateMove(holder(list, 2), 0, 80, 0, 40);
    animator.runPendingAnimations();
    idle(200);
    animator.endAnimations();
    assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
  }

  /**
   * An empty definition gives the removal nothing to play, so it finishes at once and the queued
   * move follows; finished must hold the removed row before the moved one, and the animator must
   * end idle.
   */
  @Test
  public void aRemoveWithNoAnimationEndsAtOnceAndSoDoTheMovesAfterIt() throws Exception {
    RecyclerView list = animated();
    RowHolder removed = removing(list, 1, table("definition", table()));
    RowHolder moved = holder(list, 2);
    animator.animateMove(moved, 0, 80, 0, 40);
    animator.runPendingAnimations();
    idle(1000);
    assertEquals(Arrays.asList(removed, moved), finished);
    assertFalse(animator.isRunning());
  }

  /**
   * Setting onRowDisplay and selectedRowIndex at run time changes rows while the list's own item
   * animator is a CssItemAnimator; the changed holder at position 1 must still be recyclable
   * afterwards.
   */
  @Test
  public void aRowChangedUnderTheRowAnimatorCanBeRecycledAgain() {
    LuaWidget segment = segment(5);
    RecyclerView list = shown(segment);
    segment.setTable("onRowDisplay", new Calls());
    segment.setTable("selectedRowIndex", list(0.0, 1.0));
    layout(list);
    assertTrue(list.getItemAnimator() instanceof CssItemAnimator);
    assertTrue(holder(list, 1).isRecyclable());
  }

  /**
   * A visible animation is set, but with onRowDisplay also set, Row21 keeps alpha 1 and the
   * incoming rows are reported instead; scrolling 100 px brings in Row20, Row21 and Row22.
   */
  @Test
  public void onRowDisplayReportsRowsScrolledIntoViewInsteadOfAnimatingThem() {
    LuaWidget segment = segment(30);
    RecyclerView list = shown(segment);
    Calls displayed = new Calls();
    call("setAnimations", segment, table("visible", table("definition", FADE)));
    segment.setTable("onRowDisplay", displayed);
    list.smoothScrollBy(0, 100);
    idle(2000);
    assertEquals(1.0f, row(list, "Row21").getAlpha(), 0);
    // each with the segment, operation 3, the row, and the first and last rows in view
    List<Object> reported = new ArrayList<Object>();
    for (Object[] args : displayed.calls) {
      assertSame(segment, args[0]);
      assertEquals(3.0, args[1]);
      reported.add(((LuaTable) args[2]).getTable("rowIndex"));
    }
    // Only the rows entering during the scroll are reported, not the twenty shown at first.
    assertEquals(Arrays.asList((Object) 20.0, 21.0, 22.0), reported);
    // At the third report, for Row22, the first row in view is Row2, which a 100 px scroll leaves
    // partly above the top, and the last counted is still Row21.
    Object[] last = displayed.calls.get(2);
    assertEquals(2.0, ((LuaTable) last[3]).getTable("rowIndex"));
    assertEquals(21.0, ((LuaTable) last[4]).getTable("rowIndex"));
  }

  /**
   * A callback given in the creation config must be wired up as well as one set later; it must get
   * operation 3 as its second argument.
   */
  @Test
  public void onRowDisplayGivenAtCreationReportsTheRowsScrolledIntoView() {
    Calls displayed = new Calls();
    RecyclerView list = shown(segment(30, "onRowDisplay", displayed));
    list.smoothScrollBy(0, 100);
    idle(2000);
    assertFalse(displayed.calls.isEmpty());
    assertEquals(3.0, displayed.calls.get(0)[1]);
  }

  /**
   * Three moves without lifting must start scrolling once and report scrolling at least twice,
   * with no release yet; the lift and a 2000 ms idle then let any fling settle, giving one release
   * and one end and no second start.
   */
  @Test
  public void aDragThatScrollsReportsStartScrollingReleaseAndEnd() {
    Calls started = new Calls();
    Calls scrolling = new Calls();
    Calls released = new Calls();
    Calls ended = new Calls();
    RecyclerView list = shown(segment(30, "onScrollStart", started, "onScrolling", scrolling,
        "onScrollTouchReleased", released, "onScrollEnd", ended));
    drag(list, 700, false, 650, 600, 500);
    assertEquals(1, started.calls.size());
    assertTrue(scrolling.calls.size() >= 2);
    assertEquals(0, released.calls.size());
    touch(list, MotionEvent.ACTION_UP, 500);
    idle(2000);
    assertEquals(1, released.calls.size());
    assertEquals(1, ended.calls.size());
    assertEquals(1, started.calls.size());
  }

  /**
   * The callback given at creation is replaced by a new one, and a single 10 px scroll must reach
   * the new one exactly once.
   */
  @Test
  public void aScrollEventSetAgainAtRunTimeIsReportedOncePerScroll() {
    Calls scrolling = new Calls();
    LuaWidget segment = segment(30, "onScrolling", new Calls());
    RecyclerView list = shown(segment);
    segment.setTable("onScrolling", scrolling);
    list.scrollBy(0, 10);
    idle(0);
    assertEquals(1, scrolling.calls.size());
  }

  /**
   * Scrolling 90 px leaves Row2 10 px above the top, so the 120 px drag down runs past the
   * beginning; the 500 px drag up brings Row29 into view, and the further 100 px at the end must
   * not report it again.
   */
  @Test
  public void draggingToEachEndReportsReachingItOnce() {
    Calls beginning = new Calls();
    Calls end = new Calls();
    LuaWidget segment = segment(30, "scrollingEvents", table("onReachingBegining", beginning, "onReachingEnd", end));
    RecyclerView list = shown(segment);
    list.scrollBy(0, 90);
    // Row1 and Row2 line up with the top on the way back; only the first row leading counts.
    drag(list, 100, true, steps(100, 220));
    assertEquals("Row0", texts(list).get(0));
    assertEquals(1, beginning.calls.size());
    assertSame(segment, beginning.calls.get(0)[0]);
    drag(list, 700, true, steps(700, 200));
    drag(list, 700, true, steps(700, 600));
    assertEquals("Row29", texts(list).get(texts(list).size() - 1));
    assertEquals(1, end.calls.size());
    assertEquals(1, beginning.calls.size());
  }

  /**
   * Smooth scrolls started by code, to the last row and back, must each report their end once, as
   * dragged ones do.
   */
  @Test
  public void scrollsTheCodeMakesReportReachingEachEndOnce() {
    Calls beginning = new Calls();
    Calls end = new Calls();
    RecyclerView list = shown(segment(30, "scrollingEvents",
        table("onReachingBegining", beginning, "onReachingEnd", end)));
    list.smoothScrollToPosition(29);
    idle(2000);
    list.smoothScrollToPosition(0);
    idle(2000);
    assertEquals(1, end.calls.size());
    assertEquals(1, beginning.calls.size());
  }

  /**
   * A bare SegRecyclerView with a plain adapter of 30 views, each 40 px high, in an 800 px tall
   * frame: after scrolling to the last item, its bottom sits at 800, and isAtBottom must count
   * that as the end.
   */
  @Test
  public void aListWithoutDividersIsAtItsEndWhenTheLastRowMeetsTheBottom() {
    SegRecyclerView list = new SegRecyclerView(activity);
    // a layout state with push to refresh off
    list.setLayoutState((ListLayoutState) Proxy.newProxyInstance(ListLayoutState.class.getClassLoader(),
        new Class<?>[] {ListLayoutState.class},
        (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
    list.setLayoutManager(new LinearLayoutManager(activity));
    list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View row = new View(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(480, 40));
        return new RecyclerView.ViewHolder(row) {};
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      }

      @Override
      public int getItemCount() {
        return 30;
      }
    });
    activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
    list.scrollToPosition(29);
    layout(list);
    assertEquals(800, list.getChildAt(list.getChildCount() - 1).getBottom());
    assertTrue(list.isAtBottom());
  }

  /**
   * The first drag pulls 25 px and shows the header with the i18n text and the skin colour; going
   * on to 90 px changes the text to the release prompt without calling onPull, which runs once on
   * the lift, after which layout brings Row0 back to the top.
   */
  @Test
  public void pullingTheTopShowsTheRefreshHeaderAndReleasingItRunsOnPull() {
    Calls pulled = new Calls();
    RecyclerView list = shown(segment(30, "scrollingEvents", table("onPull", pulled),
        "pullToRefreshI18NKey", "status_bar_notification_info_overflow",
        "pullToRefreshSkin", table("fontColor", "FF0000FF")));
    drag(list, 100, false, 110, 115, 120, 125);
    // The header text sits three levels down: the list's first child, its first child, and that
    // view's first child.
    TextView header = (TextView) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0);
    // the i18n key's text from the app's string resources, in the skin's font colour
    assertEquals("999+", header.getText().toString());
    // The skin colour string puts alpha last, so FF0000FF is read as the opaque ARGB value
    // 0xFFFF0000.
    assertEquals(0xFFFF0000, header.getCurrentTextColor());
    assertTrue(header.getBottom() > 0);
    drag(list, 125, false, 180, 190);
    assertEquals("Release to refresh", header.getText().toString());
    assertEquals(0, pulled.calls.size());
    touch(list, MotionEvent.ACTION_UP, 190);
    assertEquals(1, pulled.calls.size());
    layout(list);
    assertEquals(0, row(list, "Row0").getTop());
  }

  /**
   * The same 25 px pull reveals the header, here with its default text, and is lifted there; that
   * is short of the 90 px that gave the release prompt, so onPull does not run and the rows return
   * to the top.
   */
  @Test
  public void aPullReleasedBeforeTheHeaderIsOutDoesNotRefresh() {
    Calls pulled = new Calls();
    RecyclerView list = shown(segment(30, "scrollingEvents", table("onPull", pulled)));
    drag(list, 100, false, 110, 115, 120, 125);
    assertTrue(row(list, "Pull to refresh").getBottom() > 0);
    touch(list, MotionEvent.ACTION_UP, 125);
    layout(list);
    assertEquals(0, pulled.calls.size());
    assertEquals(0, row(list, "Row0").getTop());
  }

  /**
   * Scrolling to position 30, one past Row29, and then pushing up 100 px brings the footer in
   * below Row29 with the release prompt; onPush runs once on the lift.
   */
  @Test
  public void pushingTheBottomShowsTheRefreshFooterAndReleasingItRunsOnPush() {
    Calls pushed = new Calls();
    RecyclerView list = shown(segment(30, "scrollingEvents", table("onPush", pushed)));
    list.scrollToPosition(30);
    layout(list);
    drag(list, 700, false, 690, 680, 620, 600);
    List<String> shown = texts(list);
    assertEquals(Arrays.asList("Row29", "Release to refresh"), shown.subList(shown.size() - 2, shown.size()));
    touch(list, MotionEvent.ACTION_UP, 600);
    assertEquals(1, pushed.calls.size());
  }

  /**
   * Adding scrollingEvents after the segment is shown must not shift the rows: Row0 and Row1 stay
   * first and Row19 last. A 200 px pull from 100 to 300 then calls onPull once.
   */
  @Test
  public void scrollingEventsSetAtRunTimeKeepTheRowsInPlaceAndPull() {
    Calls pulled = new Calls();
    LuaWidget segment = segment(30);
    RecyclerView list = shown(segment);
    segment.setTable("scrollingEvents", table("onPull", pulled));
    layout(list);
    assertEquals(Arrays.asList("Row0", "Row1"), texts(list).subList(0, 2));
    assertEquals("Row19", texts(list).get(texts(list).size() - 1));
    drag(list, 100, true, 110, 120, 180, 240, 300);
    assertEquals(1, pulled.calls.size());
  }

  /**
   * The finger goes down at y 20, inside Row0, waits past the long-press timeout, then moves down
   * 100 px in 10 px steps with time between them; Row0 lands at index 2, the script data follows
   * the new order, and onDragCompleted reports once, from row 0 to row 2.
   */
  @Test
  public void draggingARowAfterALongPressMovesItAndReportsWhereFromAndTo() {
    Calls completed = new Calls();
    LuaWidget segment = segment(5, "enableReordering", Boolean.TRUE, "onDragCompleted", completed);
    RecyclerView list = shown(segment);
    touch(list, MotionEvent.ACTION_DOWN, 20);
    idle(ViewConfiguration.getLongPressTimeout() + 100);
    for (int y = 30; y <= 120; y += 10) {
      touch(list, MotionEvent.ACTION_MOVE, y);
      idle(20);
    }
    touch(list, MotionEvent.ACTION_UP, 120);
    idle(1000);
    layout(list);
    assertEquals(Arrays.asList("Row1", "Row2", "Row0", "Row3", "Row4"), texts(list));
    // The data table's third entry must now be Row0's own row table.
    assertEquals(table("name", "Row0").map, ((LuaTable) ((LuaTable) segment.getTable("data")).list.get(2)).map);
    Object[] args = completed.calls.get(0);
    assertEquals(1, completed.calls.size());
    // args[1] is where the row came from and args[2] is where it was dropped.
    assertEquals(table("sectionIndex", 0.0, "rowIndex", 0.0).map, ((LuaTable) args[1]).map);
    assertEquals(table("sectionIndex", 0.0, "rowIndex", 2.0).map, ((LuaTable) args[2]).map);
  }

  /**
   * The same long-press drag as above, after enableReordering is turned off at run time, must
   * leave the order untouched.
   */
  @Test
  public void reorderingTurnedOffAtRunTimeLeavesTheRowsInPlace() {
    LuaWidget segment = segment(5, "enableReordering", Boolean.TRUE);
    RecyclerView list = shown(segment);
    segment.setTable("enableReordering", Boolean.FALSE);
    touch(list, MotionEvent.ACTION_DOWN, 20);
    idle(ViewConfiguration.getLongPressTimeout() + 100);
    for (int y = 30; y <= 120; y += 10) {
      touch(list, MotionEvent.ACTION_MOVE, y);
    }
    touch(list, MotionEvent.ACTION_UP, 120);
    layout(list);
    assertEquals(Arrays.asList("Row0", "Row1", "Row2", "Row3", "Row4"), texts(list));
  }

  /**
   * The section's data is a list of its header text and its rows. Run-time skins must reach rows
   * already shown: the header takes its background and font colour, and the rows alternate, Row0
   * and Row2 with rowSkin and Row1 with alternateRowSkin.
   */
  @Test
  public void rowAndSectionSkinsSetAtRunTimeColourTheRows() {
    LuaWidget segment = create(config(0, list(list("Section0", rows("Row0", "Row1", "Row2")))));
    RecyclerView list = shown(segment);
    segment.setTable("sectionHeaderSkin", table("backgroundColor", "0000FFFF", "fontColor", "FFCC00FF"));
    segment.setTable("rowSkin", table("backgroundColor", "FF0000FF"));
    segment.setTable("alternateRowSkin", table("backgroundColor", "00FF00FF"));
    layout(list);
    assertEquals(0xFF0000FF, color(row(list, "Section0")));
    assertEquals(0xFFFFCC00, ((TextView) row(list, "Section0")).getCurrentTextColor());
    assertEquals(0xFFFF0000, color(row(list, "Row0")));
    assertEquals(0xFF00FF00, color(row(list, "Row1")));
    assertEquals(0xFFFF0000, color(row(list, "Row2")));
  }

  /**
   * A thickness alone leaves Row1 at 40, directly under Row0; once separatorRequired is true, a 10
   * px separator puts Row1 at 50.
   */
  @Test
  public void separatorColourAndThicknessApplyOnlyOnceSeparatorsAreRequired() {
    LuaWidget segment = segment(5);
    RecyclerView list = shown(segment);
    segment.setTable("separatorThickness", 10.0);
    layout(list);
    assertEquals(40, row(list, "Row1").getTop());
    segment.setTable("separatorRequired", Boolean.TRUE);
    segment.setTable("separatorThickness", 10.0);
    segment.setTable("separatorColor", "0000FFFF");
    layout(list);
    assertEquals(50, row(list, "Row1").getTop());
  }

  /**
   * selectedRowIndex, given as section 0 and row 15, scrolls Row15 to the top and reads back as
   * set. A contentOffset y of 205 is five 40 px rows plus 5, so Row5's top sits at -5, and
   * contentOffsetMeasured reports the same 205.
   */
  @Test
  public void selectedRowIndexAndContentOffsetScrollToTheirRow() {
    LuaWidget segment = segment(40);
    RecyclerView list = shown(segment);
    segment.setTable("selectedRowIndex", list(0.0, 15.0));
    layout(list);
    assertEquals(0, row(list, "Row15").getTop());
    assertEquals(list(0.0, 15.0).list, ((LuaTable) segment.getTable("selectedRowIndex")).list);
    segment.setTable("contentOffset", table("x", 0.0, "y", 205.0));
    layout(list);
    assertEquals(-5, row(list, "Row5").getTop());
    assertEquals(205.0, ((LuaTable) segment.getTable("contentOffsetMeasured")).getTable("y"));
  }

  /**
   * By default, cleanup followed by a new show starts again at Row0; with mode 1, the same 205 px
   * scroll on the newly shown list survives cleanup and leaves Row5 at -5.
   */
  @Test
  public void retainScrollPositionModeOneRestoresTheScrollWhenShownAgain() {
    LuaWidget segment = segment(40);
    RecyclerView list = shown(segment);
    list.scrollBy(0, 205);
    segment.cleanup();
    assertEquals("Row0", texts(shown(segment)).get(0));
    segment.setTable("retainScrollPositionMode", 1.0);
    ((RecyclerView) segment.getWidget()).scrollBy(0, 205);
    segment.cleanup();
    assertEquals(-5, row(shown(segment), "Row5").getTop());
  }

  /**
   * isVisible false hides the list as GONE, not INVISIBLE, and enable maps to the view's enabled
   * state; both come back when set to true.
   */
  @Test
  public void visibilityAndEnablingSetAtRunTimeReachTheList() {
    LuaWidget segment = segment(3);
    RecyclerView list = shown(segment);
    segment.setTable("isVisible", Boolean.FALSE);
    segment.setTable("enable", Boolean.FALSE);
    assertEquals(View.GONE, list.getVisibility());
    assertEquals(false, list.isEnabled());
    segment.setTable("isVisible", Boolean.TRUE);
    segment.setTable("enable", Boolean.TRUE);
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(true, list.isEnabled());
  }

  /**
   * Three sections of a header and twelve rows each put Section1's header at adapter position 13,
   * so scrolling position 16, its third row, to the top must pin Section1. A pinned header is
   * drawn after the rows, so the last drawn text names it; after 200 px it is still Section0. With
   * docking off, nothing extra is drawn.
   */
  @Test
  public void dockSectionHeadersPinsTheHeaderOfTheTopSection() {
    LuaTable data = new LuaTable();
    for (int s = 0; s < 3; s++) {
      data.add(list("Section" + s, rows("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l")));
    }
    LuaWidget segment = create(config(0, data));
    RecyclerView list = shown(segment);
    segment.setTable("dockSectionHeaders", Boolean.TRUE);
    list.scrollBy(0, 200);
    layout(list);
    List<String> drawn = textsDrawn(list);
    assertEquals("Section0", drawn.get(drawn.size() - 1));
    ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(16, 0);
    layout(list);
    drawn = textsDrawn(list);
    assertEquals("Section1", drawn.get(drawn.size() - 1));
    segment.setTable("dockSectionHeaders", Boolean.FALSE);
    layout(list);
    assertEquals(texts(list), textsDrawn(list));
  }

  /** The texts the list draws, in order: a pinned header is drawn last, over the rows. */
  private static List<String> textsDrawn(RecyclerView list) {
    // Only this drawText overload is recorded; text drawn through other Canvas methods is not
    // collected.
    final List<String> drawn = new ArrayList<String>();
    // draw renders the list and then its children onto the recording canvas in drawing order,
    // which lets a pinned header drawn over the rows come last.
    list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        // Keeps just the slice of the text that was drawn.
        drawn.add(text.subSequence(start, end).toString());
      }
    });
    return drawn;
  }
}
