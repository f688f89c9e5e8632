// Stand-in for the JavaScript runtime's native library interface.
package com.solvavo.libintf;

/**
 * A native library whose methods the script calls by name.
 */
public interface Library {
  Object[] execute(String name, Object[] args);
}
