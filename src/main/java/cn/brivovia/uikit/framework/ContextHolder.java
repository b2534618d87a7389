package cn.brivovia.uikit.framework;

import android.content.Context;

/**
 * Holds the application context for the ui kit.
 */
public class ContextHolder {
    private static Context context;

    static void set(Context applicationContext) {
        context = applicationContext;
    }

    public static Context get() {
        return context;
    }
}
