/*
 * Handles broadcasts fired by the download notification's buttons. It reads the action and notify
 * id, then passes the action to the live notifier registered under that id. When no notifier is
 * found, it restarts the download from the record parcelled into the intent, with no delegate.
 */
package com.alibaba.game.assistant.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.library.stat.log.Logger;

public class DownloadReceiver extends BroadcastReceiver {

    public static final String ACTION_DOWNLOAD_RECEIVER = "com.alibaba.game.download.action.DOWNLOAD_RECEIVER";

    private static final Logger logger = Logger.getLogger(DownloadReceiver.class.getName());

    @Override
    public void onReceive(Context context, Intent i) {
        logger.e("DownloadReceiver#onReceive");
        // Only intents that carry an action extra are handled; anything else is logged and
        // ignored.
        if (i.hasExtra("notify_intent_action")) {
            int action = i.getIntExtra("notify_intent_action", -1);
            int notifyId = i.getIntExtra("notify_intent_notify_id", 0);

            // The notify id is the record id that createActionIntent stored, so this finds the
            // notifier that posted the notification.
            NotificationStateChangeNotifier notifier = NotifierFactory.getInstance().get(notifyId);
            if (notifier != null) {
                notifier.handleAction(action);
            } else {
                // The fallback ignores the action value, so even a pause tap starts the download
                // again once the notifier is gone.
                SimpleDownloadRecord info = i.getParcelableExtra("notify_intent_data");
                if (info != null) {
                    DownloadAssistant.startDownload(info, null);
                }
            }

        }
    }
}
