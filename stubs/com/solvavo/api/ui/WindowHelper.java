// Stand-in for the JavaScript runtime's window access.
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Gives the running activity's window views.
 */
public final class WindowHelper {
  private static final WindowHelper INSTANCE = new WindowHelper();

  private WindowHelper() {
  }

  public static WindowHelper getInstance() {
    return INSTANCE;
  }

  public View getRootView() {
    return KonyMain.getActContext().getWindow().getDecorView();
  }
}
