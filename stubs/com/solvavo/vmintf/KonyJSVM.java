// Stand-in for the JavaScript runtime's engine interface.
package com.solvavo.vmintf;

import com.solvavo.vm.LuaTable;

/**
 * Access to script objects from Java.
 */
public final class KonyJSVM {
  private KonyJSVM() {
  }

  /** Sets a property on a script object, as a script assignment would. */
  public static void setProperty(Object jsObject, String key, Object value) {
    ((LuaTable) jsObject).setTable(key, value);
  }
}
