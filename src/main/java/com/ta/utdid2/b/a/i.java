package com.ta.utdid2.b.a;

/**
 * String helpers.
 */
public class i {

    /** True when the string is null or empty. */
    public static boolean a(String str) {
        return str == null || str.length() == 0;
    }
}
