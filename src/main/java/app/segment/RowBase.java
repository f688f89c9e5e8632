package app.segment;

import com.solvavo.api.ui.gv;
import com.solvavo.vm.LuaTable;

/**
 * One row of a list widget: the template widget it is drawn with, its data table and its
 * accessibility config. rowTemplate is the template that the row's view is cloned from.
 */
public class RowBase {
    gv widget;
    LuaTable properties;
    LuaTable accessibilityConfig;
    gv rowTemplate;

    public RowBase(ListWidgetBase owner, gv widget, LuaTable properties, LuaTable accessibilityConfig) {
        this.widget = widget;
        this.properties = properties;
        this.accessibilityConfig = accessibilityConfig;
        // The row's template starts as its own widget; the owner passed in is not kept.
        this.rowTemplate = widget;
    }
}
