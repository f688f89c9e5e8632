// Stand-in for the JavaScript runtime's activity.
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.ne;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The activity the widgets run in. Its message handler delivers script callbacks.
 */
public class KonyMain extends Activity {
  /** The platform's API level. */
  public static int cZ = Build.VERSION.SDK_INT;
  /** Whether verbose logging is on. */
  public static boolean db;
  /** Whether native views get the widget id for test automation. */
  public static boolean dk;

  private static KonyMain current;
  private static Handler handler;
  private static Object pendingTap;
  private static final Templates TEMPLATES = new Templates();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    current = this;
  }

  @Override
  protected void onDestroy() {
    if (current == this) {
      current = null;
    }
    super.onDestroy();
  }

  public static KonyMain getActContext() {
    return current;
  }

  public static KonyMain getActivityContext() {
    return current;
  }

  public static Context getAppContext() {
    return current != null ? current.getApplicationContext() : null;
  }

  /**
   * A message with what 1 calls the Function in obj with the Bundle's key0, key1, ... as its
   * arguments. While a message marked DropMultipleTaps waits, further ones are dropped.
   */
  public static synchronized Handler X() {
    if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
      pendingTap = null;
      handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
          if (isTap(msg)) {
            if (tapPending()) {
              return false;
            }
            pendingTap = msg.obj;
          }
          return super.sendMessageAtTime(msg, uptimeMillis);
        }

        @Override
        public void handleMessage(Message msg) {
          if (isTap(msg)) {
            pendingTap = null;
          }
          if (msg.what != 1 || !(msg.obj instanceof Function)) {
            return;
          }
          Bundle data = msg.getData();
          ArrayList<Object> args = new ArrayList<Object>();
          for (int i = 0; data.containsKey("key" + i); i++) {
            args.add(data.getSerializable("key" + i));
          }
          try {
            ((Function) msg.obj).execute(args.toArray());
          } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().c(2, "Callback", Log.getStackTraceString(e));
          }
        }
      };
    }
    return handler;
  }

  private static boolean isTap(Message msg) {
    Bundle data = msg.peekData();
    return data != null && Boolean.TRUE.equals(data.getSerializable("DropMultipleTaps"));
  }

  /** True while a tap's callback waits to be delivered; the UI takes no touches meanwhile. */
  public static boolean tapPending() {
    Handler h = handler;
    return h != null && pendingTap != null && h.hasMessages(1, pendingTap);
  }

  /** Runs the task on the UI thread: at once when called there, else posted. */
  public static void a(ne task) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      task.run();
    } else {
      X().post(task);
    }
  }

  public static Templates au() {
    return TEMPLATES;
  }

  /** The drawable in the application's assets under that name, or null. */
  public static Drawable c(String assetName) {
    if (current == null || assetName == null) {
      return null;
    }
    try (InputStream in = current.getAssets().open(assetName)) {
      return Drawable.createFromStream(in, assetName);
    } catch (IOException e) {
      return null;
    }
  }

  /** Screen width in pixels. */
  public int al() {
    return getResources().getDisplayMetrics().widthPixels;
  }

  /** Hides the soft keyboard. */
  public void an() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
  }

  public int getScreenHeight() {
    return getResources().getDisplayMetrics().heightPixels;
  }

  /** Height of the activity's content area, or the screen height before it is laid out. */
  public int getContentHeight() {
    View content = findViewById(android.R.id.content);
    int height = content != null ? content.getHeight() : 0;
    return height > 0 ? height : getScreenHeight();
  }

  /**
   * Keeps templates registered with the widget that uses them: a registered template has that
   * widget as its parent.
   */
  public static final class Templates {
    private Templates() {
    }

    /** Unregisters a template the owner no longer uses. */
    public void b(LuaWidget owner, gv template) {
      CommonUtil.b(owner, template);
    }

    /** Registers a template with the owner. */
    public void c(LuaWidget owner, gv template) {
      CommonUtil.c(owner, template);
    }
  }
}
