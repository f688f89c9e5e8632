// Stand-in for the JavaScript runtime's text view.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view that names its kind.
 */
public class s extends TextView {
  public s(Context context) {
    super(context);
  }

  public String hO() {
    return getClass().getName();
  }
}
