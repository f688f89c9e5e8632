package app.segment;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: does the runtime's part (the activity, a row template with one label, the data
 * map) and creates a segment of three rows through SegmentedUI2Library, then prints what each
 * shown row displays. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentExample {
  @Test
  public void run() {
    KonyMain activity = SegmentFixture.start();
    // viewType 0 gives the recycler list, as in SegmentDataTest.
    LuaWidget segment = SegmentFixture.create(SegmentFixture.config(0, SegmentFixture.rows("Alpha", "Beta", "Gamma")));
    View view = SegmentFixture.show(activity, segment);
    // One line a shown row, in order.
    for (String text : SegmentFixture.texts(view)) {
      System.out.println("row: " + text);
    }
  }
}
