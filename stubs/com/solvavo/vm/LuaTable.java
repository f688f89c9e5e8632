// Stand-in for the JavaScript runtime's table type (the host's own class is not available here).
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Lua-style table: an array part (Lua index n is list index n-1) and a hash part.
 */
public class LuaTable implements Serializable {
  public Vector list;
  public Hashtable map;

  public LuaTable() {
    this(0, 0);
  }

  public LuaTable(int arrayCapacity, int hashCapacity) {
    list = new Vector(Math.max(arrayCapacity, 1));
    map = new Hashtable(Math.max(hashCapacity, 1));
  }

  /** A missing key gives LuaNil.nil; a whole Double key n gives array element n. */
  public Object getTable(Object key) {
    if (key instanceof Double) {
      double d = ((Double) key).doubleValue();
      int i = (int) d;
      if (i == d && i >= 1 && i <= list.size()) {
        return list.get(i - 1);
      }
    }
    Object value = key == null ? null : map.get(key);
    return value == null ? LuaNil.nil : value;
  }

  /** null or LuaNil.nil removes the key; a whole Double key n within the array part sets element n. */
  public void setTable(Object key, Object value) {
    if (key == null) {
      return;
    }
    if (key instanceof Double) {
      double d = ((Double) key).doubleValue();
      int i = (int) d;
      if (i == d && i >= 1 && i <= list.size() + 1) {
        if (value == null || value == LuaNil.nil) {
          if (i <= list.size()) {
            list.remove(i - 1);
          }
        } else if (i == list.size() + 1) {
          list.add(value);
        } else {
          list.set(i - 1, value);
        }
        return;
      }
    }
    if (value == null || value == LuaNil.nil) {
      map.remove(key);
    } else {
      map.put(key, value);
    }
  }

  public int size() {
    return list.size();
  }

  public int hashSize() {
    return map.size();
  }

  public void add(Object value) {
    list.add(value);
  }

  @Override
  public String toString() {
    return "LuaTable" + list + map;
  }
}
