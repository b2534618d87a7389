/*
 * An Injector that loads the Application class through the version's class loader, creates it with
 * its no-arg constructor and passes it to setApplication. It then renames className in the
 * LoadedApk's mApplicationInfo, which is fetched by reflection on each use.
 */
package com.norrirel.afu.core.hook;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;

/**
 * Creates the upgrade package's Application through the version's class loader and hands it to the
 * version; the LoadedApk's ApplicationInfo names the upgrade's class from then on. Revert drops it
 * again.
 */
public class InstrumentationInjector implements Injector {
    private final Object loadedApk;
    private final Application hostApplication;

    public InstrumentationInjector(Object loadedApk, Application hostApplication) {
        this.loadedApk = loadedApk;
        this.hostApplication = hostApplication;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        String className = versionInfo.getPackageInfo().applicationInfo.className;
        if (className == null) {
            // A package that declares no Application class falls back to the host's runtime class
            // name. For example, a host running a subclass of Application has that same name
            // loaded through the upgrade's loader.
            className = hostApplication.getClass().getName();
        }
        Class<?> applicationClass = versionInfo.getClassLoader().loadClass(className);
        // newInstance only constructs the object; nothing here attaches a context or calls
        // onCreate.
        Application application = (Application) applicationClass.newInstance();
        versionInfo.setApplication(application);
        // Written last, so a failure while loading or constructing leaves the LoadedApk's class
        // name unchanged.
        applicationInfo().className = className;
        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        // Cleared before the reflection step, so it is reset even when that step fails.
        versionInfo.setApplication(null);
        try {
            applicationInfo().className = hostApplication.getClass().getName();
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    private ApplicationInfo applicationInfo() throws Exception {
        Field field = loadedApk.getClass().getDeclaredField("mApplicationInfo");
        field.setAccessible(true);
        return (ApplicationInfo) field.get(loadedApk);
    }

    @Override
    public String name() {
        return "instrumentation_application";
    }
}
