package com.norrirel.afu.core.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.norrirel.afu.core.log.Logger;

/**
 * AFU PackageInfo Checker used to compare two packages
 * to verify an upgrade package.
 */
public interface AfuPackageChecker {

    /**
     * Check whether a packageInfo avaliable or not
     *
     * @param context     context
     * @param builtinPackageInfo the {@link PackageInfo} of built-in apk
     * @param targetPackageInfo the {@link PackageInfo} of upgrade apk
     * @throws Exception
     */
    void check(Context context, PackageInfo builtinPackageInfo, PackageInfo targetPackageInfo) throws Exception;

    /**
     * Default AFU PackageInfo Checker implementation
     */
    class DefaultPackageChecker implements AfuPackageChecker {

        /**
         * Verify that target packageInfo avaliable
         * @param context context
         * @param mainPackageInfo the {@link PackageInfo} of built-in apk
         * @param afuPackageInfo the {@link PackageInfo} of upgrade apk
         * @throws Exception
         */
        @Override
        public void check(Context context, PackageInfo mainPackageInfo, PackageInfo afuPackageInfo) throws Exception {
            // The upgrade must have a strictly higher versionName than the built-in apk, so equal
            // versions are rejected too, e.g. "1.2.3" against "1.2.3" gives 0 and throws.
            int packageVersionCompare = VersionUtils.comparePackageVersions(mainPackageInfo, afuPackageInfo);
            if (packageVersionCompare >= 0) {
                throw new IllegalStateException("less version name");
            }
            // The signature sets must match exactly. Null or empty signatures on either package
            // fail.
            if (!VersionUtils.hasSameSignatures(mainPackageInfo, afuPackageInfo)) {
                throw new SecurityException("different signature");
            }
            // Both packages must declare the same non-empty afu_baseline meta-data. getBaseline
            // throws IllegalStateException when either lacks it, so that reaches the caller as
            // well.
            String afuPackageBaseline = VersionUtils.getBaseline(afuPackageInfo);
            String mainPackageBaseline = VersionUtils.getBaseline(mainPackageInfo);
            Logger.log("DefaultAfuPackageChecker upgradeBaseline=" + afuPackageBaseline + " currentBaseline=" + mainPackageBaseline);
            if (!TextUtils.equals(mainPackageBaseline, afuPackageBaseline)) {
                throw new IllegalStateException("different baseline");
            }
        }
    }
}
