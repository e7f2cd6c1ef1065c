/*
 * Static logging facade that forwards each call to LogUtils under the same level name, plus a
 * configuration step. The class cannot be instantiated, so all use goes through its static
 * methods.
 */
package com.xt.xtbaselib.utils;

import com.apkfuns.logutils.LogUtils;

/**
 * 全局Log类。
 */
public class L {

    private L() {
        // Throwing here means even a reflective call to the private constructor fails.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 简单参数配置
     */
    public static void config() {
        // Turns logging on, sets the tag prefix, borders and level 1, and registers
        // OkHttpResponseParse as a parser; calls made before this use the library's own settings.
        LogUtils.getLogConfig()
                .configAllowLog(true)//log总开关
                .configTagPrefix("LogUtils")//默认全局tag
                .configShowBorders(true)
                .configLevel(1)
                .addParserClass(OkHttpResponseParse.class);//可以添加多个
    }

    /** 不自定义 TAG，则用lib内部默认的 TAG： LogUtils **/
    public static void v(String tag, Object... objects) {
        // The tag and the varargs array pass through unchanged to the matching LogUtils method.
        LogUtils.v(tag, objects);
    }

    public static void v(Object object) {
        LogUtils.v(object);
    }

    public static void d(String tag, Object... objects) {
        LogUtils.d(tag, objects);
    }

    public static void d(Object object) {
        LogUtils.d(object);
    }

    public static void i(String tag, Object... objects) {
        LogUtils.i(tag, objects);
    }

    public static void i(Object object) {
        LogUtils.i(object);
    }

    public static void w(String tag, Object... objects) {
        LogUtils.w(tag, objects);
    }

    public static void w(Object object) {
        LogUtils.w(object);
    }

    public static void e(String tag, Object... objects) {
        LogUtils.e(tag, objects);
    }

    public static void e(Object object) {
        LogUtils.e(object);
    }

    public static void wtf(String tag, Object... objects) {
        LogUtils.wtf(tag, objects);
    }

    public static void wtf(Object object) {
        LogUtils.wtf(object);
    }

    public static void json(String jsonFormat) {
        // Passes the JSON string through to LogUtils, which does the formatting.
        LogUtils.json(jsonFormat);
    }

}
