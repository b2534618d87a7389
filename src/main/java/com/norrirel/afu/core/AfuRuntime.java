/*
 * Captures the host's application info, class loader, resources and package info, then tries each
 * locally stored upgrade package until one can be installed into the running process. For each
 * candidate it verifies and parses the APK, runs a package checker, and loads its dex. It then
 * applies a fixed list of injectors to framework internals, reverting the applied ones if any step
 * throws. The first candidate that completes becomes loadedVersion and supplies the upgrade
 * Application. Each stage appends a stat event to statEvents, which AfuBaseApplication passes on
 * for reporting after stats are initialised.
 */
package com.norrirel.afu.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;

import com.norrirel.afu.core.hook.ApplicationInfoInjector;
import com.norrirel.afu.core.hook.ClassLoaderInjector;
import com.norrirel.afu.core.hook.ContextInjector;
import com.norrirel.afu.core.hook.HandlerInjector;
import com.norrirel.afu.core.hook.Injector;
import com.norrirel.afu.core.hook.InstrumentationInjector;
import com.norrirel.afu.core.hook.LoadedApkDirInjector;
import com.norrirel.afu.core.hook.PackageManagerInjector;
import com.norrirel.afu.core.hook.ResourcesInjector;
import com.norrirel.afu.core.hook.ResourcesInjector2;
import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.stat.StatHelper;
import com.norrirel.afu.core.util.ProcessUtils;
import com.norrirel.afu.core.version.AfuPackageChecker;
import com.norrirel.afu.core.version.VersionInfo;
import com.norrirel.afu.core.version.VersionScanner;
import com.norrirel.afu.core.version.VersionUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AfuRuntime {
    private final Context baseContext;
    private final Application hostApplication;
    private final ApplicationInfo applicationInfo;
    private final ClassLoader parentClassLoader;
    private final ClassLoader hostClassLoader;
    private final Resources resources;

    private final PackageInfo originPackageInfo;
    /**
     * This is sticky: once the constructor sets it, every later load attempt rethrows it without
     * scanning. A candidate that throws also leaves it set.
     */
    private Throwable loadError;
    /**
     * Set only when a candidate completes every step. A non-null value makes later loadUpgrade
     * calls return true at once.
     */
    private VersionInfo loadedVersion;

    /**
     * This list only grows. Each recordStat call appends one map, and the getter returns the list
     * itself.
     */
    private final List<Map<String, String>> statEvents = new ArrayList<Map<String, String>>();

    AfuRuntime(Application baseApplication) {
        long startTime = SystemClock.elapsedRealtime();

        hostApplication = baseApplication;
        baseContext = baseApplication.getBaseContext();
        // This is a copy taken before any injector runs, so it keeps the host's values. The live
        // info from the base context is passed alongside it to ApplicationInfoInjector.
        applicationInfo = new ApplicationInfo(baseApplication.getApplicationInfo());
        // 取一份宿主的ClassLoader
        hostClassLoader = baseApplication.getClassLoader();
        // 当前的Resource
        resources = baseApplication.getResources();
        // 当前的ParentClassLoader
        parentClassLoader = hostClassLoader.getParent();
        // 获取安装包信息并缓存
        PackageInfo packageInfo = null;
        try {
            packageInfo = baseApplication.getPackageManager().getPackageInfo(
                    baseApplication.getPackageName(),
                    PackageManager.GET_ACTIVITIES
                            | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_SERVICES
                            | PackageManager.GET_PROVIDERS
                            | PackageManager.GET_META_DATA);

            // 清理掉签名
            packageInfo.signatures = null;
            Logger.info("AfuRuntime init, originVersion=" + packageInfo.versionName);
        } catch (Throwable t) {
            // If this lookup fails, originPackageInfo stays null and loadError is recorded, so
            // every later load attempt fails immediately.
            Logger.error(t);
            loadError = t;
        }
        originPackageInfo = packageInfo;

        Logger.info("AfuRuntime init, time=" + (SystemClock.elapsedRealtime() - startTime));
    }

    boolean tryLoadUpgrade() {
        boolean ok = loadUpgrade();
        if (!ok) {
            // 升级失败的话，认为当前就是OriginVersion
            VersionUtils.setCurrentVersionId(baseContext, null);
        }
        return ok;
    }

    private boolean loadUpgrade() {

        if (loadedVersion != null) {
            Logger.warn("AfuRuntime tryLoadUpgrade already loaded");
            return true; // 已加载，不能重复注入
        }

        long startTime = SystemClock.elapsedRealtime();

        try {
            if (loadError != null) {
                Logger.warn("AfuRuntime tryLoadUpgrade already error: " + loadError);
                // Rethrown into the outer catch, which records an afu_load_fail event and leaves
                // false as the result.
                throw loadError;
            }
            // 加载本地所有的更新包
            File versionsDir = new File(AfuPaths.getBaseDir(baseContext), AfuPaths.VERSIONS_DIR);
            List<VersionInfo> versionInfoList = VersionScanner.scanVersions(versionsDir);
            if (versionInfoList.isEmpty()) {
                Logger.warn("AfuRuntime tryLoadUpgrade local version list is empty");
                // This path records no stat at all: afu_load_start comes later, and the no-match
                // event at the end is skipped.
                return false;
            }
            Logger.info("AfuRuntime tryLoadUpgrade start, local version count=" + versionInfoList.size());

            // record stat
            recordStat("afu_load_start");

            // 创建所有的注入器
            List<Injector> injectorList = createInjectors();
            List<Injector> appliedInjectors = new ArrayList<Injector>();

            // 获取自定义的包校验器，没有则使用默认的校验器
            AfuPackageChecker packageChecker = AfuMetaData.newInstanceFromMetaData(baseContext, AfuMetaData.PACKAGE_CHECKER_KEY);
            Logger.info("PreLoad check package, meta data package checker=" + packageChecker);
            if (packageChecker == null) {
                Logger.info("PreLoad check package, meta data package checker is null, use default.");
                packageChecker = new AfuPackageChecker.DefaultPackageChecker();
            }

            // Candidates are tried in the scanner's order and the first one that completes wins,
            // so that order sets priority.
            for (VersionInfo versionInfo : versionInfoList) { // 遍历本地所有的更新包
                String loadingUpgradeVersion = null;
                Injector lastLoadedInjector = null;

                try {
                    versionInfo.verifyApkFile();
                    long loadPackageTime = versionInfo.parsePackageInfo(baseContext, PackageManager.GET_ACTIVITIES
                            | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_SERVICES
                            | PackageManager.GET_PROVIDERS
                            | PackageManager.GET_META_DATA); // 加载Package信息
                    loadingUpgradeVersion = versionInfo.getVersionName();

                    Logger.info("AfuRuntime loadPackage, time=" + loadPackageTime + ", upgradeVersion=" + loadingUpgradeVersion);

                    // record stat
                    recordStat("afu_load_package", "time", String.valueOf(loadPackageTime), "upgrade_version", loadingUpgradeVersion);

                    PackageInfo packageInfo = versionInfo.getPackageInfo();
                    // 清理掉签名
                    packageInfo.signatures = null;
                    boolean checkPass = true;
                    try {
                        // 检查包
                        packageChecker.check(baseContext, originPackageInfo, packageInfo);
                    } catch (Exception e) {
                        // 检查失败，继续尝试下一个版本
                        Logger.warn("AfuRuntime tryLoadUpgrade invalid package, just continue, upgradeVersion=" + versionInfo.getVersionName() + ", " + e);
                        // A rejected package sets no loadError and has no injectors applied, so it
                        // is skipped without any revert.
                        checkPass = false;
                    }
                    if (checkPass) {
                        Logger.info("AfuRuntime check package ok.");
                    } else {
                        continue;
                    }

                    // The dex is loaded against the host class loader only after the checker has
                    // passed.
                    long loadClassLoaderTime = versionInfo.loadDex(hostClassLoader, originPackageInfo);
                    Logger.info("AfuRuntime load classLoader, upgradeVersion=" + loadingUpgradeVersion + ", time=" + loadClassLoaderTime);

                    // record stat
                    recordStat("afu_load_class_loader", "time", String.valueOf(loadClassLoaderTime), "upgrade_version", loadingUpgradeVersion);

                    // 加载所有注入点
                    for (Injector injector : injectorList) {
                        lastLoadedInjector = injector;
                        // Each injector is recorded before inject runs, so one that throws
                        // part-way is reverted along with the earlier ones.
                        appliedInjectors.add(lastLoadedInjector);
                        long injectorTime = lastLoadedInjector.inject(versionInfo);
                        Logger.info("AfuRuntime inject, upgradeVersion=" + loadingUpgradeVersion + ", injector=" + lastLoadedInjector.name() + ", time=" + injectorTime);
                        // record stat
                        recordStat("afu_load_inject", "time", String.valueOf(injectorTime), "upgrade_version", loadingUpgradeVersion, "injector",
                                lastLoadedInjector.name());
                    }

                    loadedVersion = versionInfo;
                } catch (Throwable e) {
                    // 忽略这个包，尝试加载下一个
                    Logger.error(e);
                    // Each throwing candidate overwrites loadError, so after the loop it holds the
                    // last failure and suppresses the no-match stat.
                    loadError = e;
                    // record stat
                    if (loadError != null) {
                        recordStat("afu_load_fail", "load_version", String.valueOf(true), "cls", loadError.getClass().getName(), "msg", loadError.getMessage(),
                                "upgrade_version", loadingUpgradeVersion, "injector", lastLoadedInjector == null ? null : lastLoadedInjector.name());
                    }

                    // 将所有已Inject的Injector回滚
                    for (Injector appliedInject : appliedInjectors) {
                        Logger.warn("AfuRuntime revert " + appliedInject);
                        // Reverts run in the order the injectors were applied, and each receives
                        // the failed candidate.
                        appliedInject.revert(versionInfo);
                    }
                }

                if (loadedVersion != null) {
                    long loadUpgradeCostTime = SystemClock.elapsedRealtime() - startTime;
                    Logger.info("AfuRuntime tryLoadUpgrade success, time=" + loadUpgradeCostTime + ", version=" + versionInfo);
                    // record stat
                    recordStat("afu_load_success", "time", String.valueOf(loadUpgradeCostTime), "upgrade_version", loadingUpgradeVersion);
                    return true;
                } else {
                    // Cleared so the next candidate's revert list holds only its own injectors.
                    appliedInjectors.clear();
                }
            }

        } catch (Throwable e) {
            Logger.error(e);
            loadError = e;
            // record stat
            if (loadError != null) {
                recordStat("afu_load_fail", "cls", loadError.getClass().getName(), "msg", loadError.getMessage());
            }
        }

        // Reached only when no candidate loaded. If nothing threw, for example when the checker
        // rejected every candidate, afu_load_no_match_version is recorded; after any thrown
        // failure the afu_load_fail events stand instead.
        if (loadError == null) {
            Logger.info("AfuRuntime tryLoadUpgrade, no match version");
            // record stat
            recordStat("afu_load_no_match_version");
        }
        return false;
    }

    private void recordStat(String stat, String... params) {
        Map<String, String> map = StatHelper.buildParams(stat, params);
        // Each event is tagged with the process name and the origin version name, which is null
        // when the package info lookup failed.
        map.put("process_name", ProcessUtils.getProcessName(baseContext));
        map.put("origin_version", originPackageInfo == null ? null : originPackageInfo.versionName);
        statEvents.add(map);
    }

    private List<Injector> createInjectors() throws Throwable {
        Class<?> contextImplClass = baseContext.getClass();
        // On the framework's base context, mPackageInfo holds the LoadedApk and mMainThread holds
        // the ActivityThread. getDeclaredField checks only the context's own class, so a context
        // of another class throws here.
        Field loadedApkField = contextImplClass.getDeclaredField("mPackageInfo");
        loadedApkField.setAccessible(true);
        Object loadedApk = loadedApkField.get(baseContext);
        Field activityThreadField = contextImplClass.getDeclaredField("mMainThread");
        activityThreadField.setAccessible(true);
        Object activityThread = activityThreadField.get(baseContext);

        // The list order is the order in which injectors are applied and later reverted.
        List<Injector> injectorList = new ArrayList<Injector>();
        injectorList.add(new ApplicationInfoInjector(applicationInfo, baseContext.getApplicationInfo()));
        injectorList.add(new ClassLoaderInjector(loadedApk, hostClassLoader));
        injectorList.add(new LoadedApkDirInjector(loadedApk, applicationInfo));
        injectorList.add(new ResourcesInjector2(loadedApk, activityThread, baseContext, resources));
        injectorList.add(new PackageManagerInjector(baseContext, activityThread));
        injectorList.add(new ResourcesInjector(baseContext, resources, applicationInfo));
        injectorList.add(new ContextInjector(baseContext, resources, applicationInfo));
        injectorList.add(new HandlerInjector(activityThread));
        injectorList.add(new InstrumentationInjector(loadedApk, hostApplication));
        return injectorList;
    }

    public Application getUpgradeApplication() {
        // Null until a candidate has fully loaded.
        return loadedVersion == null ? null : loadedVersion.getApplication();
    }

    public ClassLoader getUpgradeClassLoader() {
        return loadedVersion == null ? null : loadedVersion.getClassLoader();
    }

    public PackageInfo getOriginPackageInfo() {
        return originPackageInfo;
    }

    public ClassLoader getHostClassLoader() {
        return hostClassLoader;
    }

    public Resources getResources() {
        return resources;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public Throwable getLoadError() {
        return loadError;
    }

    public List<Map<String, String>> getStatEvents() {
        return statEvents;
    }
}
