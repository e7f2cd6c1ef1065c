/*
 * Stand-in for the LogUtils library (not served by any registry). It hands every call on to
 * android.util.Log: a call with a String first takes it as the tag and joins the rest as the
 * message; a call with one object logs it under the configured tag prefix.
 */
package com.apkfuns.logutils;

import android.util.Log;

public class LogUtils {

    private static final LogConfig config = new LogConfig();

    public static LogConfig getLogConfig() {
        return config;
    }

    public static void v(String tag, Object... objects) { print(Log.VERBOSE, tag, objects); }

    public static void v(Object object) { print(Log.VERBOSE, config.tagPrefix, object); }

    public static void d(String tag, Object... objects) { print(Log.DEBUG, tag, objects); }

    public static void d(Object object) { print(Log.DEBUG, config.tagPrefix, object); }

    public static void i(String tag, Object... objects) { print(Log.INFO, tag, objects); }

    public static void i(Object object) { print(Log.INFO, config.tagPrefix, object); }

    public static void w(String tag, Object... objects) { print(Log.WARN, tag, objects); }

    public static void w(Object object) { print(Log.WARN, config.tagPrefix, object); }

    public static void e(String tag, Object... objects) { print(Log.ERROR, tag, objects); }

    public static void e(Object object) { print(Log.ERROR, config.tagPrefix, object); }

    public static void wtf(String tag, Object... objects) { print(Log.ASSERT, tag, objects); }

    public static void wtf(Object object) { print(Log.ASSERT, config.tagPrefix, object); }

    public static void json(String json) { print(Log.DEBUG, config.tagPrefix, json); }

    private static void print(int priority, String tag, Object... objects) {
        if (!config.allowLog) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        for (Object o : objects) {
            if (msg.length() > 0) {
                msg.append(' ');
            }
            msg.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        Log.println(priority, tag, msg.toString());
    }
}
