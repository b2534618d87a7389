/*
 * The listener that Environment calls for each notification sent to an id it is registered under.
 */
package com.aligames.framework.basic;

public interface INotify {
    void onNotify(Notification notification);
}
