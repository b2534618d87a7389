/*
 * Acts as the process Application and, at attach time, tries to swap in an Application taken from
 * a locally stored upgrade package, falling back to itself when none loads. attachBaseContext
 * builds an AfuRuntime. On success it fills the upgrade Application's fields with host state by
 * reflection and attaches that Application to the base context. onCreate and the memory,
 * configuration and terminate callbacks are then forwarded to it. An instance whose fields were
 * injected has mOriginApplication set, so it skips loading and sends callback registrations
 * through the host. Stat events from loading travel in mStatList and are dispatched once stats are
 * initialised in onCreate.
 */
package com.norrirel.afu.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.preload.AfuPreloadCompleteReceiver;
import com.norrirel.afu.core.stat.StatHelper;
import com.norrirel.afu.core.stat.StatInitializer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class AfuBaseApplication extends Application {

    /**
     * Static, so it is shared across instances of the loaded class. It is set here after a
     * successful load, and the injection loop's boolean branch sets it on the class it injects
     * into.
     */
    private static boolean sUpgradeCompleted = false;

    /**
     * Nothing in this class assigns it; only the reflective injection loop fills it, with the host
     * instance. Non-null therefore marks an injected instance, and isUpgrade and the
     * register/unregister methods branch on it.
     */
    private Application mOriginApplication = null;
    /**
     * Like mOriginApplication, these are filled only by the injection loop, matched by field type.
     * On a host instance they stay null, so the getters return null or -1.
     */
    private PackageInfo mOriginPackageInfo = null;
    private Resources mOriginResources = null;
    private ClassLoader mOriginClassLoader = null;
    private ApplicationInfo mOriginApplicationInfo;

    /**
     * Non-null only on the host instance whose upgrade load succeeded. onCreate and the lifecycle
     * forwards choose their branch on it.
     */
    private AfuRuntime mAfuRuntime;
    /**
     * On a host instance this holds the events of a failed load until onCreate can dispatch them.
     * On an injected instance it receives the runtime's event list from the List branch of the
     * injection loop.
     */
    private List<Map<String, String>> mStatList = null;

    /**
     * 尝试加载升级包，成功则把宿主的信息注入升级包的Application，并为其绑定base context
     */
    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Logger.info("attachBaseContext " + this + " upgradeCompleted=" + sUpgradeCompleted + " origin=" + mOriginApplication);
        // A second attach, an injected instance, or a class whose flag is already set skips
        // loading, so the upgrade is never loaded or injected twice.
        if (mOriginApplication != null || sUpgradeCompleted) {
            // 重复调用
            onAttachBaseContext(base);
            return;
        }
        AfuRuntime afuRuntime = new AfuRuntime(AfuBaseApplication.this);
        boolean loaded = afuRuntime.tryLoadUpgrade();
        List<Map<String, String>> statEvents = afuRuntime.getStatEvents();

        if (loaded) {
            Logger.info("AfuBaseApplication load upgrade success");

            mAfuRuntime = afuRuntime;
            // These are set only after loadUpgrade returned true; getUpgradeApplication is
            // non-null from here on.
            sUpgradeCompleted = true;
            Application upgradeApplication = afuRuntime.getUpgradeApplication();
            Resources resources = afuRuntime.getResources();
            PackageInfo originPackageInfo = afuRuntime.getOriginPackageInfo();
            ClassLoader classLoader = afuRuntime.getHostClassLoader();
            ApplicationInfo applicationInfo = afuRuntime.getApplicationInfo();

            // 注入原始BaseApplication的所有字段
            try {
                // Walk up to the class whose direct superclass is Application, and inject only the
                // fields declared there. For Upgrade extends X extends Application, the loop stops
                // at X.
                Class<?> afuBaseApplicationClass = upgradeApplication.getClass();
                while (afuBaseApplicationClass.getSuperclass() != null
                        && afuBaseApplicationClass.getSuperclass() != Application.class) {
                    afuBaseApplicationClass = afuBaseApplicationClass.getSuperclass();
                }
                // 注入
                Field[] fields = afuBaseApplicationClass.getDeclaredFields();
                Logger.info("AfuBaseApplication afuBaseApplicationClass=" + afuBaseApplicationClass + ", fieldCount=" + fields.length);
                // Fields are matched by exact declared type, not by name, so every field of that
                // class with one of these types is overwritten. A field of type Application
                // receives this host instance.
                for (Field field : fields) {
                    Class<?> type = field.getType();
                    if (type == Application.class) {
                        field.setAccessible(true);
                        field.set(upgradeApplication, this);
                    } else if (type == Resources.class) {
                        field.setAccessible(true);
                        field.set(upgradeApplication, resources);
                    } else if (type == PackageInfo.class) {
                        field.setAccessible(true);
                        field.set(upgradeApplication, originPackageInfo);
                    } else if (type == ClassLoader.class) {
                        field.setAccessible(true);
                        field.set(upgradeApplication, classLoader);
                    } else if (type == ApplicationInfo.class) {
                        field.setAccessible(true);
                        field.set(upgradeApplication, applicationInfo);
                    } else if (type == List.class) {
                        // 目前只注入stat的List
                        field.setAccessible(true);
                        field.set(upgradeApplication, statEvents);
                    } else if (type == boolean.class) {
                        // 标记已注入完毕
                        field.setAccessible(true);
                        // The target passed here is the Class object, which Field.set ignores only
                        // for static fields. With the static flag set to true, the injected
                        // class's attachBaseContext takes the early return.
                        field.set(afuBaseApplicationClass, true);
                    }
                }

            } catch (Throwable e) {
                // A failure stops the remaining field injections, but the attach below is still
                // attempted.
                Logger.error(e);
            }

            // 为升级包的Application绑定base context
            try {
                // Application.attach is a hidden framework method that binds the base context. It
                // runs after injection, so the upgrade's attachBaseContext already sees its
                // injected fields and, in this class, does not load again.
                Method attach = Application.class.getDeclaredMethod("attach", Context.class);
                attach.setAccessible(true);
                attach.invoke(upgradeApplication, base);
            } catch (Throwable e) {
                Logger.error(e);
            }

        } else {
            Logger.warn("AfuBaseApplication load upgrade failed");
            // The failure's stat events are kept here because they can be reported only after
            // StatInitializer runs in onCreate.
            mStatList = statEvents;
            onAttachBaseContext(base);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info("onCreate " + this);
        // This branch covers a host without a loaded upgrade and also an injected instance, whose
        // mAfuRuntime is never set. It runs the app's own startup, initialises stats, then flushes
        // the queued events in their recorded order.
        if (mAfuRuntime == null) {
            onApplicationCreate();

            StatInitializer.initialize(this);

            if (mStatList != null && mStatList.size() > 0) {
                for (Map<String, String> stat : mStatList) {
                    stat(stat);
                }
            }

        } else {
            // Only the upgrade's onCreate runs, and this instance's onApplicationCreate is
            // skipped. The stat reporter is set up with the upgrade Application.
            Application upgradeApplication = mAfuRuntime.getUpgradeApplication();
            upgradeApplication.onCreate();

            StatHelper.initReporter(upgradeApplication);
        }
    }

    private static void stat(Map<String, String> stat) {
        StatHelper.dispatch(stat);
    }

    private Application getUpgradeApplication() {
        return mAfuRuntime == null ? null : mAfuRuntime.getUpgradeApplication();
    }

    /**
     * Runs on every attach path that does not load an upgrade. It registers a receiver for the
     * preload-complete broadcast on the base context; an override drops this registration unless
     * it calls super.
     */
    protected void onAttachBaseContext(Context base) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("afu_action_preload_complete");
        AfuPreloadCompleteReceiver receiver = new AfuPreloadCompleteReceiver();
        base.registerReceiver(receiver, intentFilter);
    }

    public void onApplicationCreate() {
        // 空方法，供子类重写
    }

    /**
     * True only on an instance whose fields were injected. The host itself returns false even
     * after it has loaded an upgrade.
     */
    public boolean isUpgrade() {
        return mOriginApplication != null;
    }

    public PackageInfo getOriginPackageInfo() {
        // 获取原始的宿主包信息
        return mOriginPackageInfo;
    }

    public ClassLoader getOriginClassLoader() {
        return mOriginClassLoader;
    }

    public Resources getOriginResources() {
        return mOriginResources;
    }

    public ApplicationInfo getOriginApplicationInfo() {
        return mOriginApplicationInfo;
    }

    public String getOriginVersionName() {
        // 原始的版本名
        return mOriginPackageInfo == null ? null : mOriginPackageInfo.versionName;
    }

    /**
     * Returns -1 when no origin package info was injected.
     */
    public int getOriginVersionCode() {
        // 原始版本code
        return mOriginPackageInfo == null ? -1 : mOriginPackageInfo.versionCode;
    }

    // 如下生命周期回调会同时转发给升级包的Application

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The event is forwarded only after the host's own handling. On a host without an upgrade,
        // or on an injected instance, getUpgradeApplication returns null and nothing is forwarded.
        Application app = getUpgradeApplication();
        if (app != null) {
            app.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Application app = getUpgradeApplication();
        if (app != null) {
            app.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Application app = getUpgradeApplication();
        if (app != null) {
            app.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Application app = getUpgradeApplication();
        if (app != null) {
            app.onTrimMemory(level);
        }
    }

    // 如下注册回调会同时转发给原始的宿主Application

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // mOriginApplication is set only on an injected instance. Callbacks registered there go
        // to the host Application alone: it forwards its events to this instance too, so a
        // callback held by both would be called twice.
        Application app = mOriginApplication;
        if (app != null) {
            app.registerComponentCallbacks(callback);
        } else {
            super.registerComponentCallbacks(callback);
        }
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        // Unregistering is sent to both sides, because a callback may sit on either side depending
        // on the instance it was registered through.
        super.unregisterComponentCallbacks(callback);
        Application app = mOriginApplication;
        if (app != null) {
            app.unregisterComponentCallbacks(callback);
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // Unlike component callbacks, activity lifecycle and assist-data listeners are registered
        // on both this instance and the host.
        super.registerActivityLifecycleCallbacks(callback);
        Application app = mOriginApplication;
        if (app != null) {
            app.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        Application app = mOriginApplication;
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.registerOnProvideAssistDataListener(callback);
        Application app = mOriginApplication;
        if (app != null) {
            app.registerOnProvideAssistDataListener(callback);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.unregisterOnProvideAssistDataListener(callback);
        Application app = mOriginApplication;
        if (app != null) {
            app.unregisterOnProvideAssistDataListener(callback);
        }
    }
}
