/*
 * Stand-in for the LogUtils library (not served by any registry): the parser hook that
 * LogConfig.addParserClass accepts.
 */
package com.apkfuns.logutils;

public interface Parser<T> {

    Class<T> parseClassType();

    String parseString(T t);
}
