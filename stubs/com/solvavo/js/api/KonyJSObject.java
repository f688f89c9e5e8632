// Stand-in for the JavaScript runtime's script object.
package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * A table that has a counterpart object in the script engine.
 */
public class KonyJSObject extends LuaTable {
  /** The engine's handle of the script object. */
  public long nativeHandle;
  /** True once the script object of a cloned widget has been made. */
  public boolean jsCloneCreated;

  public KonyJSObject() {
  }

  public KonyJSObject(int arrayCapacity, int hashCapacity) {
    super(arrayCapacity, hashCapacity);
  }

  public boolean isJsObjectCloneCreated() {
    return jsCloneCreated;
  }

  /** The stand-in has no separate engine: the table is its own script object. */
  public Object getJSObject() {
    return this;
  }
}
