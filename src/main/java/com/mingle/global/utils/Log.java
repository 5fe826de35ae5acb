package com.mingle.global.utils;

import timber.log.Timber;

/**
 * App-wide logger: hands messages at or above the set level on to Timber.
 */
public final class Log {
    private static final Log INSTANCE = new Log();

    // An android.util.Log priority; messages below it are dropped.
    private volatile int logLevel = android.util.Log.VERBOSE;

    private Log() {
    }

    public static Log getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public static void debug(String tag, String message) {
        print(android.util.Log.DEBUG, tag, message, null);
    }

    public static void debugThrowable(Throwable throwable) {
        print(android.util.Log.DEBUG, null, null, throwable);
    }

    public static void info(String tag, String message) {
        print(android.util.Log.INFO, tag, message, null);
    }

    public static void error(String message) {
        print(android.util.Log.ERROR, null, message, null);
    }

    public static void error(String tag, String message) {
        print(android.util.Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        print(android.util.Log.ERROR, tag, message, throwable);
    }

    public static void errorThrowable(Throwable throwable) {
        print(android.util.Log.ERROR, null, null, throwable);
    }

    /**
     * Exceptions worth reporting are handed on whatever the log level, so a crash-reporting tree
     * still gets them when ordinary logging is turned down.
     */
    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }

    private static void print(int priority, String tag, String message, Throwable throwable) {
        if (priority < INSTANCE.logLevel) {
            return;
        }
        if (tag != null) {
            Timber.tag(tag);
        }
        Timber.log(priority, throwable, message);
    }
}
