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
    LuaTable rowConfig;
    gv rowTemplate;

    public RowBase(ListWidgetBase owner, gv widget, LuaTable base, LuaTable widgetTable) {
        this.widget = widget;
        this.properties = base;
        this.rowConfig = widgetTable;
        this.rowTemplate = widget;
    }
}
