// Stand-in for the JavaScript runtime's image view.
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;

/**
 * An image view that takes an image value.
 */
public class bx extends ImageView {
  public bx(Context context) {
    super(context);
  }

  /** Shows an image value: an asset name, or what eb.Z takes. */
  public void bg(Object source) {
    Drawable image = source instanceof String ? KonyMain.c((String) source) : eb.Z(source);
    setImageDrawable(image);
  }
}
