/*
 * Gives every caller the framework's single preferences file, opened with MODE_MULTI_PROCESS so
 * that writes from other processes are read again.
 */
package com.norrirel.afu.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String NAME = "afu_preferences";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }
}
