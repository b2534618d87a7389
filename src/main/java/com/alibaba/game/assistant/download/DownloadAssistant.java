/*
 * Starts and stops downloads from whichever process calls it. In the main process a request is
 * packed into a Bundle with a "cmd" code and sent through IPCManager to DownloadExecutor. In any
 * other process DownloadManager is called directly. Events coming back over IPC arrive as Bundles
 * named by "DownloadNotifierCallbackMethod", and toIpcCallback turns them back into calls on the
 * caller's notifier. startDownloadFromUrl accepts only URLs on a fixed host set that contain
 * ".apk?", and builds a record from the URL.
 */
package com.alibaba.game.assistant.download;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.brivovia.library.base.EnvSetting;
import cn.brivovia.library.ipc.IPCCallback;
import cn.brivovia.library.ipc.IPCManager;
import cn.brivovia.library.env.ProcessUtil;
import cn.brivovia.library.stat.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class DownloadAssistant {

    private static final Logger logger = Logger.getLogger(DownloadAssistant.class.getName());

    public static final String DOWNLOAD_RECORD_KEY = "download_record";

    /**
     * Hosts accepted by startDownloadFromUrl; the parsed host is matched with String equality, so
     * only exact host strings pass.
     */
    private static final Set<String> trustedHosts = new HashSet<String>();

    static {
        trustedHosts.add("files-a.example");
        trustedHosts.add("files-b.example");
        trustedHosts.add("files-c.example");
    }

    /**
     * The "?" is part of the match, so a URL that ends in ".apk" with no query string is rejected.
     */
    private static final String APK_URL_MARKER = ".apk?";

    /**
     * The notifier may be null; in the main process that sends no IPC callback, so no events come
     * back.
     */
    public static void startDownload(SimpleDownloadRecord record, @Nullable IDownloadStateChangeNotifier notifier) {
        if (ProcessUtil.getInstance().isMain()) {
            Bundle downloadParams = new Bundle();
            downloadParams.putParcelable(DOWNLOAD_RECORD_KEY, record);
            // "cmd" selects the operation on the receiving side.
            downloadParams.putInt("cmd", DownloadExecutor.DOWNLOAD_START);
            IPCManager.getInstance().execute(DownloadExecutor.class, toIpcCallback(notifier), downloadParams);
        } else {
            DownloadManager downloadManager = DownloadManager.getInstance();
            boolean isDownloading = downloadManager.isDownloading(record.recordId);
            if (isDownloading) {
            }
            // The factory wraps the caller's notifier, which may be null, into the one
            // DownloadManager reports to.
            IDownloadStateChangeNotifier downloadStateChangeNotifier = NotifierFactory.getInstance().create(
                    EnvSetting.getInstance().getContext(), record, notifier);

            // The record's own flag decides whether the download may run without Wi-Fi.
            downloadManager.startDownload(record, downloadStateChangeNotifier, record.canDownloadInNoWifi);
        }
    }

    /**
     * Splits on the process the same way as startDownload, but the IPC request carries only the
     * game id and no callback.
     */
    public static void stopDownload(int gameId) {
        logger.error("DownloadReceiver#DownloadAssistant#stopDownload#gameId:%d", gameId);
        if (ProcessUtil.getInstance().isMain()) {
            Bundle downloadParams = new Bundle();
            downloadParams.putInt("gameId", gameId);
            downloadParams.putInt("cmd", DownloadExecutor.DOWNLOAD_STOP);
            IPCManager.getInstance().execute(DownloadExecutor.class, null, downloadParams);
        } else {
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.stopDownload(gameId);
        }
    }

    /**
     * Reads the key names that IpcDownloadStateNotifier writes, so both sides must change
     * together; a method name matching none of the four branches is ignored.
     */
    private static IPCCallback toIpcCallback(@Nullable final IDownloadStateChangeNotifier notifier) {
        return notifier == null ? null : new IPCCallback() {
            @Override
            public void onCallback(Bundle bundle) {

                String callbackMethodName = bundle.getString("DownloadNotifierCallbackMethod");
                if (TextUtils.equals(callbackMethodName, "onPrepare")) {
                    notifier.onPrepare();
                } else if (TextUtils.equals(callbackMethodName, "onProgressUpdate")) {

                    long downloadedBytes = bundle.getLong("downloadedBytes");
                    long fileLength = bundle.getLong("fileLength");
                    long speed = bundle.getLong("speed");

                    notifier.onProgressUpdate(downloadedBytes, fileLength, speed);
                } else if (TextUtils.equals(callbackMethodName, "onComplete")) {
                    long downloadedBytes = bundle.getLong("downloadedBytes");
                    long fileLength = bundle.getLong("fileLength");
                    // The duration travels under "totalTimeInSeconds" and is passed on as the
                    // third onComplete argument.
                    long timeConsume = bundle.getLong("totalTimeInSeconds");
                    String url = bundle.getString("url");
                    notifier.onComplete(downloadedBytes, fileLength, timeConsume, url);

                } else if (TextUtils.equals(callbackMethodName, "onError")) {
                    long downloadedBytes = bundle.getLong("downloadedBytes");
                    int errorCode = bundle.getInt("errorCode");
                    notifier.onError(downloadedBytes, errorCode);

                }
            }
        };
    }

    public static boolean startDownloadFromUrl(String url) {

        if (!TextUtils.isEmpty(url)) {
            String host = Uri.parse(url).getHost();
            if (host != null && trustedHosts.contains(host)) {
                int hostIndex = url.indexOf(host);
                if (hostIndex != -1) {
                    int apkUrlMarkerIndex = url.indexOf(APK_URL_MARKER, hostIndex + host.length());
                    int slashIndex = url.lastIndexOf('/', apkUrlMarkerIndex);
                    // lastIndexOf at the marker index can only return a smaller index, since that
                    // character is '.'; the check fails only when the marker is missing and both
                    // indexes are -1.
                    if (slashIndex < apkUrlMarkerIndex) {
                        // File name from the last path segment up to and including ".apk"
                        String fileName = url.substring(slashIndex + 1,
                                apkUrlMarkerIndex + APK_URL_MARKER.length() - 1);
                        // The name already ends in ".apk", so the record constructor keeps it as
                        // the file name; no notifier is attached.
                        startDownload(new SimpleDownloadRecord(SimpleDownloadRecord.NO_GAME_ID, fileName, url), null);

                        return true;
                    }
                }
            }
        }

        return false;
    }
}
