// Stand-in for the JavaScript runtime's form view.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of a form.
 */
public class FormView extends FrameLayout {
  public FormView(Context context) {
    super(context);
  }
}
