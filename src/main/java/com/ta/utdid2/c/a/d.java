package com.ta.utdid2.c.a;

import java.io.File;

/**
 * A directory on external storage that holds file-backed preference stores.
 */
public class d {

    private final File dir;

    public d(String absPath) {
        dir = new File(absPath);
    }

    /** The store named name in this directory, read from its file. */
    public b a(String name, int mode) {
        return new b(new File(dir, name + ".prefs"));
    }
}
