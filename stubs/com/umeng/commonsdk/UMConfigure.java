/*
 * Stand-in for the Umeng analytics SDK's configuration (com.umeng.commonsdk.UMConfigure): keeps the
 * init status and logs the configuration; no analytics server is reached.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static volatile boolean initStatus;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d(TAG, "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
        initStatus = true;
    }

    public static boolean getInitStatus() {
        return initStatus;
    }

    public static void setEncryptEnabled(boolean enabled) {
        Log.d(TAG, "setEncryptEnabled " + enabled);
    }
}
