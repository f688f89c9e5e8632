package app.segment;

import android.view.View;

import com.solvavo.api.ui.eb;

/**
 * Holds a row's skin, whether the row takes clicks, and its selection image.
 */
final class CellHolder
{
  public eb skin;
  public boolean clickable;
  public View selectionImage;
}
