package app.segment;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.nj;
import com.solvavo.vm.LuaTable;

/**
 * Tells the runtime which row a widget event came from: the table is built from the tag of the
 * row's view.
 */
public abstract class RowBuilder implements nj {

    /**
     * Only reached for a view whose tag is a RowPosition, so implementations can read that tag
     * without checking it again.
     */
    protected abstract LuaTable buildRowTable(View parent, gv itemWidget);

    @Override
    public final LuaTable a(gv widget, boolean needsReadOnlyClone) {
        // This cast assumes every widget the runtime passes in is a LuaWidget.
        View view = ((LuaWidget) widget).getWidget();
        // A row that has no view yet, or whose view was never bound, has no position.
        if (view == null || !(view.getTag() instanceof RowPosition)) {
            return new LuaTable();
        }
        return buildRowTable(view, widget);
    }
}
