/*
 * Lazily makes one Handler on the main looper, under a lock so that concurrent first calls share
 * it. Runnables are posted to it either at once or after the given delay in milliseconds.
 */
package cn.brivovia.library.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class ThreadUtil {

    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
