/*
 * Exposes a backend Library to the JavaScript layer under the voltmx.ui.SegmentedUI2 namespace and
 * forwards each execute call to it.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryProvider;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class SegmentedUI2Library extends JSLibrary
{

    public SegmentedUI2Library()
    {
        // The library is static, so only the first construction fetches it from LibraryProvider;
        // later instances share it.
        if(library != null)
            return;
        library = LibraryProvider.getSegmentedUI2Library();
    }

    public final String getNameSpace()
    {
        return "voltmx.ui.SegmentedUI2";
    }

    public final Object[] execute(String name, Object args[])
    {
        // The name is interned so the backend always receives the canonical String instance for
        // its contents.
        String internedName = name.intern();
        return library.execute(internedName, args);
    }

    private static Library library = null;

}
