// Stand-in for the JavaScript runtime's text box widget.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * A text box; d is its view.
 */
public class en extends LuaWidget {
  public static class d extends EditText {
    public d(Context context) {
      super(context);
    }
  }
}
