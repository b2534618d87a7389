package com.norrirel.afu.core.stat;

import android.content.Context;

import com.norrirel.afu.core.AfuMetaData;

/**
 * Creates the stat reporter that the manifest's meta-data afu_stat_reporter names.
 */
public class StatInitializer {
    private static AfuStatReporter sReporter;

    public static void initialize(Context context) {
        sReporter = AfuMetaData.newInstanceFromMetaData(context, AfuMetaData.STAT_REPORTER_KEY);
    }

    public static AfuStatReporter getReporter() {
        return sReporter;
    }
}
