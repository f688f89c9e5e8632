// Stand-in for the JavaScript runtime's base of script-visible libraries.
package com.solvavo.libintf;

/**
 * A library the runtime loads under a namespace; the script calls its methods by name.
 */
public abstract class JSLibrary {
  public abstract Object[] execute(String name, Object[] args);
}
