// Stand-in for the JavaScript runtime's template touch handler.
package com.solvavo.api.ui;

/**
 * The handler a template keeps (gv.aaM) to reset its touch registration.
 */
public interface nb {
}
