// Stand-in for the JavaScript runtime's calendar widget.
package com.solvavo.api.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

/**
 * A calendar widget.
 */
public class gd extends LuaWidget {
  /** A date table [day, month, year] as {day, month - 1, year}, or null when it is not one. */
  public int[] J(LuaTable date) {
    if (date.size() != 3) {
      return null;
    }
    int[] result = new int[3];
    for (int i = 0; i < 3; i++) {
      Object n = CommonUtil.i(date.list.get(i), 1);
      if (n == null) {
        return null;
      }
      result[i] = ((Double) n).intValue();
    }
    result[1]--;
    return result;
  }

  @Override
  public String getType() {
    return "Calendar";
  }
}
