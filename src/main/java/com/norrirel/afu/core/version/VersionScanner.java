/*
 * Lists the usable upgrade versions under one directory and returns them with the highest
 * localVersion first.
 */
package com.norrirel.afu.core.version;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionScanner {

    /**
     * Scan version info sort descendly by localVersion
     *
     * @param directory parent directory
     * @return version info list, empty if nothing usable is found
     */
    public static List<VersionInfo> scanVersions(final File directory) {
        List<VersionInfo> result = new ArrayList<>();
        if (directory.exists()) {
            File[] infos = directory.listFiles();
            if (infos != null) {
                for (File childFile : infos) {
                    // A child counts only if it is a directory with an all-digit name that holds
                    // upgrade.so and has no version.lock. For example, .../12 containing
                    // upgrade.so becomes version 12.
                    if (childFile.isDirectory()) {
                        String fileName = childFile.getName();
                        if (TextUtils.isDigitsOnly(fileName)) {
                            File apk = new File(childFile, "upgrade.so");
                            File versionLock = new File(childFile, "version.lock");
                            if (apk.exists() && !versionLock.exists()) {
                                // A digit-only name too large for an int makes parseInt throw
                                // NumberFormatException, which reaches the caller.
                                int version = Integer.parseInt(fileName);
                                result.add(new VersionInfo(version, childFile));
                            }
                        }
                    }
                }
            }
        }
        if (result.size() > 1) {
            // VersionInfo.compareTo orders descending, so the first element is the highest local
            // version. A missing directory yields an empty list.
            Collections.sort(result);
        }
        return result;
    }
}
