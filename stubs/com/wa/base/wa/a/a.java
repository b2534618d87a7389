/*
 * Stand-in for the WA statistics SDK's initialiser: keeps the settings the app hands it. Nothing
 * is sent anywhere.
 */
package com.wa.base.wa.a;

import android.content.Context;
import android.util.Log;

import com.wa.base.wa.IWaConfig;

public class a {
    static IWaConfig sConfig;

    public static void a(Context context, IWaConfig config) {
        sConfig = config;
        Log.i("WaEntry", "init " + context.getPackageName() + " waId=" + config.getWaId()
                + " server=" + config.getServerUrl() + " upload=" + config.isUploadEnabled());
    }
}
