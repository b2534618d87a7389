/*
 * Version gate for preloaded packages: check throws unless comparePackageVersions(local,
 * preloaded) returns a negative value.
 */
package com.alibaba.game.assistant.afu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.Keep;

import com.norrirel.afu.core.version.AfuPackageChecker;
import com.norrirel.afu.core.version.VersionUtils;

/**
 * Kept through code shrinking, so the class and its name survive release builds.
 */
@Keep
public class AfuPackageCheckerImpl implements AfuPackageChecker {

    @Override
    public void check(Context context, PackageInfo local, PackageInfo preloaded) throws Exception {
        int ret = VersionUtils.comparePackageVersions(local, preloaded);
        if (ret >= 0) {
            throw new IllegalStateException("less version name");
        }
    }
}
