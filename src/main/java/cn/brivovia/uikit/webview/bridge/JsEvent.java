package cn.brivovia.uikit.webview.bridge;

import android.os.Bundle;

import com.aligames.framework.basic.FrameworkNotification;
import com.aligames.framework.basic.Notification;

/**
 * An event between the app and its web pages. Pages name it by "type", the app by name.
 */
public class JsEvent {
    public static final String KEY_DATA = "data";

    public String name;
    public String type;
    public String data;

    public String getName() {
        return name != null ? name : type;
    }

    /**
     * The notification that NotificationCenter delivers to the pages registered for this event.
     */
    public Notification buildNotification() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DATA, data);
        return new FrameworkNotification(getName(), bundle);
    }
}
