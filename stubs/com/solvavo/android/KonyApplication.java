// Stand-in for the JavaScript runtime's application object.
package com.solvavo.android;

import android.util.Log;

/**
 * Gives the runtime's logger.
 */
public final class KonyApplication {
  private static final Logger LOGGER = new Logger();

  private KonyApplication() {
  }

  public static Logger getKonyLoggerInstance() {
    return LOGGER;
  }

  /**
   * Logs through android.util.Log: level 0 is debug, level 1 information, higher levels errors.
   */
  public static final class Logger {
    public void c(int level, String tag, String msg) {
      Log.println(level == 0 ? Log.DEBUG : level == 1 ? Log.INFO : Log.ERROR, tag, String.valueOf(msg));
    }
  }
}
