package com.aligames.framework.basic;

import android.os.Bundle;

/**
 * A message sent through the Environment to the INotify objects registered for its id.
 */
public class Notification {
    public String id;
    public Bundle bundle;

    public Notification() {
    }

    public Notification(String id, Bundle bundle) {
        this.id = id;
        this.bundle = bundle;
    }
}
