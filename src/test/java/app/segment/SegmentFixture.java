package app.segment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.SegmentedUI2Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.Robolectric;

/**
 * Does the runtime's part for the tests: the activity, a row template with one label, tables,
 * calls through SegmentedUI2Library, and what the shown rows display.
 */
final class SegmentFixture {
  private SegmentFixture() {
  }

  static KonyMain start() {
    // setup() takes the activity through create, start and resume, so widgets are made against a
    // resumed activity.
    return Robolectric.buildActivity(KonyMain.class).setup().get();
  }

  /** A template "row" holding one label "title". */
  static TemplateWidget template() {
    TemplateWidget row = new TemplateWidget(table("id", "row"), null, null);
    row.add(new LabelWidget(table("id", "title"), null, null));
    return row;
  }

  /** A table with the given keys and values. */
  static LuaTable table(Object... keysAndValues) {
    LuaTable t = new LuaTable();
    // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException on the last
    // key.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      t.setTable(keysAndValues[i], keysAndValues[i + 1]);
    }
    return t;
  }

  /** A table with the given array entries. */
  static LuaTable list(Object... values) {
    LuaTable t = new LuaTable();
    for (Object v : values) {
      t.add(v);
    }
    return t;
  }

  /** Rows whose label shows each text. */
  static LuaTable rows(String... texts) {
    LuaTable t = new LuaTable();
    for (String text : texts) {
      // Each row holds its text under "name", and config binds "name" to the label "title" through
      // widgetDataMap.
      t.add(table("name", text));
    }
    return t;
  }

  /** The config of a segment of that view type with the template, the data map and data. */
  static LuaTable config(double viewType, LuaTable data) {
    // viewType is passed as a double, the way every number here reaches the library.
    LuaTable config = table("id", "segment", "rowTemplate", template(), "widgetDataMap", table("title", "name"),
        "viewType", viewType);
    // Without data the config has no "data" key at all, rather than an empty table.
    if (data != null) {
      config.setTable("data", data);
    }
    return config;
  }

  static Object[] call(String method, Object... args) {
    return new SegmentedUI2Library().execute(method, args);
  }

  static LuaWidget create(LuaTable config) {
    // The library returns its results as an array, and the new widget is the first entry.
    return (LuaWidget) call("SegmentedUI2", config)[0];
  }

  /** Puts the widget's view on the activity and lays it out. */
  static View show(KonyMain activity, LuaWidget widget) {
    View view = widget.getWidget();
    // The size is fixed at 480 by 800 and matched in layout, so the same rows are on screen on
    // every run.
    activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
    layout(view);
    return view;
  }

  static void layout(View view) {
    // Posted work runs before measuring and again after layout, so adapter updates and posted
    // clicks settle before the views are read.
    shadowOf(Looper.getMainLooper()).idle();
    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 480, 800);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the shown views under the view, in layout order. */
  static List<String> texts(View view) {
    List<String> texts = new ArrayList<String>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // GONE and INVISIBLE subtrees both count as not shown, so rows hidden by a search stay out of
    // the texts.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Every TextView, including subclasses such as Button and EditText, counts as one text, and
    // its children are not walked.
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts);
      }
    }
  }

  /**
   * A value as the script reads it: a table becomes a list of its array entries followed by its
   * keys, in order, each before its value; nil becomes null.
   */
  static Object lua(Object value) {
    if (value == LuaNil.nil) {
      return null;
    }
    if (!(value instanceof LuaTable)) {
      return value;
    }
    LuaTable table = (LuaTable) value;
    List<Object> entries = new ArrayList<Object>();
    for (Object v : table.list) {
      entries.add(lua(v));
    }
    // Keys are sorted so the result does not depend on map order. This needs mutually comparable
    // keys, such as all strings, or TreeSet throws ClassCastException. For example, {name =
    // "Beta"} becomes ["name", "Beta"].
    for (Object key : new TreeSet<Object>(table.map.keySet())) {
      entries.add(key);
      entries.add(lua(table.map.get(key)));
    }
    return entries;
  }
}
