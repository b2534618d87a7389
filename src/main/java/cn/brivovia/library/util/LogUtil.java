package cn.brivovia.library.util;

import android.util.Log;

/**
 * The library's own log tag, and whether warnings under a tag are written.
 */
public class LogUtil {

    public static final String TAG = "NGLog";

    public static boolean isLoggable(String tag) {
        return Log.isLoggable(tag, Log.WARN);
    }
}
