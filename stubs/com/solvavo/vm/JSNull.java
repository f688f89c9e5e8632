// Stand-in for the JavaScript runtime's null value.
package com.solvavo.vm;

/**
 * The one JavaScript null, distinct from LuaNil.nil (an absent value).
 */
public final class JSNull {
  public static final JSNull jsNull = new JSNull();

  private JSNull() {
  }

  @Override
  public String toString() {
    return "null";
  }
}
