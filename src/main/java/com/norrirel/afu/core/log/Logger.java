package com.norrirel.afu.core.log;

import android.util.Log;

/**
 * The upgrade framework's log: a message, or a Throwable with its stack trace, under one tag.
 */
public class Logger {
    private static final String TAG = "afu";

    public static void info(Object msg) {
        Log.i(TAG, text(msg));
    }

    public static void warn(Object msg) {
        Log.w(TAG, text(msg));
    }

    public static void error(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void log(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void logError(Throwable t) {
        Log.e(TAG, text(t));
    }

    private static String text(Object msg) {
        return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
    }
}
