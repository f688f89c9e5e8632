// Stand-in for the JavaScript runtime's scrolling container view.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * A scroll view around one content view.
 */
public class ScrollContainer extends ScrollView {
  private final ContentView contentView;

  public ScrollContainer(Context context) {
    super(context);
    contentView = new ContentView(context);
    addView(contentView);
  }

  public ContentView getContentView() {
    return contentView;
  }

  /** The scrolled content, with a flag telling whether its drawing cache is valid. */
  public static class ContentView extends FrameLayout {
    public boolean cacheValid;

    public ContentView(Context context) {
      super(context);
    }
  }
}
