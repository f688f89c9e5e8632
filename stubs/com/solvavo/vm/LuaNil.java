// Stand-in for the JavaScript runtime's nil value.
package com.solvavo.vm;

/**
 * The one nil value. It is typed Object so that it compares with every table and value.
 */
public final class LuaNil {
  public static final Object nil = new LuaNil();

  private LuaNil() {
  }

  @Override
  public String toString() {
    return "nil";
  }
}
