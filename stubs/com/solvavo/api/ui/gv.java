// Stand-in for the JavaScript runtime's container widget.
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.util.ak;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

import app.segment.SegLayoutWidget;

/**
 * A container widget: it holds its child widgets (aaB), gives a direct child by its id through
 * getTable, and its view holds its children's views. A template is a container that each row
 * copies, children and all.
 */
public class gv extends LuaWidget {
  public ArrayList<LuaWidget> aaB = new ArrayList<LuaWidget>();
  /** Whether the row copy has its own copy of the controller. */
  public boolean aaK;
  public nb aaM;
  private int templateKind;

  public gv(LuaTable props, LuaTable layout, LuaTable skin) {
    init(props, layout, skin);
  }

  /** Adds a child widget. */
  public void add(LuaWidget child) {
    aaB.add(child);
    child.ane = this;
    if (Vv != null) {
      ((ViewGroup) Vv).addView(child.getWidget());
    }
  }

  @Override
  public Object getTable(Object key) {
    Object value = super.getTable(key);
    if (value == LuaNil.nil) {
      for (LuaWidget child : aaB) {
        if (key != null && key.equals(child.getTable(ATTR_WIDGET_ID))) {
          return child;
        }
      }
    }
    return value;
  }

  @Override
  public void setTable(Object key, Object value) {
    super.setTable(key, value);
    if (amR == KONY_WIDGET_RESTORE && key instanceof String) {
      k((String) key, value);
    }
  }

  /** The child with that id, at any depth. */
  @Override
  public LuaWidget getChildWidget(String id) {
    for (LuaWidget child : aaB) {
      if (id.equals(child.getTable(ATTR_WIDGET_ID))) {
        return child;
      }
      LuaWidget found = child.getChildWidget(id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Override
  c kind() {
    return c.FLEX;
  }

  @Override
  View createView(Context context) {
    SegLayoutWidget layout = new SegLayoutWidget(context);
    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    layout.heightSpec = SegLayoutWidget.DimensionSpec.parse(super.getTable(ATTR_WIDGET_HEIGHT));
    for (LuaWidget child : aaB) {
      layout.addView(child.getWidget());
    }
    return layout;
  }

  @Override
  public void cleanup() {
    super.cleanup();
    for (LuaWidget child : aaB) {
      child.cleanup();
    }
  }

  /** The row copy of this template for the owner; with cloneController it gets its own controller. */
  public Object a(LuaWidget owner, boolean cloneController) {
    gv copy = (gv) f(owner);
    ak.b(copy, owner, cloneController);
    copy.aaK = cloneController;
    return copy;
  }

  /** A copy of this template for the owner, with copies of its children. */
  public Object f(LuaWidget owner) {
    return copy(owner);
  }

  @Override
  LuaWidget copy(LuaWidget parent) {
    gv copy = (gv) super.copy(parent);
    copy.aaB = new ArrayList<LuaWidget>();
    for (LuaWidget child : aaB) {
      copy.aaB.add(child.copy(copy));
    }
    return copy;
  }

  /** Marks the template as a row template (101) or a section template (100). */
  public void dB(int kind) {
    templateKind = kind;
  }

  /** Whether this is a row template. */
  public boolean qr() {
    return templateKind == 101;
  }

  /** Whether this is a section template. */
  public boolean qq() {
    return templateKind == 100;
  }
}
