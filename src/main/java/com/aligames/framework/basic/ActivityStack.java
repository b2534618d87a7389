/*
 * List of live activities in arrival order, the most recent at the end; every access to the list
 * is synchronized on the instance. finishAll iterates a copy taken under the lock, so the lock is
 * not held while activities finish. Removals during the loop cannot disturb it.
 */
package com.aligames.framework.basic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The created, not yet destroyed activities, the newest last.
 */
public class ActivityStack {
    private final List<Activity> activities = new ArrayList<Activity>();

    synchronized void push(Activity activity) {
        // Removing and then adding moves an activity already listed to the end, so each activity
        // appears at most once.
        activities.remove(activity);
        activities.add(activity);
    }

    synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    synchronized void clear() {
        activities.clear();
    }

    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAll() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<Activity>(activities);
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
