/*
 * Stand-in for the IM kit (not served by any registry): the kit's own preferences, one store for
 * both reading and writing.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class IMPrefsTools {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("yw_prefs", Context.MODE_PRIVATE);
    }

    public static String getStringPrefs(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setStringPrefs(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
