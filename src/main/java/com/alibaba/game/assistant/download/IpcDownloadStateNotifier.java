/*
 * Forwards download state events to another process through an IIPCCallback. Each event's
 * arguments go into a Bundle under the key names that DownloadAssistant.toIpcCallback reads. A
 * RemoteException means the event did not arrive. For prepare and progress events it is only
 * logged. For completion and error events a stat event marked "forgDead" is committed as well. A
 * completion that cannot be delivered also starts AfuAdapter on the record directly, with
 * AfuFallbackCallback.
 */
package com.alibaba.game.assistant.download;

import android.os.Bundle;
import android.os.RemoteException;

import cn.brivovia.library.ipc.IIPCCallback;
import cn.brivovia.library.stat.StatUtil;

import com.alibaba.game.assistant.afu.AfuAdapter;

import java.util.HashMap;
import java.util.Map;

class IpcDownloadStateNotifier implements IDownloadStateChangeNotifier {
    final IIPCCallback callback;
    final SimpleDownloadRecord record;
    final DownloadExecutor executor;

    IpcDownloadStateNotifier(DownloadExecutor executor, IIPCCallback callback, SimpleDownloadRecord record) {
        this.executor = executor;
        this.callback = callback;
        this.record = record;
    }

    @Override
    public void onPrepare() {
        Bundle data = new Bundle();
        data.putString("DownloadNotifierCallbackMethod", "onPrepare");
        try {
            this.callback.onCallback(data);
        } catch (RemoteException e) {
            DownloadExecutor.statLogger.warn(e);
        }
    }

    @Override
    public void onProgressUpdate(long downloadedBytes, long fileLength, long speed) {
        Bundle data = new Bundle();
        data.putString("DownloadNotifierCallbackMethod", "onProgressUpdate");
        data.putLong("downloadedBytes", downloadedBytes);
        data.putLong("fileLength", fileLength);
        data.putLong("speed", speed);
        try {
            this.callback.onCallback(data);
        } catch (RemoteException e) {
            DownloadExecutor.statLogger.warn(e);
            // Logs the progress values that could not be delivered.
            DownloadExecutor.statLogger.warn(
                    String.format("background onProgressUpdate,downloadedBytes:%s,fileLength:%s,speed:%s",
                            downloadedBytes, fileLength, speed));
        }
    }

    @Override
    public void onComplete(long downloadedBytes, long fileLength, long totalTimeInSeconds, String url) {
        Bundle data = new Bundle();
        data.putString("DownloadNotifierCallbackMethod", "onComplete");
        data.putLong("downloadedBytes", downloadedBytes);
        data.putLong("fileLength", fileLength);
        data.putLong("totalTimeInSeconds", totalTimeInSeconds);
        data.putString("url", url);
        try {
            this.callback.onCallback(data);
        } catch (RemoteException e) {
            // The receiving process is gone: report it and hand the file over directly
            Map<String, String> params = new HashMap<>();
            params.put("url", url);
            params.put("path", this.record.destPath);
            // "1" marks the event as sent after the callback to the other process failed.
            params.put("forgDead", "1");
            StatUtil.commitEvent("afu_download_complete", params);
            // Hands the stored record to AfuAdapter directly; on success AfuFallbackCallback calls
            // killOtherProcesses.
            AfuAdapter.getInstance().startAfu(this.record, new AfuFallbackCallback(this));
            DownloadExecutor.statLogger.warn(e);
        }
    }

    @Override
    public void onError(long downloadedBytes, int errorState) {
        Bundle data = new Bundle();
        data.putString("DownloadNotifierCallbackMethod", "onError");
        data.putLong("downloadedBytes", downloadedBytes);
        data.putInt("errorCode", errorState);
        try {
            this.callback.onCallback(data);
        } catch (RemoteException e) {
            Map<String, String> params = new HashMap<>();
            // onError receives no URL, so the record's appUrl is reported.
            params.put("url", this.record.appUrl);
            params.put("path", this.record.destPath);
            params.put("forgDead", "1");
            params.put("errorCode", String.valueOf(errorState));
            params.put("downloadedBytes", String.valueOf(downloadedBytes));
            StatUtil.commitEvent("afu_download_fail", params);
            DownloadExecutor.statLogger.warn(e);
        }
    }
}
