/*
 * A Notification subtype whose obtain factory pairs an id with a new, empty Bundle for the caller
 * to fill.
 */
package com.aligames.framework.basic;

import android.os.Bundle;

public class FrameworkNotification extends Notification {

    public FrameworkNotification(String id, Bundle bundle) {
        super(id, bundle);
    }

    public static FrameworkNotification obtain(String id) {
        return new FrameworkNotification(id, new Bundle());
    }
}
