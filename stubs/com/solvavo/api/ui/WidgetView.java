// Stand-in for the JavaScript runtime's marker of widget views.
package com.solvavo.api.ui;

/**
 * Marks the native view of a widget.
 */
public interface WidgetView {
}
