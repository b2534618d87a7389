/*
 * Receives download commands over IPC and routes them by the int under "cmd" in the incoming
 * Bundle. Start and resume both unparcel a SimpleDownloadRecord from "download_record" and pass it
 * to the DownloadManager singleton. The record goes with a notifier built by NotifierFactory,
 * which wraps an IPC notifier when the caller supplied a callback. Stop reads a plain "gameId" int
 * instead of a record. handleBusiness returns null whatever the command, so any reply to the
 * caller has to come through the callback.
 */
package com.alibaba.game.assistant.download;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.library.base.EnvSetting;
import cn.brivovia.library.ipc.IIPCBusiness;
import cn.brivovia.library.ipc.IIPCCallback;
import cn.brivovia.library.stat.log.Logger;

public class DownloadExecutor implements IIPCBusiness {

    static final Logger statLogger = Logger.getLogger(DownloadExecutor.class.getName());

    /**
     * Command codes compared against the "cmd" value in handleBusiness.
     */
    public static final int DOWNLOAD_START = 0x0;

    public static final int DOWNLOAD_STOP = 0x01;

    public static final int DOWNLOAD_STOP_ALL = 0x02;

    public static final int DOWNLOAD_CANCEL = 0x03;

    public static final int DOWNLOAD_RESUME = 0x04;

    public static final int DOWNLOAD_RESUME_ALL = 0x05;

    public static final int DOWNLOAD_INSTALL = 0x06;

    private static final String TAG = DownloadExecutor.class.getSimpleName();


    private Context mContext;

    public DownloadExecutor() {
        mContext = EnvSetting.getInstance().getContext();
    }

    @Override
    public IIPCBusiness getBusiness() {
        return this;
    }

    @Override
    public Bundle handleBusiness(Bundle data, IIPCCallback callback) {
        // Bundle.getInt returns 0 when the key is absent, so a Bundle with no "cmd" is handled as
        // DOWNLOAD_START.
        int cmd = data.getInt("cmd");
        switch (cmd) {
        case DOWNLOAD_START:
            startDownload(data, callback);
            break;
        case DOWNLOAD_STOP:
            stopDownload(data);
            break;
        case DOWNLOAD_STOP_ALL:
            stopAllDownload(data);
            break;
        case DOWNLOAD_CANCEL:
            cancelDownload(data);
            break;
        case DOWNLOAD_RESUME:
            resumeDownload(data, callback);
            break;
        case DOWNLOAD_RESUME_ALL:
            resumeAllDownload();
            break;
        case DOWNLOAD_INSTALL:
            installDownloadApp(data);
            break;
        }
        return null;
    }

    private void startDownload(Bundle data, IIPCCallback callback) {
        // The class loader must be set before getParcelable, or the Bundle cannot unmarshal
        // SimpleDownloadRecord when it arrives from another process.
        data.setClassLoader(SimpleDownloadRecord.class.getClassLoader());
        SimpleDownloadRecord downloadRecord = data.getParcelable("download_record");
        if (downloadRecord != null) {
            statLogger.e("DownloadReceiver#DownloadExecutor#startDownload#gameId:%d", downloadRecord.recordId);
            if (DownloadManager.getInstance().isDownloading(downloadRecord.recordId)) {
            }
        }
        // The record's own canDownloadInNoWifi flag decides whether the manager may download
        // without Wi‑Fi.
        DownloadManager.getInstance().startDownload(downloadRecord, getAdaptDownloadStateChangeListener(downloadRecord, callback), downloadRecord.canDownloadInNoWifi);

    }

    private void stopDownload(Bundle data) {
        // Stop is keyed by a bare int rather than a record; a missing "gameId" reads as 0.
        int gameId = data.getInt("gameId");
        statLogger.e("DownloadReceiver#DownloadExecutor#stopDownload#gameId:%d", gameId);
        DownloadManager.getInstance().stopDownload(gameId);
    }

    private void stopAllDownload(Bundle data) {

    }

    private void cancelDownload(Bundle data) {

    }

    private void resumeDownload(Bundle data, IIPCCallback callback) {
        // Resume goes through the start path, so its Bundle must carry the same "download_record"
        // parcelable as a start.
        startDownload(data, callback);
    }

    private void resumeAllDownload() {

    }

    private void installDownloadApp(Bundle data) {}

    /**
     * The IPC notifier is created only when a callback exists; otherwise the factory receives null
     * as the delegate, and the returned notifier is the one the manager reports to.
     */
    private IDownloadStateChangeNotifier getAdaptDownloadStateChangeListener(SimpleDownloadRecord info, IIPCCallback callback) {
        IpcDownloadStateNotifier ipcNotifier = null;
        if (callback != null) {
            ipcNotifier = new IpcDownloadStateNotifier(this, callback, info);
        }
        return NotifierFactory.getInstance().create(EnvSetting.getInstance().getContext(), info, ipcNotifier);
    }

}
