package com.solvavo.api;

import app.segment.SegmentLibrary;
import com.solvavo.libintf.Library;

/**
 * Hands SegmentedUI2Library the library's own delegate.
 */
public final class LibraryProvider
{
  /**
   * Returns a new delegate on each call; widget handles still come from one static counter shared
   * by all delegates.
   */
  public static Library getSegmentedUI2Library() {
    return new SegmentLibrary();
  }
}
