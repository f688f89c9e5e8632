// Stand-in for the JavaScript runtime's marker of segment views.
package com.solvavo.api.ui;

/**
 * Marks a view that shows a segment.
 */
public interface q {
}
