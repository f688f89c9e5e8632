// Stand-in for the JavaScript runtime's box widget.
package com.solvavo.api.ui;

/**
 * A box: a widget whose children sit in its container.
 */
public class BoxWidget extends LuaWidget {
  public gv container;

  @Override
  c kind() {
    return c.BOX;
  }
}
