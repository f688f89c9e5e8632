// Stand-in for the JavaScript runtime's callable function.
package com.solvavo.vm;

/**
 * A script function: called with its arguments, it returns its results.
 */
public abstract class Function {
  public abstract Object[] execute(Object[] args) throws Exception;
}
