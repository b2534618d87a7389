/*
 * Swaps the loader in the mClassLoader field of a LoadedApk-like object for the one from
 * VersionInfo. On revert it writes back the loader given at construction. inject passes reflection
 * failures to its caller, while revert logs them and returns.
 */
package com.norrirel.afu.core.hook;

import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;

/**
 * 替换LoadedApk的mClassLoader。
 */
public class ClassLoaderInjector implements Injector {
    private final Object loadedApk;
    private final ClassLoader originalClassLoader;

    public ClassLoaderInjector(Object loadedApk, ClassLoader originalClassLoader) {
        this.loadedApk = loadedApk;
        this.originalClassLoader = originalClassLoader;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        // The returned value is the milliseconds between this reading and the final one; for
        // example, readings of 5000 and 5004 give 4.
        long start = SystemClock.elapsedRealtime();

        // Replace mClassLoader by reflection
        Field mClassLoaderField = loadedApk.getClass().getDeclaredField("mClassLoader");
        mClassLoaderField.setAccessible(true);
        mClassLoaderField.set(loadedApk, versionInfo.getClassLoader());

        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        try {
            // getDeclaredField searches only the runtime class of loadedApk, not its superclasses.
            Field mClassLoaderField = loadedApk.getClass().getDeclaredField("mClassLoader");
            mClassLoaderField.setAccessible(true);
            mClassLoaderField.set(loadedApk, originalClassLoader);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    @Override
    public String name() {
        return "loaded_apk_class_loader";
    }
}
