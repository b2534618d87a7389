package com.norrirel.afu.core.hook;

import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Rebuilds the Resources held by loadedApk and installs the new object into resourcesOwner. Revert
 * puts originalResources back into both objects, not null.
 */
public class ResourcesInjector2 implements Injector {
    private final Object loadedApk;
    private final Object activityThread;
    private final Object resourcesOwner;
    private final Resources originalResources;

    public ResourcesInjector2(Object loadedApk, Object activityThread, Object resourcesOwner, Resources originalResources) {
        this.loadedApk = loadedApk;
        this.activityThread = activityThread;
        this.resourcesOwner = resourcesOwner;
        this.originalResources = originalResources;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        Resources newResource;

        // 把loadedApk的mResources字段设置为null，使getResources重新生成resources
        Field loadedApkResourcesField = loadedApk.getClass().getDeclaredField("mResources");
        loadedApkResourcesField.setAccessible(true);
        loadedApkResourcesField.set(loadedApk,null);


        // From API 26, getResources takes no arguments. Earlier it takes activityThread, and it is
        // looked up by activityThread's runtime class, which must match the declared parameter type
        // exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Method getResourcesMethod = loadedApk.getClass().getDeclaredMethod("getResources");
            newResource = (Resources) getResourcesMethod.invoke(loadedApk);
        } else {
            Method getResourcesMethod = loadedApk.getClass().getDeclaredMethod("getResources",
                    activityThread.getClass());
            newResource = (Resources) getResourcesMethod.invoke(loadedApk, activityThread);
        }
        // A null result fails inject here, before resourcesOwner is changed, but loadedApk's
        // mResources is already cleared at this point.
        if (newResource == null) {
            throw new IllegalStateException("can not generate new resources");
        }

        // Replace mResources of resourcesOwner
        Field ownerResourcesField = resourcesOwner.getClass().getDeclaredField("mResources");
        ownerResourcesField.setAccessible(true);
        ownerResourcesField.set(resourcesOwner, newResource);

        // Returns the milliseconds spent injecting.
        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        try {
            Field loadedApkResourcesField = loadedApk.getClass().getDeclaredField("mResources");
            loadedApkResourcesField.setAccessible(true);
            loadedApkResourcesField.set(loadedApk, originalResources);
        } catch (Throwable ex) {
            Logger.error(ex);
        }

        try {
            Field mResourcesField = resourcesOwner.getClass().getDeclaredField("mResources");
            mResourcesField.setAccessible(true);
            mResourcesField.set(resourcesOwner, originalResources);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    @Override
    public String name() {
        return "resources";
    }
}
