/*
 * Points the directory fields of a LoadedApk-like object at a new version's files, and can point
 * them back at the paths in the installed ApplicationInfo. inject writes the apk file path into
 * both mAppDir and mResDir, and the so directory into mLibDir. revert writes sourceDir into the
 * first two fields and nativeLibraryDir into the third.
 */
package com.norrirel.afu.core.hook;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;

public class LoadedApkDirInjector implements Injector {
    private final Object loadedApk;
    private final ApplicationInfo applicationInfo;

    public LoadedApkDirInjector(Object loadedApk, ApplicationInfo applicationInfo) {
        this.loadedApk = loadedApk;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        Class<?> loadedApkClass = loadedApk.getClass();

        // get path
        String soPath = versionInfo.soDir.getAbsolutePath();
        String apkPath = versionInfo.apkFile.getAbsolutePath();

        // changeAppPathByReflect
        Field mAppDirField = loadedApkClass.getDeclaredField("mAppDir");
        // The three fields are changed one at a time. If a later lookup throws, the fields already
        // written keep the new paths and the exception reaches the caller.
        mAppDirField.setAccessible(true);
        mAppDirField.set(loadedApk, apkPath);

        // changeResPathByReflect
        Field mResDirField = loadedApkClass.getDeclaredField("mResDir");
        mResDirField.setAccessible(true);
        mResDirField.set(loadedApk, apkPath);

        // changeLibPathByReflect
        Field mLibDirField = loadedApkClass.getDeclaredField("mLibDir");
        mLibDirField.setAccessible(true);
        mLibDirField.set(loadedApk, soPath);

        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        Class<?> loadedApkClass = loadedApk.getClass();

        // Both restore paths are read from applicationInfo when revert runs, so any change to that
        // object after construction is what gets written back.
        String sourceDir = applicationInfo.sourceDir;
        String nativeLibraryDir = applicationInfo.nativeLibraryDir;

        // Each field is restored in its own try block, so a failure on one is logged and the
        // remaining fields are still restored.
        try {
            Field mAppDirField = loadedApkClass.getDeclaredField("mAppDir");
            mAppDirField.setAccessible(true);
            mAppDirField.set(loadedApk, sourceDir);
        } catch (Throwable ex) {
            Logger.error(ex);
        }

        try {
            Field mResDirField = loadedApkClass.getDeclaredField("mResDir");
            mResDirField.setAccessible(true);
            mResDirField.set(loadedApk, sourceDir);
        } catch (Throwable ex) {
            Logger.error(ex);
        }

        try {
            Field mLibDirField = loadedApkClass.getDeclaredField("mLibDir");
            mLibDirField.setAccessible(true);
            mLibDirField.set(loadedApk, nativeLibraryDir);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    @Override
    public String name() {
        return "loaded_apk_dirs";
    }
}
