/*
 * Stand-in for the LogUtils library (not served by any registry): the settings that L.config chains.
 */
package com.apkfuns.logutils;

public class LogConfig {

    boolean allowLog = true;
    String tagPrefix = "LogUtils";

    public LogConfig configAllowLog(boolean allowLog) {
        this.allowLog = allowLog;
        return this;
    }

    public LogConfig configTagPrefix(String tagPrefix) {
        this.tagPrefix = tagPrefix;
        return this;
    }

    public LogConfig configShowBorders(boolean showBorders) {
        return this;
    }

    public LogConfig configLevel(int level) {
        return this;
    }

    @SafeVarargs
    public final LogConfig addParserClass(Class<? extends Parser>... classes) {
        return this;
    }
}
