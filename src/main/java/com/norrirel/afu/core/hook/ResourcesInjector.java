/*
 * An Injector that builds a second Resources object through
 * PackageManager.getResourcesForApplication from a patched copy of the host ApplicationInfo. It
 * then moves that object's mResourcesImpl into the host Resources and keeps the old implementation
 * for revert.
 */
package com.norrirel.afu.core.hook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;

/**
 * Switches the host's Resources object, which the application and its components already hold, to
 * the upgrade's resource tables by giving it the implementation of Resources built on the upgrade
 * apk. Revert gives it back its own implementation.
 */
public class ResourcesInjector implements Injector {
    private final Context context;
    private final Resources resources;
    private final ApplicationInfo applicationInfo;
    private Object originalImpl;

    public ResourcesInjector(Context context, Resources resources, ApplicationInfo applicationInfo) {
        this.context = context;
        this.resources = resources;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        // Copy constructor: patching the copy leaves the ApplicationInfo passed to the constructor
        // untouched.
        ApplicationInfo upgradeInfo = new ApplicationInfo(applicationInfo);
        versionInfo.patchApplicationInfo(upgradeInfo);
        // Resources are resolved from whatever paths the patch placed in the copy.
        Resources upgradeResources = context.getPackageManager().getResourcesForApplication(upgradeInfo);

        Field implField = Resources.class.getDeclaredField("mResourcesImpl");
        implField.setAccessible(true);
        Object impl = implField.get(resources);
        // Only the implementation is swapped, so code holding a reference to the host Resources
        // sees the new tables without being handed a new object.
        implField.set(resources, implField.get(upgradeResources));
        // Stored only after the swap succeeds. If any step fails, originalImpl stays null and
        // revert does nothing.
        originalImpl = impl;
        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        if (originalImpl == null) {
            return;
        }
        try {
            Field implField = Resources.class.getDeclaredField("mResourcesImpl");
            implField.setAccessible(true);
            implField.set(resources, originalImpl);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    @Override
    public String name() {
        return "resources_impl";
    }
}
