// Stand-in for the JavaScript runtime's widget that wraps a container.
package com.solvavo.api.ui;

/**
 * A widget whose content is an inner container (Vu).
 */
public class ex extends LuaWidget {
  public gv Vu;
}
