package app.segment;

import android.view.View;

import com.solvavo.api.ui.eb;

/**
 * Holds a cell's view, its eb and its selection flag together.
 */
final class CellHolder
{
  public eb widget;
  public boolean selected;
  public View view;
}
