package cn.brivovia.library.eventbus;

import com.aligames.framework.basic.FrameworkFacade;
import com.aligames.framework.basic.INotify;
import com.aligames.framework.basic.Notification;

/**
 * Events between the app and its web pages, carried by the framework's notifications: a posted
 * notification reaches, on the posting thread, everyone registered for its id.
 */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public void register(String id, INotify notify) {
        FrameworkFacade.getInstance().getEnvironment().registerNotification(id, notify);
    }

    public void unregister(String id, INotify notify) {
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification(id, notify);
    }

    public void post(Notification notification) {
        FrameworkFacade.getInstance().getEnvironment().sendNotification(notification);
    }
}
