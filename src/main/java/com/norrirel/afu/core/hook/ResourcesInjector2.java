package com.norrirel.afu.core.hook;

import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Rebuilds the Resources held by target and installs the new object into resourcesOwner. Revert
 * puts originalResources back into both objects, not null.
 */
public class ResourcesInjector2 implements Injector {
    private final Object target;
    private final Object compatInfo;
    private final Object resourcesOwner;
    private final Resources originalResources;

    public ResourcesInjector2(Object target, Object compatInfo, Object resourcesOwner, Resources originalResources) {
        this.target = target;
        this.compatInfo = compatInfo;
        this.resourcesOwner = resourcesOwner;
        this.originalResources = originalResources;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        Resources newResource;

        // 把target的mResources字段设置为null，使getResources重新生成resources
        Field mResourcesField1 = target.getClass().getDeclaredField("mResources");
        mResourcesField1.setAccessible(true);
        mResourcesField1.set(target,null);


        // From API 26, getResources takes no arguments. Earlier it takes compatInfo, and it is
        // looked up by compatInfo's runtime class, which must match the declared parameter type
        // exactly.
        if (Build.VERSION.SDK_INT >= 26) {
            Method getTopLevelResourcesMethod = target.getClass().getDeclaredMethod("getResources");
            newResource = (Resources) getTopLevelResourcesMethod.invoke(target);
        } else {
            Method getTopLevelResourcesMethod = target.getClass().getDeclaredMethod("getResources",
                    compatInfo.getClass());
            newResource = (Resources) getTopLevelResourcesMethod.invoke(target, compatInfo);
        }
        // A null result fails inject here, before resourcesOwner is changed, but target's
        // mResources is already cleared at this point.
        if (newResource == null) {
            throw new IllegalStateException("can not generate new resources");
        }

        // Replace mResources of resourcesOwner
        Field mResourcesField2 = resourcesOwner.getClass().getDeclaredField("mResources");
        mResourcesField2.setAccessible(true);
        mResourcesField2.set(resourcesOwner, newResource);

        // Returns the milliseconds spent injecting.
        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        try {
            Field mResourcesField1 = target.getClass().getDeclaredField("mResources");
            mResourcesField1.setAccessible(true);
            mResourcesField1.set(target, originalResources);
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
