/*
 * Checks, through SegmentedUI2Library and the shared fixture, three things: a created segment
 * shows one row per data item, the viewType number picks the widget class, and addAll with an
 * animation argument that is not a table throws a LuaError. Each test calls start() before
 * creating a widget, even viewTypeChoosesTheWidget, which never shows what it creates.
 */
package app.segment;

import static app.segment.SegmentFixture.call;
import static app.segment.SegmentFixture.config;
import static app.segment.SegmentFixture.create;
import static app.segment.SegmentFixture.rows;
import static app.segment.SegmentFixture.show;
import static app.segment.SegmentFixture.start;
import static app.segment.SegmentFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's start: a segment created through SegmentedUI2Library and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentLibraryTest {
  @Test
  public void createdSegmentShowsOneRowPerItemWithItsOwnText() {
    KonyMain activity = start();
    LuaWidget segment = create(config(0, rows("Alpha", "Beta", "Gamma")));
    assertTrue(segment instanceof RecyclerSegmentWidget);
    // texts collects only visible TextViews, depth first. Three labels in data order mean one
    // bound row per table entry, each showing its own "name" through the title-to-name
    // widgetDataMap.
    assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), texts(show(activity, segment)));
  }

  @Test
  public void viewTypeChoosesTheWidget() {
    start();
    assertTrue(create(config(1, null)) instanceof PageViewWidget);
    assertTrue(create(config(2, null)) instanceof CoverFlow);
    // 7 is neither 1 nor 2 and gives the same recycler widget as 0.
    assertTrue(create(config(7, null)) instanceof RecyclerSegmentWidget);
  }

  @Test
  public void addAllWithAnAnimationThatIsNotATableRaisesTheWidgetsLuaError() {
    KonyMain activity = start();
    LuaWidget segment = create(config(0, rows("Alpha")));
    show(activity, segment);
    try {
      // The fourth argument is the string "fade" where a table is expected. The call must throw,
      // so reaching fail() fails the test.
      call("addAll", segment, rows("Beta"), "fade");
      fail();
    } catch (LuaError e) {
      // The thrown LuaError carries 11001 in its code field.
      assertEquals(11001, e.code);
    }
  }
}
