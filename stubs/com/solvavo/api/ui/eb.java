// Stand-in for the JavaScript runtime's widget skin.
package com.solvavo.api.ui;

/**
 * A widget's skin.
 */
public class eb {
}
