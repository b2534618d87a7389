package cn.brivovia.library.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.game.assistant.MainApp;

public class NotificationUtil {

    /**
     * Shows the notification under id, replacing one shown before under the same id.
     */
    public static void showNotification(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) MainApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
