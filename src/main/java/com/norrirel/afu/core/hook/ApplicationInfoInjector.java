/*
 * An Injector that hands the process's ApplicationInfo to VersionInfo.patchApplicationInfo and
 * times that call. Revert copies eight fields back from the snapshot.
 */
package com.norrirel.afu.core.hook;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import com.norrirel.afu.core.version.VersionInfo;

/**
 * Points the live ApplicationInfo of the process at the upgrade's files. Revert takes the host
 * values from the copy made before anything was changed.
 */
public class ApplicationInfoInjector implements Injector {
    /**
     * Must be a separate object from applicationInfo, or revert would copy the patched values onto
     * themselves.
     */
    private final ApplicationInfo originApplicationInfo;
    private final ApplicationInfo applicationInfo;

    public ApplicationInfoInjector(ApplicationInfo originApplicationInfo, ApplicationInfo applicationInfo) {
        this.originApplicationInfo = originApplicationInfo;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        // Mutates the shared object in place. elapsedRealtime is monotonic, so wall-clock changes
        // do not affect the returned duration.
        versionInfo.patchApplicationInfo(applicationInfo);
        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        // Only these eight fields are restored; any other field the patch touched keeps its
        // patched value.
        applicationInfo.sourceDir = originApplicationInfo.sourceDir;
        applicationInfo.publicSourceDir = originApplicationInfo.publicSourceDir;
        applicationInfo.nativeLibraryDir = originApplicationInfo.nativeLibraryDir;
        applicationInfo.theme = originApplicationInfo.theme;
        applicationInfo.icon = originApplicationInfo.icon;
        applicationInfo.labelRes = originApplicationInfo.labelRes;
        applicationInfo.logo = originApplicationInfo.logo;
        applicationInfo.metaData = originApplicationInfo.metaData;
    }

    @Override
    public String name() {
        return "application_info";
    }
}
