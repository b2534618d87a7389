/*
 * Reads string meta-data entries from the app's manifest and can instantiate a class named by one,
 * returning null rather than throwing on any failure.
 */
package com.norrirel.afu.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrirel.afu.core.log.Logger;

public class AfuMetaData {
    public static final String BASELINE_KEY = "afu_baseline";
    public static final String STAT_REPORTER_KEY = "afu_stat_reporter";
    public static final String PACKAGE_CHECKER_KEY = "afu_package_checker";
    public static final String PRELOAD_COMPLETE_LISTENER_KEY = "afu_preload_complete_listener";

    /**
     * 从Host中获取MetaData数据
     */
    public static String getMetaData(Context context, String key) {
        String value = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                // Bundle.getString returns null for a missing key or for a non-string value, such
                // as an integer meta-data entry.
                value = metaData.getString(key);
            }
        } catch (Exception e) {
            // Any lookup failure is logged and yields null.
            Logger.warn(e);
        }
        return value;
    }

    public static <T> T newInstanceFromMetaData(Context context, String key) {
        try {
            String clsName = getMetaData(context, key);
            if (!TextUtils.isEmpty(clsName)) {
                // The class is loaded through the context's class loader and built with its no-arg
                // constructor. An empty name, a missing class or a failed construction all end in
                // null.
                Class<?> cls = context.getClassLoader().loadClass(clsName);
                // The cast is unchecked because of erasure, so a class of the wrong type fails
                // only at the caller's assignment.
                return (T) cls.newInstance();
            }
        } catch (Throwable t) {
            Logger.warn(t);
        }
        return null;
    }
}
