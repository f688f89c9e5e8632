package app.segment;

import android.view.View;

import com.solvavo.api.ui.gv;
import com.solvavo.vm.LuaTable;

/**
 * One item of the recycler list: a row, a section header, or a list header or footer.
 */
public class RowItem {
  /**
   * The view type: the index registerItemKey gave the item's template, title or refresh view, so
   * items that share one also share their row views.
   */
  public int type;
  /**
   * The template of a row or section header, or the own widget of a list header or footer.
   */
  public gv widget;
  /**
   * The row's or section header's data table, or a section's title string.
   */
  public Object data;
  /**
   * Set on the holder's widget on every bind, before the row's data is filled in.
   */
  public LuaTable accessibility;
  /**
   * Null when the row has no metainfo; such a row is never clickable and takes the list's row
   * skins.
   */
  public RowMetaInfo metaInfo;
  /**
   * Set on section headers.
   */
  public boolean isSectionHeader;
  /**
   * Header and footer items are not bound with data; they keep the view they were made with.
   */
  public boolean isHeader;
  public boolean isFooter;
  /**
   * The leading and trailing swipe flags of the row's template.
   */
  public Boolean hasLeadingSwipe;
  /**
   * These are Boolean objects and may be null; only TRUE gives the row's clones their trailing
   * swipe actions.
   */
  public Boolean hasTrailingSwipe;
  /**
   * Shown as the view's selected state, and flipped by a tap under selection behavior 2.
   */
  public boolean selected;
  /**
   * The view the item is bound to; its tag is the item's holder.
   */
  public View itemView;
  /**
   * 0 when the row was added, 1 removed, 2 given new data; the animation tables hold the
   * animation for each change.
   */
  public int changeType;
  public LuaTable addAnimation;
  public LuaTable updateAnimation;
  public LuaTable removeAnimation;
}
