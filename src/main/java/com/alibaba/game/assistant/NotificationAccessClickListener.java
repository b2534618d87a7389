/*
 * Dialog click handler that sends the user to the system's notification-listener settings screen.
 * It keeps only the Context used to start that screen; the activity argument is not stored.
 */
package com.alibaba.game.assistant;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The OK button of the notification-access dialog: opens the notification-access settings.
 */
class NotificationAccessClickListener implements DialogInterface.OnClickListener {
    final Context context;

    NotificationAccessClickListener(MainActivity activity, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }
}
