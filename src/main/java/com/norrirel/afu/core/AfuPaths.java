/*
 * Resolves the on-disk root of the upgrade store: for a data dir D, getBaseDir returns
 * D/storage/afu_base_dir, and AfuRuntime looks for packages in its versions subfolder.
 */
package com.norrirel.afu.core;

import android.content.Context;

import java.io.File;

public class AfuPaths {
    private static final String BASE_DIR_NAME = "afu_base_dir";

    public static final String VERSIONS_DIR = "versions";
    public static final String DEX_CACHE_DIR = "dex_cache";
    public static final String LIB_ARM_DIR = "lib/arm";
    public static final String UPGRADE_LIB_NAME = "upgrade.so";
    public static final String VERSION_LOCK_FILE = "version.lock";

    public static File getBaseDir(Context hostContext) {
        File dataDir = new File(hostContext.getApplicationInfo().dataDir, "storage");
        return new File(dataDir, BASE_DIR_NAME);
    }
}
