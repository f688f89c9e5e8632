// Stand-in for the JavaScript runtime's template touch handler.
package com.solvavo.api.ui;

import app.segment.TemplateWidget;

/**
 * Resets the touch registration of a template.
 */
public interface nb {
  void f(TemplateWidget template);
}
