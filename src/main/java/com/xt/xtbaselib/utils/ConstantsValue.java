/*
 * Holds app-wide constants: a debug flag, an image directory under external storage, and string
 * keys.
 */
package com.xt.xtbaselib.utils;

import android.os.Environment;

/**
 * 常量类。
 */
public class ConstantsValue {
    private static final String APP_LOG_PATH_DIR = "/.gf/log/";
    private static final String IMAGE_APP_PATH_DIR = "/.gf/app_img/";
    private static final String IMAGE_PATH_DIR = "/.gf/img/";

    /**
     * 是否调试。
     */
    public static final boolean DEBUG = false;
    /**
     * Computed once when the class loads, by appending the relative directory to the external
     * storage root.
     */
    public static final String IMAGE_APP_PATH = Environment.getExternalStorageDirectory() + IMAGE_APP_PATH_DIR;

    public static final String COMMON_ACTION = "gf";

    public static final String INTENT_TITLE = "title";
    public static final String INTENT_URL = "url";

}
