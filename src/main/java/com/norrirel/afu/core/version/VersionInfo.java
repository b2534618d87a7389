/*
 * Describes one upgrade version stored in a numbered directory: the upgrade apk named upgrade.so,
 * its dex cache and its lib/arm native library folder. parsePackageInfo reads the apk's
 * PackageInfo once and points its paths at those files; findComponent, the patch methods and the
 * version getters return null or do nothing until that succeeds. loadDex builds the class loader
 * once. isVersionChanged compares this version's id with the one stored in preferences, so
 * setApplication must come first.
 */
package com.norrirel.afu.core.version;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.norrirel.afu.core.dex.DexLoader;
import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * VersionInfo contains the files information of specified version,
 * such as dex file,application info,so files and directory
 */
public class VersionInfo implements Comparable {

    public static final String VERSION_ID_KEY = "afu:version.id";

    /**
     * Local version
     */
    public final int localVersion;

    /**
     * Version directory
     */
    public final File versionDir;

    /**
     * Upgrade apk file
     */
    public final File apkFile;

    /**
     * Optimized dex cache directory
     */
    public final File dexCacheDir;

    /**
     * Decompressed lib/* directory
     */
    public final File soDir;

    /**
     * Upgrade apk PackageInfo
     */
    private PackageInfo packageInfo;

    /**
     * Upgrade class loader
     */
    private ClassLoader classLoader;

    /**
     * Whether the version id differs from the recorded one
     */
    private Boolean upgradeNeeded;

    /**
     * Create version info instance
     *
     * @param localVersion a number,this number should be comparable
     * @param versionDir   the version directory
     */
    public VersionInfo(int localVersion, File versionDir) {
        this.localVersion = localVersion;
        this.versionDir = versionDir;
        // All paths hang off versionDir. For versionDir .../files/7 the apk is
        // .../files/7/upgrade.so and native libraries are expected in .../files/7/lib/arm.
        this.apkFile = new File(versionDir, "upgrade.so");
        this.dexCacheDir = new File(versionDir, "dex_cache");
        this.soDir = new File(versionDir, "lib/arm");
    }

    /**
     * 检查升级包文件是否存在。
     */
    public void verifyApkFile() throws Exception {
        // Fails for a missing file and also when upgrade.so is a directory.
        if (!apkFile.exists() || !apkFile.isFile()) {
            throw new FileNotFoundException("cannot find file " + apkFile);
        }
    }

    /**
     * 加载升级包的dex文件, 创建其类加载器
     * @return load time in millis
     * @throws Throwable
     */
    public long loadDex(ClassLoader hostClassLoader, PackageInfo calleeInfo) throws Throwable {
        long startTime = SystemClock.elapsedRealtime();
        // The loader is created only once. Later calls ignore their arguments, reuse that loader
        // and report close to zero time.
        if (classLoader == null) {
            classLoader = DexLoader.createClassLoader(
                    hostClassLoader,
                    apkFile.getAbsolutePath(),
                    dexCacheDir.getAbsolutePath(),
                    soDir.getAbsolutePath(),
                    calleeInfo
            );
        }
        return SystemClock.elapsedRealtime() - startTime;
    }

    public long loadPackageInfo(Context context) throws Throwable {
        return parsePackageInfo(context, 0);
    }

    public long parsePackageInfo(Context context, int flags) throws Throwable {
        long startTime = SystemClock.elapsedRealtime();
        if (packageInfo == null) {
            // GET_SIGNATURES is always added so signatures can be compared later. If parsing
            // fails, packageInfo stays null and the next call tries again; after a success, later
            // flags are ignored.
            packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), flags | PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                throw new IllegalArgumentException("cannot get PackageInfo from " + apkFile);
            }
            // These paths must be set before the loops below, because patchApplicationInfo copies
            // from packageInfo.applicationInfo. They point resource and native-library lookups at
            // the upgrade files.
            packageInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
            packageInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
            packageInfo.applicationInfo.nativeLibraryDir = soDir.getAbsolutePath();
            // Each component holds its own applicationInfo reference, so each one is patched with
            // the same paths. When it is the same object as the package's, copyItemInfo skips the
            // self-copy.
            if (packageInfo.activities != null) {
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    patchApplicationInfo(activityInfo.applicationInfo);
                }
            }
            if (packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    patchApplicationInfo(serviceInfo.applicationInfo);
                }
            }
            if (packageInfo.receivers != null) {
                for (ActivityInfo receiverInfo : packageInfo.receivers) {
                    patchApplicationInfo(receiverInfo.applicationInfo);
                }
            }
            if (packageInfo.providers != null) {
                for (ProviderInfo providerInfo : packageInfo.providers) {
                    patchApplicationInfo(providerInfo.applicationInfo);
                }
            }
        }
        return SystemClock.elapsedRealtime() - startTime;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /**
     * 设置宿主的Application
     * @param application 宿主的上下文
     */
    public void setApplication(Application application) {
        // isVersionChanged reads and writes the stored version id through this application, so it
        // must be set before that call.
        this.application = application;
    }

    private Application application;

    public Application getApplication() {
        return application;
    }

    public String getVersionName() {
        return packageInfo == null ? null : packageInfo.versionName;
    }

    public String getBaseline() {
        // Throws IllegalStateException when the package is not parsed or has no afu_baseline
        // meta-data.
        return VersionUtils.getBaseline(packageInfo);
    }

    public int compareWithPackage(PackageInfo packageInfo) {
        // Returns 1 when this version name is higher than the given package's, -1 when lower and 0
        // when equal, following VersionUtils.compareVersionNames.
        return VersionUtils.comparePackageVersions(this.packageInfo, packageInfo);
    }

    public boolean isValid() {
        return FileUtils.isValid(versionDir);
    }

    @SuppressWarnings("unchecked")
    public <T extends ComponentInfo> T findComponent(T componentInfo) {
        if (packageInfo == null || componentInfo == null) {
            return null;
        }
        ComponentInfo[] componentInfos = null;
        // Activities and receivers both use ActivityInfo, so both lists are searched, activities
        // first. An activity and a receiver sharing a name resolve to the activity.
        if (componentInfo instanceof ActivityInfo) {
            ComponentInfo[] activities = packageInfo.activities;
            ComponentInfo[] receivers = packageInfo.receivers;
            int aLen = activities == null ? 0 : activities.length;
            int rLen = receivers == null ? 0 : receivers.length;
            int total = aLen + rLen;
            if (total > 0) {
                componentInfos = new ComponentInfo[total];
                if (aLen > 0) {
                    System.arraycopy(activities, 0, componentInfos, 0, aLen);
                }
                if (rLen > 0) {
                    System.arraycopy(receivers, 0, componentInfos, aLen, rLen);
                }
            }
        } else if (componentInfo instanceof ServiceInfo) {
            componentInfos = packageInfo.services;
        } else if (componentInfo instanceof ProviderInfo) {
            componentInfos = packageInfo.providers;
        }
        // Matching is by exact class name. The result is the upgrade package's own record, not the
        // argument.
        String componentName = componentInfo.name;
        if (componentInfos != null) {
            for (ComponentInfo ci : componentInfos) {
                if (TextUtils.equals(componentName, ci.name)) {
                    return (T) ci;
                }
            }
        }
        return null;
    }

    public <T extends ComponentInfo> void patchComponent(T componentInfo) {
        if (componentInfo != null) {
            ComponentInfo targetComponentInfo = findComponent(componentInfo);
            if (targetComponentInfo != null) {
                // Only activities carry a theme to copy here. The component's applicationInfo is
                // patched even when the upgrade package has no component of that name.
                if (componentInfo instanceof ActivityInfo && targetComponentInfo instanceof ActivityInfo) {
                    ((ActivityInfo) componentInfo).theme = ((ActivityInfo) targetComponentInfo).theme;
                }
                copyItemInfo(componentInfo, targetComponentInfo);
            }
            ApplicationInfo applicationInfo = componentInfo.applicationInfo;
            patchApplicationInfo(applicationInfo);
        }
    }

    public void patchApplicationInfo(ApplicationInfo applicationInfo) {
        // Does nothing until parsePackageInfo has succeeded.
        if (packageInfo != null && applicationInfo != null) {
            ApplicationInfo targetApplicationInfo = packageInfo.applicationInfo;
            applicationInfo.sourceDir = targetApplicationInfo.sourceDir;
            applicationInfo.publicSourceDir = targetApplicationInfo.publicSourceDir;
            applicationInfo.nativeLibraryDir = targetApplicationInfo.nativeLibraryDir;
            applicationInfo.theme = targetApplicationInfo.theme;
            copyItemInfo(applicationInfo, targetApplicationInfo);
        }
    }

    /**
     * 版本是否变化，结果只计算一次，变化时记录新的版本ID
     * @return 新版本的版本ID与记录的版本ID是否不同
     */
    public boolean isVersionChanged() {
        // Double-checked locking makes the comparison and the preference write run at most once
        // per instance; later calls return the cached answer.
        if (upgradeNeeded == null) {
            synchronized (this) {
                if (upgradeNeeded == null) {
                    String oldVersion = VersionUtils.getCurrentVersionId(application);
                    String currentVersion = getVersionId();
                    Logger.log("old_version=" + oldVersion + " current_version=" + currentVersion);
                    // Example: stored "1.2.0_3" and current "1.2.1_4" give true and store
                    // "1.2.1_4". A later new instance for the same version then returns false.
                    upgradeNeeded = !TextUtils.equals(oldVersion, currentVersion);
                    if (upgradeNeeded) {
                        VersionUtils.setCurrentVersionId(application, currentVersion);
                    }
                }
            }
        }

        return upgradeNeeded;
    }

    /**
     * 获得该版本的版本ID
     * @return 版本ID
     */
    public String getVersionId() {
        // The id is versionName, an underscore and localVersion, e.g. "2.1.0_5". It is null while
        // the package is unparsed.
        return packageInfo != null ? new StringBuilder().append(packageInfo.versionName).append("_").append(localVersion).toString() : null;
    }

    @Override
    public int compareTo(Object version) {
        // Throws ClassCastException for anything that is not a VersionInfo.
        VersionInfo target = (VersionInfo) version;
        return compareLocalVersion(target);
    }

    private void copyItemInfo(PackageItemInfo packageItemInfo, PackageItemInfo targetPackageItem) {
        // Skips self-copies and nulls. metaData is replaced only when the record being patched
        // already has a non-null bundle, so records without metaData keep none.
        if (packageItemInfo != targetPackageItem && packageItemInfo != null && targetPackageItem != null) {
            packageItemInfo.icon = targetPackageItem.icon;
            packageItemInfo.labelRes = targetPackageItem.labelRes;
            packageItemInfo.logo = targetPackageItem.logo;
            if (packageItemInfo.metaData != null) {
                packageItemInfo.metaData = targetPackageItem.metaData;
            }
            if (packageItemInfo instanceof ComponentInfo && targetPackageItem instanceof ComponentInfo) {
                ((ComponentInfo) packageItemInfo).descriptionRes = ((ComponentInfo) targetPackageItem).descriptionRes;
            }
        }
    }

    public int compareLocalVersion(VersionInfo version) {
        // The reversed subtraction gives descending order. With this=3 and other=7 it returns 4,
        // so the higher local version sorts first.
        return version.localVersion - localVersion;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "localVersion=" + localVersion +
                ", versionDir=" + versionDir +
                ", apkFile=" + apkFile +
                ", dexCacheDir=" + dexCacheDir +
                ", soDir=" + soDir +
                ", mPackageInfo=" + packageInfo +
                '}';
    }
}
