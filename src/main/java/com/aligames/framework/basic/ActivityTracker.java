/*
 * Single listener for the application's activity lifecycle that feeds one ActivityStack. Created
 * and resumed activities move to the top and destroyed ones are dropped; the other callbacks do
 * nothing. init clears the stack, keeps the application context and registers the callbacks. It
 * must run before any activity is created, or the stack will miss that activity.
 */
package com.aligames.framework.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the ActivityStack from the application's activity lifecycle callbacks.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final ActivityStack activityStack = new ActivityStack();
    private Context applicationContext;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Called once by each new application: it starts with no activities.
     */
    public void init(Application application) {
        activityStack.clear();
        applicationContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    public ActivityStack getActivityStack() {
        return activityStack;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Pushing again on resume moves a returning activity back to the end. getCurrentActivity
        // therefore gives the one most recently created or resumed.
        activityStack.push(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }
}
