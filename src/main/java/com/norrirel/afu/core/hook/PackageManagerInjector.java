/*
 * Routes package manager queries through a dynamic proxy that calls the real IPackageManager
 * object and then edits answers about the host package using a VersionInfo. inject reads the
 * original object from the activityThread's sPackageManager field and wraps it in
 * PackageManagerHandler. It then installs the proxy both in the mPM field of the context's
 * PackageManager and in sPackageManager. The original object is kept so that revert can write it
 * back into the same two places.
 */
package com.norrirel.afu.core.hook;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class PackageManagerInjector implements Injector {
    private final Context context;
    private final Object activityThread;

    /**
     * Set only at the end of inject, after both fields hold the proxy. It stays null if inject
     * throws earlier, and revert does nothing while it is null.
     */
    private Object originalPackageManager;

    public PackageManagerInjector(Context context, Object activityThread) {
        this.context = context;
        this.activityThread = activityThread;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();

        Field sIPackageManagerField = activityThread.getClass().getDeclaredField("sPackageManager");
        sIPackageManagerField.setAccessible(true);
        Object sIPackageManagerOriginObj = sIPackageManagerField.get(activityThread);

        // get the proxy of Pms
        Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
        InvocationHandler handler = new PackageManagerHandler(sIPackageManagerOriginObj,
                context, versionInfo);
        // The proxy implements only the IPackageManager interface, which is loaded by name, and is
        // defined in this class's class loader. Every call on it goes to
        // PackageManagerHandler.invoke.
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{iPackageManagerClass}, handler);

        // Hook IPackageManager held by the context's PackageManager
        PackageManager pm = context.getPackageManager();
        Field mPmField = pm.getClass().getDeclaredField("mPM");
        mPmField.setAccessible(true);
        // Calls that this PackageManager instance makes through its mPM reference now reach the
        // proxy, as well as calls made through sPackageManager.
        mPmField.set(pm, proxy);

        // Replace sPackageManager
        sIPackageManagerField.set(activityThread, proxy);

        this.originalPackageManager = sIPackageManagerOriginObj;

        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        // The two restores run in separate try blocks, so a failure writing mPM is logged and
        // sPackageManager is still restored. originalPackageManager is not cleared, so a second
        // revert writes the same object again.
        if (originalPackageManager != null) {
            try {
                // Restore mPM
                PackageManager pm = context.getPackageManager();
                Field mPmField = pm.getClass().getDeclaredField("mPM");
                mPmField.setAccessible(true);
                mPmField.set(pm, originalPackageManager);
            } catch (Throwable ex) {
                Logger.error(ex);
            }

            // Restore sPackageManager
            try {
                Field sgPreviousPackageManagerField = activityThread.getClass().getDeclaredField("sPackageManager");
                sgPreviousPackageManagerField.setAccessible(true);
                sgPreviousPackageManagerField.set(activityThread, originalPackageManager);
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }
    }

    @Override
    public String name() {
        return "pm";
    }

    private static class PackageManagerHandler implements InvocationHandler {

        private final Object originalPackageManager;
        private final Context context;
        private final VersionInfo versionInfo;

        public PackageManagerHandler(Object originalPackageManager, Context context, VersionInfo versionInfo) {
            this.originalPackageManager = originalPackageManager;
            this.context = context;
            this.versionInfo = versionInfo;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object resolvedResult;

            try {
                // The real call always runs first with the unchanged arguments. Every branch below
                // only edits the returned object in place, and the same reference is returned.
                resolvedResult = method.invoke(originalPackageManager, args);
            } catch (InvocationTargetException ite) {
                // Unwrapping the InvocationTargetException makes callers of the proxy see the
                // exception the original object threw, rather than a reflection wrapper.
                throw ite.getTargetException();
            }

            final String hostPkg = context.getPackageName();
            final String methodName = method.getName();

            // args[0] is read only after the method name matches, because && short-circuits, so
            // calls with no arguments (where Proxy passes a null array) never index it. The first
            // argument must equal the host package name; requests for other packages pass through
            // untouched.
            if ("getPackageInfo".equals(methodName) && hostPkg.equals(args[0])) {
                PackageInfo packageInfo = (PackageInfo) resolvedResult;   //处理后的包信息
                if (packageInfo != null) {
                    // For the host package, the application info is patched and versionCode and
                    // versionName are overwritten from versionInfo's PackageInfo. Only the
                    // activities array is walked, and other component arrays are returned as the
                    // real call produced them.
                    versionInfo.patchApplicationInfo(packageInfo.applicationInfo);
                    PackageInfo newPackageInfo = versionInfo.getPackageInfo();
                    packageInfo.versionCode = newPackageInfo.versionCode;
                    packageInfo.versionName = newPackageInfo.versionName;
                    if (packageInfo.activities != null) {
                        for (ActivityInfo activityInfo : packageInfo.activities) {
                            versionInfo.patchComponent(activityInfo);
                        }
                    }
                }
            } else if ("getApplicationInfo".equals(methodName) && hostPkg.equals(args[0])) {
                ApplicationInfo applicationInfo = (ApplicationInfo) resolvedResult;
                versionInfo.patchApplicationInfo(applicationInfo);
            } else if ("getActivityInfo".equals(methodName) || "getReceiverInfo".equals(methodName)) {
                // The component lookups filter on the returned object's packageName rather than on
                // an argument, and a null result is returned as it is.
                ActivityInfo activityInfo = (ActivityInfo) resolvedResult;
                if (activityInfo != null && hostPkg.equals(activityInfo.packageName)) {
                    versionInfo.patchComponent(activityInfo);
                }
            } else if ("getServiceInfo".equals(methodName)) {
                ServiceInfo serviceInfo = (ServiceInfo) resolvedResult;
                if (serviceInfo != null && hostPkg.equals(serviceInfo.packageName)) {
                    versionInfo.patchComponent(serviceInfo);
                }
            } else if ("getProviderInfo".equals(methodName) || "resolveContentProvider".equals(methodName)) {
                ProviderInfo providerInfo = (ProviderInfo) resolvedResult;
                if (providerInfo != null && hostPkg.equals(providerInfo.packageName)) {
                    versionInfo.patchComponent(providerInfo);
                }
            } else if ("resolveIntent".equals(methodName) || "resolveService".equals(methodName)) {
                ResolveInfo resolveInfo = (ResolveInfo) resolvedResult;
                patchResolveInfo(resolveInfo, hostPkg);
            } else if (("queryIntentActivities".equals(methodName) || "queryIntentActivityOptions".equals(methodName)
                    || "queryIntentReceivers".equals(methodName) || "queryIntentServices".equals(methodName)
                    || "queryIntentContentProviders".equals(methodName)) && resolvedResult != null) {
                List<ResolveInfo> resolveInfoList = null;
                // From API 24 the result is treated as an object with a getList method, called
                // reflectively. If that fails, the error is logged, the list stays null and the
                // unpatched result is still returned. Below API 24 the result is cast straight to
                // a List.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method getListMethod = resolvedResult.getClass().getMethod("getList");
                        resolveInfoList = (List<ResolveInfo>) getListMethod.invoke(resolvedResult);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                } else {
                    resolveInfoList = (List<ResolveInfo>) resolvedResult;
                }
                if (resolveInfoList != null) {
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        patchResolveInfo(resolveInfo, hostPkg);
                    }
                }
            } else if ("queryContentProviders".equals(methodName) && resolvedResult != null) {
                List<ProviderInfo> providerInfoList = null;
                // Uses the same getList unwrapping, but switches at API 23 instead of 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Method getListMethod = resolvedResult.getClass()
                                .getMethod("getList");
                        providerInfoList = (List<ProviderInfo>) getListMethod
                                .invoke(resolvedResult);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                } else {
                    providerInfoList = (List<ProviderInfo>) resolvedResult;
                }

                if (providerInfoList != null) {
                    for (ProviderInfo providerInfo : providerInfoList) {
                        // Entries may be null or belong to other packages; only host-package
                        // providers are patched.
                        if (providerInfo != null && hostPkg.equals(providerInfo.packageName)) {
                            versionInfo.patchComponent(providerInfo);
                        }
                    }
                }
            }

            return resolvedResult;
        }

        /**
         * Each of the three component fields is checked on its own and patched only when it is
         * non-null and its packageName equals hostPkg. A null resolveInfo is skipped.
         */
        private void patchResolveInfo(ResolveInfo resolveInfo, String hostPkg) {
            if (resolveInfo != null) {
                if (resolveInfo.activityInfo != null && hostPkg.equals(resolveInfo.activityInfo.packageName)) {
                    versionInfo.patchComponent(resolveInfo.activityInfo);
                }
                if (resolveInfo.serviceInfo != null && hostPkg.equals(resolveInfo.serviceInfo.packageName)) {
                    versionInfo.patchComponent(resolveInfo.serviceInfo);
                }
                // ResolveInfo has a providerInfo field only from API 19, so the SDK check keeps
                // older devices from reading it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && resolveInfo.providerInfo != null
                        && hostPkg.equals(resolveInfo.providerInfo.packageName)) {
                    versionInfo.patchComponent(resolveInfo.providerInfo);
                }
            }
        }
    }
}
