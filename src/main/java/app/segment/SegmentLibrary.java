/*
 * Dispatches each SegmentedUI2Library call by its method name. Creation builds a new widget under
 * a fresh handle. Every other call unpacks its Lua arguments and forwards them to the widget
 * passed first. A ListWidgetBase goes through a narrower table of calls, and any other widget is
 * cast to a LuaTableWriter. Calls with no result return null, and a name that neither table knows
 * raises a LuaError with code 9999.
 */
package app.segment;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * The delegate of SegmentedUI2Library. The creation call, SegmentedUI2, takes {config} or
 * {config, layoutConfig, platformConfig} and returns the new widget; every other call has the
 * widget first and the method's own arguments after it. Method names arrive interned, and Lua
 * numbers as Doubles.
 */
public final class SegmentLibrary implements Library
{
  public static final String CREATE = "SegmentedUI2";
  /**
   * Static, so every instance shares the counter and handles keep rising across libraries; it is
   * incremented before use, so the first widget gets handle 1.
   */
  private static long lastHandle = 0;

  @Override
  public final Object[] execute(String name, Object[] args) {
    // Compared by reference, which works only because names arrive interned; an equal but separate
    // string would fall through to the widget calls and fail as unknown.
    if (name == CREATE) {
      long handle = ++lastHandle;
      // Three or more arguments select the form with layout and platform configs; any arguments
      // past the third are ignored.
      if (args.length >= 3) {
        return new Object[] {WidgetFactory.createWidgetWithTemplates((LuaTable)args[0], (LuaTable)args[1], (LuaTable)args[2], handle)};
      }
      return new Object[] {WidgetFactory.createWidget((LuaTable)args[0], handle)};
    }
    // Tested before the cast below because list widgets have their own call table; any other first
    // argument that is not a LuaTableWriter makes the cast throw.
    if (args[0] instanceof ListWidgetBase) {
      return list(name, (ListWidgetBase)args[0], args);
    }
    LuaTableWriter widget = (LuaTableWriter)args[0];
    if (name == "addAll") {
      widget.addAll((LuaTable)args[1], arg(args, 2));
    } else if (name == "addAt") {
      widget.addAt((LuaTable)args[1], index(args, 2));
    } else if (name == "addDataAt") {
      widget.addDataAt((LuaTable)args[1], index(args, 2), index(args, 3), arg(args, 4));
    } else if (name == "addSectionAt") {
      widget.addSectionAt((LuaTable)args[1], index(args, 2), arg(args, 3));
    } else if (name == "removeAll") {
      widget.removeAll(arg(args, 1));
    } else if (name == "removeAt") {
      // removeAt(rowIndex, sectionIndex, ...) or removeAt(absoluteIndex)
      if (arg(args, 2) instanceof Double) {
        widget.removeAt(index(args, 1), index(args, 2), arg(args, 3));
      } else {
        widget.removeAt(index(args, 1));
      }
    } else if (name == "removeRowsInRange") {
      // The whole argument array, widget included, is handed over, and the removed count comes
      // back boxed as a Double to match Lua numbers.
      return new Object[] {Double.valueOf(widget.removeRowsInRange(args))};
    } else if (name == "removeSectionAt") {
      widget.removeSectionAt(index(args, 1), arg(args, 2));
    } else if (name == "setData") {
      widget.setData((LuaTable)args[1], arg(args, 2));
    } else if (name == "setDataAt") {
      // setDataAt(data, rowIndex, sectionIndex, ...) or setDataAt(data, absoluteIndex)
      if (arg(args, 3) instanceof Double) {
        widget.setDataAt((LuaTable)args[1], index(args, 2), index(args, 3), arg(args, 4));
      } else {
        widget.setDataAt((LuaTable)args[1], index(args, 2));
      }
    } else if (name == "setSectionAt") {
      widget.setSectionAt((LuaTable)args[1], index(args, 2), arg(args, 3));
    } else if (name == "setAnimations") {
      widget.setAnimations(args);
    } else if (name == "animateRows") {
      widget.animateRows(args);
    } else if (name == "search") {
      return new Object[] {widget.search((LuaTable)args[1], (LuaTable)args[2])};
    } else if (name == "clearSearch") {
      widget.clearSearch();
    } else if (name == "getSearchResults") {
      return new Object[] {widget.getSearchResults()};
    } else if (name == "resetRowSwipe") {
      widget.resetRowSwipe(arg(args, 1), arg(args, 2));
    } else if (name == "getRowWidget") {
      return new Object[] {widget.getRowWidget(index(args, 1), index(args, 2))};
    } else if (name == "getFirstVisibleRow") {
      return new Object[] {widget.getFirstVisibleRow()};
    } else if (name == "getLastVisibleRow") {
      return new Object[] {widget.getLastVisibleRow()};
    } else {
      throw unknown(name);
    }
    // Each call that produces no value ends here.
    return null;
  }

  /** The same calls for the cover flow and the page view, which take rows by section and row only. */
  private static Object[] list(String name, ListWidgetBase widget, Object[] args) {
    // Names missing from this table, such as addAt, search, clearSearch, getSearchResults and
    // resetRowSwipe, end in the unknown-method error.
    if (name == "addAll") {
      widget.addAll((LuaTable)args[1], arg(args, 2));
    } else if (name == "addDataAt") {
      widget.addDataAt((LuaTable)args[1], index(args, 2), index(args, 3), arg(args, 4));
    } else if (name == "addSectionAt") {
      widget.addSectionAt((LuaTable)args[1], index(args, 2), arg(args, 3));
    } else if (name == "removeAll") {
      widget.removeAll(arg(args, 1));
    } else if (name == "removeAt" && arg(args, 2) instanceof Double) {
      widget.removeAt(index(args, 1), index(args, 2), arg(args, 3));
    } else if (name == "removeRowsInRange") {
      return new Object[] {Double.valueOf(widget.removeRowsInRange(args))};
    } else if (name == "removeSectionAt") {
      widget.removeSectionAt(index(args, 1), arg(args, 2));
    } else if (name == "setData") {
      // On a list widget, setData is forwarded to setRowData.
      widget.setRowData((LuaTable)args[1], arg(args, 2));
    } else if (name == "setDataAt" && arg(args, 3) instanceof Double) {
      widget.setDataAt((LuaTable)args[1], index(args, 2), index(args, 3), arg(args, 4));
    } else if (name == "setSectionAt") {
      widget.setSectionAt((LuaTable)args[1], index(args, 2), arg(args, 3));
    } else if (name == "setAnimations") {
      widget.setAnimations(args);
    } else if (name == "animateRows") {
      widget.animateRows(args);
    } else if (name == "getRowWidget") {
      // The two indices go in the reverse order of the call's arguments, unlike the LuaTableWriter
      // path, which passes them as given.
      return new Object[] {widget.getRowWidget(index(args, 2), index(args, 1))};
    } else if (name == "getFirstVisibleRow") {
      return new Object[] {widget.getFirstVisibleRow()};
    } else if (name == "getLastVisibleRow") {
      return new Object[] {widget.getLastVisibleRow()};
    } else {
      throw unknown(name);
    }
    return null;
  }

  private static LuaError unknown(String name) {
    // Code 9999 marks an unsupported method, and callers can match on it through the error's code.
    return new LuaError("SegmentedUI2 has no method " + name, 9999);
  }

  /** The argument at i, or null when the call has fewer. */
  private static Object arg(Object[] args, int i) {
    return i < args.length ? args[i] : null;
  }

  private static int index(Object[] args, int i) {
    // Truncates a Lua number toward zero, so 1.9 gives 1 and -0.5 gives 0. An argument that is
    // missing, null or not a Double throws instead of defaulting.
    return ((Double)args[i]).intValue();
  }
}
