// Stand-in for the JavaScript runtime's page holder.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that holds one page of a pager.
 */
public class t extends FrameLayout {
  public t(Context context) {
    super(context);
  }
}
