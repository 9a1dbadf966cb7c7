/*
 * Stand-in for the maker's common library logging helper (ru.ksi.android.common.util.LogUtil):
 * only the calls the app makes, written to slf4j with the tag as the logger name.
 */
package ru.ksi.android.common.util;

import org.slf4j.LoggerFactory;

public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        LoggerFactory.getLogger(tag).debug(msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        LoggerFactory.getLogger(tag).debug(msg, t);
    }

    public static void i(String tag, String msg) {
        LoggerFactory.getLogger(tag).info(msg);
    }
}
