// Stand-in for the JavaScript runtime's script error.
package com.solvavo.vm;

/**
 * An error raised to the script, with its message and error code.
 */
public class LuaError extends RuntimeException {
  public final int code;

  public LuaError(String message, int code) {
    super(message);
    this.code = code;
  }
}
