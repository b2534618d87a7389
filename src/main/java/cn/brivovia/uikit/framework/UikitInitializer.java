/*
 * Run at app start, before NGToast is used: stores the application context and starts
 * ActivityTracker.
 */
package cn.brivovia.uikit.framework;

import android.app.Application;

import com.aligames.framework.basic.ActivityTracker;

public class UikitInitializer {

    public static void init(Application application) {
        ContextHolder.set(application.getApplicationContext());
        ActivityTracker.getInstance().init(application);
    }
}
