/*
 * Forwards activity queries to the ActivityTracker singleton and keeps a registry of INotify
 * listeners keyed by notification id. Registering, unregistering and taking a snapshot for
 * delivery all happen under the one lock on that registry, and listeners are called only after the
 * lock is released.
 */
package com.aligames.framework.basic;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's running state: its activities (kept by ActivityTracker) and the notifications sent
 * between its parts.
 */
public class Environment {
    /**
     * Guarded by synchronizing on the map itself. A list is created on the first registration for
     * its id and stays in the map even after every listener is removed.
     */
    private final Map<String, List<INotify>> observers = new HashMap<String, List<INotify>>();

    public void finishAllActivities() {
        ActivityTracker.getInstance().getActivityStack().finishAll();
    }

    public Activity getCurrentActivity() {
        return ActivityTracker.getInstance().getActivityStack().getCurrentActivity();
    }

    public Context getApplicationContext() {
        return ActivityTracker.getInstance().getApplicationContext();
    }

    public void registerNotification(String id, INotify notify) {
        synchronized (observers) {
            List<INotify> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<INotify>();
                observers.put(id, list);
            }
            // Registering an equal listener twice for one id is a no-op, so it is called once per
            // send.
            if (!list.contains(notify)) {
                list.add(notify);
            }
        }
    }

    public void unregisterNotification(String id, INotify notify) {
        synchronized (observers) {
            List<INotify> list = observers.get(id);
            if (list != null) {
                list.remove(notify);
            }
        }
    }

    /**
     * Delivers the notification, on the calling thread, to every INotify registered for its id.
     */
    public void sendNotification(Notification notification) {
        List<INotify> targets;
        synchronized (observers) {
            List<INotify> list = observers.get(notification.id);
            if (list == null) {
                return;
            }
            // The copy lets a listener register or unregister during delivery without a
            // ConcurrentModificationException, and onNotify runs without holding the lock.
            targets = new ArrayList<INotify>(list);
        }
        for (INotify notify : targets) {
            notify.onNotify(notification);
        }
    }
}
