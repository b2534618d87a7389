/*
 * Holds the text, icon and progress of one download notification and turns them into a RemoteViews
 * on the download_notification layout. Callers set status and content first and then call
 * buildView. createContentIntent supplies the tap action that opens MainActivity.
 */
package com.alibaba.game.assistant.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.game.assistant.MainActivity;
import com.alibaba.game.assistant.R;

/**
 * Content of the download notification: title, status text, percent, progress and one button.
 */
class NotificationBuilder {

    /**
     * Only this status hides the progress bar; any other value leaves it shown.
     */
    static final int STATUS_COMPLETE = 512;

    private int status;
    private String title;
    private String statusText;
    private String percent;
    private String buttonLabel;
    private int buttonIcon;
    private int progress;

    static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call returns the same PendingIntent,
        // with its extras replaced by the latest intent's.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    void setStatus(int status) {
        this.status = status;
    }

    void setContent(String title, String statusText, String percent, String buttonLabel, int buttonIcon, int progress) {
        this.title = title;
        this.statusText = statusText;
        this.percent = percent;
        this.buttonLabel = buttonLabel;
        this.buttonIcon = buttonIcon;
        this.progress = progress;
    }

    /**
     * The button fires buttonIntent; without one it does nothing. A finished download shows no
     * progress.
     */
    RemoteViews buildView(Context context, PendingIntent buttonIntent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.download_notification);
        views.setTextViewText(R.id.download_notify_title, title);
        views.setTextViewText(R.id.download_notify_status, statusText);
        views.setTextViewText(R.id.download_notify_percent, percent);
        // progress is measured against SimpleDownloadRecord.PROGRESS_MAX, so callers must scale it
        // to that range. The bar is never indeterminate.
        views.setProgressBar(R.id.download_notify_progress, SimpleDownloadRecord.PROGRESS_MAX, progress, false);
        views.setViewVisibility(R.id.download_notify_progress, status == STATUS_COMPLETE ? View.GONE : View.VISIBLE);
        views.setImageViewResource(R.id.download_notify_btn_icon, buttonIcon);
        views.setTextViewText(R.id.download_notify_btn_label, buttonLabel);
        if (buttonIntent != null) {
            views.setOnClickPendingIntent(R.id.download_notify_btn, buttonIntent);
        }
        return views;
    }
}
