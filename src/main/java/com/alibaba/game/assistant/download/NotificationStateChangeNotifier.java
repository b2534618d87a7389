/*
 * Shows a download's progress as an ongoing notification and forwards each download event to an
 * optional delegate. Each callback first updates the shared SimpleDownloadRecord in place and
 * rebuilds a RemoteViews through NotificationBuilder. It then reposts the one Notification under
 * the record id and logs a stat event, and only after that calls the delegate. Buttons in the view
 * carry PendingIntents: pause and retry go to DownloadReceiver, which finds this instance through
 * the factory and calls handleAction; install goes to NavigatorService.
 */
package com.alibaba.game.assistant.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.brivovia.library.stat.event.StatManager;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.util.FileUtil;
import cn.brivovia.library.util.FormatUtil;
import cn.brivovia.library.util.NotificationUtil;
import cn.brivovia.library.util.TimeUtil;

import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.R;
import com.alibaba.game.assistant.navigator.NavigatorService;

class NotificationStateChangeNotifier implements IDownloadStateChangeNotifier {

    private static final Logger logger = Logger.getLogger(NotificationStateChangeNotifier.class.getName());

    private final SimpleDownloadRecord downloadRecord;

    private final Context context;

    /**
     * Built once and reused; every callback replaces contentView, flags and ticker and reposts it
     * under the same id, so the notification updates in place rather than stacking.
     */
    private final Notification notification;

    private final NotificationBuilder notificationHelper;

    /**
     * Equal to the record id, which the action intents also carry so DownloadReceiver can find
     * this notifier again.
     */
    private final int notificationId;

    /**
     * Optional listener that receives every callback after the notification is updated;
     * setDelegate can replace it at any time.
     */
    private IDownloadStateChangeNotifier delegate;

    public void setDelegate(IDownloadStateChangeNotifier delegate) {
        this.delegate = delegate;
    }

    public NotificationStateChangeNotifier(Context context, SimpleDownloadRecord info, IDownloadStateChangeNotifier delegate) {
        // Every callback reads the record, so a null record is rejected here.
        if (info == null) {
            throw new IllegalArgumentException("SimpleDownloadRecord is null");
        }

        this.downloadRecord = info;
        this.context = context;

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this.context);
        notifyBuilder.setWhen(System.currentTimeMillis());

        // Lollipop and later use a different small‑icon resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notifyBuilder.setSmallIcon(R.mipmap.notification_aphla_icon);
        } else {
            notifyBuilder.setSmallIcon(R.mipmap.notification_icon);
        }
        // The tap target for the notification body, separate from the button intents built by
        // buildView.
        notifyBuilder.setContentIntent(NotificationBuilder.createContentIntent(this.context));
        notification = notifyBuilder.build();

        notificationHelper = new NotificationBuilder();
        notificationId = info.recordId;
        this.delegate = delegate;
    }

    @Override
    public void onPrepare() {
        logger.d("onPrepare");

        notificationHelper.setStatus(32);
        String btnLabel = "暂停";
        notificationHelper.setContent(downloadRecord.gameName, "启动下载中...", "", btnLabel, R.mipmap.icon_notify_download, 0);
        // No PendingIntent is supplied while the download is starting, so the button gets no
        // action yet.
        RemoteViews notificationView = notificationHelper.buildView(context, null);
        notification.contentView = notificationView;
        // FLAG_NO_CLEAR keeps the notification from being swiped away while the download is
        // active. Complete, error and pause switch to FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.tickerText = downloadRecord.gameName + " 启动下载";
        NotificationUtil.showNotification(notificationId, notification);
        StatManager.statDownload(String.valueOf(downloadRecord.gameId), "Start");

        if (delegate != null) {
            delegate.onPrepare();
        }
    }

    @Override
    public void onProgressUpdate(long downloadedBytes, long totalLength, long realTimeSpeed) {
        // 文件大小为0
        if (totalLength == 0) {
            if (delegate != null) {
                delegate.onProgressUpdate(downloadedBytes, totalLength, realTimeSpeed);
            }
            return;
        }
        downloadRecord.downloadedBytes = downloadedBytes;
        // Each progress event sets state 1 and resets the error state; onComplete sets 3 and
        // onError 4.
        downloadRecord.downloadState = 1;
        downloadRecord.errorState = SimpleDownloadRecord.DEFAULT_ERROR_STATE;
        long progressDownloadedBytes = downloadRecord.downloadedBytes;
        downloadRecord.fileLength = totalLength;
        // If downloaded bytes exceed the total, only the displayed value is clamped just below it.
        // Total 1,000,000 with 1,000,050 downloaded shows 999,900, while the record keeps the raw
        // count.
        if (downloadRecord.fileLength - downloadRecord.downloadedBytes < 0) {
            progressDownloadedBytes = totalLength - totalLength / 10000;
        }

        // A negative total still updates the record and reaches the delegate but does not repost
        // the notification.
        if (totalLength > 0) {
            double progress = FormatUtil.getPercent(progressDownloadedBytes, totalLength);

            String speed = FormatUtil.formatSize(realTimeSpeed) + "/s";
            if (realTimeSpeed > 0) {
                // Remaining time is (total − shown) / speed, truncated to int. With 5,000,000
                // bytes left at 1,000,000 per second it is 5, and the suffix is added only when
                // the result is above 0.
                int remainingTime = (int) ((totalLength - progressDownloadedBytes) / realTimeSpeed);
                if (remainingTime > 0) {
                    speed = speed + "(剩" + TimeUtil.formatRemainingTime(remainingTime) + ")";
                }
            }
            notificationHelper.setStatus(64);
            String stateLabel = "暂停";
            notificationHelper.setContent(downloadRecord.gameName, speed, FormatUtil.formatPercent(progress), stateLabel,
                    R.mipmap.icon_notify_download, (int) progress);
            // While downloading, the button sends ACTION_PAUSE back through DownloadReceiver.
            PendingIntent newPendingIntent = createActionIntent(ACTION_PAUSE, this);
            notification.contentView = notificationHelper.buildView(context, newPendingIntent);
            notification.flags = Notification.FLAG_NO_CLEAR;
            NotificationUtil.showNotification(notificationId, notification);
        }

        if (delegate != null) {
            delegate.onProgressUpdate(downloadedBytes, totalLength, realTimeSpeed);
        }
    }

    @Override
    public void onComplete(long downloadedBytes, long totalLength, long timeCost, String url) {
        logger.d("onComplete " + downloadedBytes + "b " + totalLength + "b " + timeCost + "s " + url);
        // Posts the install state: auto‑cancel on tap, with the button pointing at
        // NavigatorService instead of the receiver.
        downloadRecord.downloadState = 3;
        downloadRecord.downloadedBytes = downloadedBytes;
        notificationHelper.setStatus(NotificationBuilder.STATUS_COMPLETE);
        String stateLabel = "安装";
        notificationHelper.setContent(downloadRecord.gameName, "下载完成，点击安装", "", stateLabel, R.mipmap.icon_notify_install, 0);
        PendingIntent newPendingIntent = createInstallIntent(this);
        notification.tickerText = downloadRecord.gameName + " 下载完成";
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = notificationHelper.buildView(context, newPendingIntent);
        NotificationUtil.showNotification(notificationId, notification);
        StatManager.statDownload(String.valueOf(downloadRecord.gameId), "Success");
        // Runs after the notification is posted and before the delegate hears of completion.
        FileUtil.handleDownloadedFile(MainApp.getInstance(), downloadRecord.destPath);

        if (delegate != null) {
            delegate.onComplete(downloadedBytes, totalLength, timeCost, url);
        }
    }

    @Override
    @SuppressWarnings("ResourceType")
    public void onError(long downloadedBytes, int errorCode) {
        logger.d("onError " + downloadedBytes + "b " + errorCode);
        downloadRecord.downloadedBytes = downloadedBytes;
        downloadRecord.errorState = 900;
        downloadRecord.downloadState = 4;
        downloadRecord.errorState = errorCode;

        // Progress is computed against the fileLength held in the record, which onProgressUpdate
        // keeps current, not against a total passed in.
        double progress = FormatUtil.getPercent(downloadedBytes, downloadRecord.fileLength);

        notification.tickerText = downloadRecord.gameName + " 下载失败";
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationHelper.setStatus(256);
        String stateLabel = "重试";
        notificationHelper
                .setContent(downloadRecord.gameName, "下载失败", FormatUtil.formatPercent(progress), stateLabel, R.mipmap.icon_notify_pause, (int) progress);
        // Retry is not matched by name in handleAction; it falls to the default branch and
        // restarts the download.
        PendingIntent newPendingIntent = createActionIntent(ACTION_RETRY, this);
        notification.contentView = notificationHelper.buildView(context, newPendingIntent);
        NotificationUtil.showNotification(notificationId, notification);
        StatManager.statDownload(String.valueOf(downloadRecord.gameId), "Fail");
        if (delegate != null) {
            delegate.onError(downloadedBytes, errorCode);
        }
    }

    public String getPath() {
        return downloadRecord.destPath;
    }

    public SimpleDownloadRecord getDownloadRecord() {
        return downloadRecord;
    }

    /**
     * ACTION_PAUSE stops the download and shows a paused view whose button sends ACTION_RETRY. Any
     * other value restarts the download through DownloadAssistant and hands over the current
     * delegate, not this notifier.
     */
    public void handleAction(int action) {
        logger.e("DownloadReceiver#NotificationStateChangeNotifier#handleActionFromIntent#action:%d", action);
        if (downloadRecord != null) {
            switch (action) {
            case ACTION_PAUSE:
                DownloadAssistant.stopDownload(downloadRecord.recordId);

                notificationHelper.setStatus(128);
                // Uses the byte counts last stored in the record, since pausing brings no new
                // figures.
                double progress = FormatUtil.getPercent(downloadRecord.downloadedBytes, downloadRecord.fileLength);
                String actionLabel = "继续";
                notificationHelper.setContent(downloadRecord.gameName, "暂停中", FormatUtil.formatPercent(progress), actionLabel,
                        R.mipmap.icon_notify_download, (int) progress);

                PendingIntent pendingIntent = createActionIntent(ACTION_RETRY, this);
                notification.contentView = notificationHelper.buildView(context, pendingIntent);
                notification.tickerText = downloadRecord.gameName + " 暂停下载";
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                NotificationUtil.showNotification(notificationId, notification);
                break;
            default: // Resume
                DownloadAssistant.startDownload(downloadRecord, delegate);
                break;
            }
        }
    }

    /**
     * setType with the record id makes intents for different records unequal under
     * Intent.filterEquals, which ignores extras. Without it, request code 0 with
     * FLAG_UPDATE_CURRENT would make all notifications share one PendingIntent and overwrite each
     * other's extras.
     */
    private PendingIntent createActionIntent(int action, NotificationStateChangeNotifier notifier) {
        Intent intent = new Intent(context, DownloadReceiver.class);
        intent.setType(String.valueOf(notifier.getDownloadRecord().recordId));
        intent.putExtra("notify_intent_action", action);
        intent.putExtra("notify_intent_notify_id", notifier.getDownloadRecord().recordId);
        intent.putExtra("notify_intent_data", notifier.getDownloadRecord());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 0xFFFFFFFF is -1 as an int; handleAction would treat it like any other non‑pause value and
     * restart.
     */
    public static final int ACTION_NONE = 0xFFFFFFFF;

    public static final int ACTION_PAUSE = 0x0001;

    public static final int ACTION_RETRY = 0x0002;

    /**
     * Builds a service intent tagged "InstallManager" with the record and state 3 in a nested
     * Bundle, and uses the same setType trick to keep it distinct per record.
     */
    private PendingIntent createInstallIntent(NotificationStateChangeNotifier notifier) {

        Intent intent = new Intent(context, NavigatorService.class);
        intent.setType(String.valueOf(notifier.getDownloadRecord().recordId));
        intent.putExtra("action_type", "InstallManager");
        Bundle bundle = new Bundle();
        bundle.putParcelable("SimpleDownloadRecord", notifier.getDownloadRecord());
        bundle.putInt("state", 3);

        intent.putExtra("InstallManager", bundle);

        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * DownloadReceiver calls get with the notify id; a null result sends it to its fallback
     * restart path.
     */
    public static interface Factory {

        NotificationStateChangeNotifier create(Context context, SimpleDownloadRecord info, IDownloadStateChangeNotifier delegate);

        NotificationStateChangeNotifier get(int recordId);
    }
}
