package app.segment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.gv;
import com.solvavo.api.util.ak;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The recycler list's adapter over a SegmentModel. An item's type is the key its template was
 * registered under, so a new holder shows a clone of the template of the first item of that type;
 * binding hands the item's data to the clone through fillRow. A row's background is its own skin,
 * or else the row or, on odd rows, the alternate row skin, with the focus and pressed skins as its
 * selected and pressed states; the last two are built once and kept until invalidated.
 */
public abstract class SegmentAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * State arrays for the StateListDrawable built in states().
   */
  private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
  private static final int[] STATE_SELECTED = {android.R.attr.state_selected};

  private final SegmentModel model;
  private final RecyclerSegmentWidget owner;
  /**
   * Holds every template clone made for a holder until releaseRows cleans them up.
   */
  private final ArrayList<gv> clones = new ArrayList<gv>();
  /**
   * Cached states for the plain and alternate row backgrounds. Each row draws its own copy made
   * through newDrawable.
   */
  private Drawable.ConstantState rowBackground;
  private Drawable.ConstantState alternateBackground;

  /**
   * A row view and what the item animators play on it. widget is the row's clone of its template,
   * or a list header's or footer's own widget; rowData is its {sectionIndex, rowIndex} table once
   * built. animState is 0 for an added row and 2 for one given new data, with the add, update
   * and remove tables as the animations.
   */
  public static class RowHolder extends RecyclerView.ViewHolder {
    public gv widget;
    public LuaTable rowData;
    public int animState;
    public LuaTable addAnimation;
    public LuaTable updateAnimation;
    public LuaTable removeAnimation;
    public BaseItemAnimator.AnimationListener animationListener;

    public RowHolder(View view) {
      super(view);
    }
  }

  public SegmentAdapterBase(SegmentModel model, RecyclerSegmentWidget owner) {
    this.model = model;
    this.owner = owner;
  }

  protected abstract void fillRow(RowHolder holder, Hashtable data, gv template);

  protected abstract void onRowTouched(int section, int row, boolean selected);

  protected abstract View createRowView(RowItem item);

  protected abstract View createHeaderView();

  protected abstract View createFooterView();

  protected abstract String resolveContentDescription(LuaTable accessibility, String text);

  @Override
  public int getItemCount() {
    return model.countItems();
  }

  @Override
  public int getItemViewType(int position) {
    return model.getItemType(position);
  }

  public RowHolder createHolder(ViewGroup parent, int viewType) {
    // viewType is the key of the first item of that type, so the holder is built from that item's
    // template and then serves every item of the type.
    RowItem item = model.getMappedItem(viewType);
    gv widget = item.widget;
    View view;
    if (item.isHeader || item.isFooter) {
      // A list header or footer shows its own widget, or the refresh view when it has none.
      if (widget != null) {
        // The header's or footer's own widget view is used as it is, not cloned, so only one
        // holder can show it.
        view = widget.getWidget();
      } else {
        view = item.isHeader ? createHeaderView() : createFooterView();
      }
    } else if (widget == null) {
      // A section title item has no template; bindHolder later treats the view made here as a
      // TextView.
      view = createRowView(item);
    } else {
      // Each holder gets its own clone of the template, which is recorded so releaseRows can clean
      // it up.
      widget = (gv) widget.f(owner);
      clones.add(widget);
      // A template with trailing swipe actions gets them on each clone.
      if (Boolean.TRUE.equals(item.hasTrailingSwipe)) {
        ak.e(widget, owner);
      }
      view = widget.getWidget();
    }
    RowHolder holder = new RowHolder(view);
    holder.widget = widget;
    // The tag lets the click listener find the holder from the view.
    view.setTag(holder);
    return holder;
  }

  public void bindHolder(RowHolder holder, int position) {
    RowItem item = model.getItem(position);
    // Set on every bind, headers and footers included, so the item always points at the view that
    // now shows it.
    item.itemView = holder.itemView;
    if (item.isHeader || item.isFooter) {
      return;
    }
    // An item without a template is a section title, and its data is the title string.
    if (item.widget == null) {
      String title = (String) item.data;
      ((TextView) holder.itemView).setText(title);
      holder.itemView.setContentDescription(resolveContentDescription(item.accessibility, title));
      // A title header shows the section header skin set after its view was made.
      Drawable background = background(item, -1);
      if (background != null) {
        holder.itemView.setBackgroundDrawable(background);
      }
      if (model.sectionHeaderSkin != null) {
        model.sectionHeaderSkin.d((TextView) holder.itemView);
      }
      return;
    }
    ((LuaTable) holder.widget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.accessibility);
    // The holder's clone serves every item of its type, so the accessibility config and the data
    // are set again on each bind.
    fillRow(holder, ((LuaTable) item.data).map, item.widget);
    int[] sectionRow = model.sectionRowForPosition(position);
    // The row is -1 when the position maps to no section row; that gives the section header
    // background and no click listener.
    int row = sectionRow != null ? sectionRow[1] : -1;
    Drawable background = background(item, row);
    if (background != null) {
      holder.itemView.setBackgroundDrawable(background);
    }
    // Set on every bind because a recycled view keeps the selected state of the row it showed
    // before.
    holder.itemView.setSelected(item.selected);
    boolean clickable = row != -1 && item.metaInfo != null && item.metaInfo.clickable;
    // The listener is set or cleared on every bind, since a recycled view may come from a
    // clickable row.
    holder.itemView.setOnClickListener(clickable ? rowClickListener : null);
    holder.itemView.setClickable(clickable);
  }

  /**
   * A section header (row -1) takes its own skin or the section header skin.
   */
  private Drawable background(RowItem item, int row) {
    eb skin = item.metaInfo != null ? item.metaInfo.skin : null;
    if (row == -1) {
      if (skin == null) {
        skin = model.sectionHeaderSkin;
      }
      return skin != null ? skin.oi() : null;
    }
    if (skin != null) {
      return states(skin);
    }
    // Odd rows within a section (1, 3, ...) take the alternate skin; the row count starts again in
    // each section.
    if (row % 2 != 0 && model.alternateRowSkin != null) {
      if (alternateBackground == null) {
        // Built once from the current skins; invalidateAlternateSkins or resetCache makes the next
        // call build it again.
        alternateBackground = states(model.alternateRowSkin).getConstantState();
      }
      // newDrawable gives each row its own drawable, so rows do not share pressed or selected
      // state.
      return alternateBackground.newDrawable();
    }
    if (rowBackground == null) {
      // With no row skin, the drawable holds only the pressed and selected states.
      rowBackground = states(model.rowSkin).getConstantState();
    }
    return rowBackground.newDrawable();
  }

  /**
   * Pressed shows the pressed skin, or the focus skin when there is none; selected shows the focus
   * skin.
   */
  private StateListDrawable states(eb skin) {
    StateListDrawable states = new StateListDrawable();
    eb pressed = model.pressedSkin != null ? model.pressedSkin : model.rowFocusSkin;
    if (pressed != null) {
      // A StateListDrawable shows the first state that matches, so pressed wins over selected when
      // both apply.
      states.addState(STATE_PRESSED, pressed.oi());
    }
    if (model.rowFocusSkin != null) {
      states.addState(STATE_SELECTED, model.rowFocusSkin.oi());
    }
    if (skin != null) {
      // Added last because WILD_CARD matches every state, so any state added after it would never
      // be shown.
      states.addState(StateSet.WILD_CARD, skin.oi());
    }
    return states;
  }

  /**
   * With selection behavior 1 the tapped row becomes the one selected row, through the widget's
   * own single selection; with behavior 2 a tap selects or deselects it. The row and the selection
   * are then reported through onRowTouched.
   */
  private final View.OnClickListener rowClickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      int position = ((RowHolder) view.getTag()).getAdapterPosition();
      int[] sectionRow = model.sectionRowForPosition(position);
      // Positions with no section row, such as headers and footers, ignore the tap.
      if (sectionRow == null) {
        return;
      }
      RowItem item = model.getItem(position);
      if (model.selectionBehavior == 1) {
        // Behavior 1 leaves item.selected unchanged; the single selection lives in the model's
        // selectedSection and selectedRow.
        model.selectedSection = sectionRow[0];
        model.selectedRow = sectionRow[1];
        owner.applySelectionHighlight();
      } else if (model.selectionBehavior == 2) {
        item.selected = !item.selected;
        notifyItemChanged(position);
      }
      // Reported under every selection behavior; under behavior 0, selected is the item's
      // unchanged flag.
      onRowTouched(sectionRow[0], sectionRow[1], item.selected);
    }
  };

  /**
   * Moves the row at from to to, as a drag does one step at a time.
   */
  public final void moveItem(int from, int to) {
    int[] source = model.sectionRowForPosition(from);
    int[] target = model.sectionRowForPosition(to);
    if (source == null || target == null) {
      return;
    }
    // A swap matches notifyItemMoved only when from and to are next to each other, as in a single
    // drag step.
    model.swapItems(source, target);
    notifyItemMoved(from, to);
  }

  public final void notifyRowUpdated(int section, int row, int count) {
    // Returns -1 when the section and row name no shown position; nothing is notified then.
    int position = model.flatIndex(section, row);
    if (position != -1) {
      notifyItemRangeChanged(position, count);
    }
  }

  public final void notifyRowsInserted(int section, int row, int count) {
    int position = model.flatIndex(section, row);
    if (position != -1) {
      notifyItemRangeInserted(position, count);
    }
  }

  public final void invalidateRowSkins() {
    // Clears only the plain row cache; the alternate cache stays until invalidateAlternateSkins.
    rowBackground = null;
  }

  public final void invalidateAlternateSkins() {
    alternateBackground = null;
  }

  public final void resetCache() {
    // Rows already shown keep their drawables until they are bound again.
    rowBackground = null;
    alternateBackground = null;
  }

  /**
   * Cleans up the template clones the rows were shown with.
   */
  public final void releaseRows() {
    // Headers' and footers' own widgets are never in clones, so they are not cleaned up here.
    for (gv clone : clones) {
      ((LuaWidget) clone).cleanup();
    }
    clones.clear();
  }
}
