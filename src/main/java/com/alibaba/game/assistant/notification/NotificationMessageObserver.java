/*
 * Turns each push message into its own system notification. onMessage parses the module data as
 * JSON and takes a fresh id from a counter shared by all calls. It then builds a MainActivity
 * intent carrying the push extras and the message's URL, and posts the notification under that id.
 * Malformed JSON is logged and shows nothing.
 */
package com.alibaba.game.assistant.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.util.NotificationUtil;

import com.alibaba.game.assistant.MainActivity;
import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.R;
import com.alibaba.game.assistant.accs.IAgooMsgObserver;
import com.alibaba.game.assistant.navigator.push.PushMessageHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a push message as a notification: the module data's "title", "content" and page "url".
 * Tapping it opens MainActivity with the push extras (PushMessageHelper).
 */
public class NotificationMessageObserver implements IAgooMsgObserver {

    private static final Logger logger = Logger.getLogger(NotificationMessageObserver.class.getName());

    private static final String ACTION_MAIN = "com.netease.mrzh.aligames.action.MAIN";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_URL = "url";

    /** Push notifications take ids from here on, apart from the download notifications. */
    private static final int NOTIFY_ID_BASE = 0x50000;

    private static class Holder {
        private static final NotificationMessageObserver INSTANCE = new NotificationMessageObserver();
    }

    /**
     * The counter only grows and is read and bumped under the instance lock, so concurrent calls
     * get distinct ids. The first message gets 0x50000, the next 0x50001.
     */
    private int nextNotifyId = NOTIFY_ID_BASE;

    private NotificationMessageObserver() {
    }

    public static NotificationMessageObserver getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onMessage(String module, String moduleData) {
        try {
            JSONObject json = new JSONObject(moduleData);
            // optString gives "" for a missing key, so a message without a title or URL still
            // shows, with empty text.
            String title = json.optString(KEY_TITLE);
            String content = json.optString(KEY_CONTENT);
            String url = json.optString(KEY_URL);

            int notifyId;
            synchronized (this) {
                notifyId = nextNotifyId++;
            }
            Context context = MainApp.getInstance();
            Intent intent = new Intent(ACTION_MAIN);
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PushMessageHelper.KEY_PUSH_MESSAGE, true);
            intent.putExtra(PushMessageHelper.KEY_MODULE, module);
            intent.putExtra(PushMessageHelper.KEY_URL, url);
            // The notification id doubles as the request code, so each message gets its own
            // PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would give older
            // notifications the newest URL.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Lollipop and later use the notification_aphla_icon drawable; older versions use
            // notification_icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.mipmap.notification_aphla_icon);
            } else {
                builder.setSmallIcon(R.mipmap.notification_icon);
            }
            // Auto-cancel removes the notification once the user taps it.
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            Notification notification = builder.build();
            NotificationUtil.showNotification(notifyId, notification);
        } catch (JSONException e) {
            logger.error(e);
        }
    }
}
