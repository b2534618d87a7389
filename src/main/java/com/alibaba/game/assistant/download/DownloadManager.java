/*
 * Keeps at most one running DownloadTask per record id and relays the task's callbacks to one
 * notifier per record. Two concurrent maps hold the shared state: tasks marks what is running and
 * notifiers marks who is listening. startDownload and stopDownload are synchronized, while the
 * listener callbacks only touch the maps. A finished or failed task removes both entries before
 * the notifier hears the outcome, so isDownloading is already false by then.
 */
package com.alibaba.game.assistant.download;

import cn.brivovia.library.base.EnvSetting;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.util.APNUtil;
import cn.uc.downloadlib.logic.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one DownloadTask a record, keyed by recordId. A record's notifier is kept only while its
 * download runs.
 */
public class DownloadManager {

    private static final Logger LOG = Logger.getLogger(DownloadManager.class.getName());

    private static class SingletonHolder {

        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    /**
     * A key is present only while a download runs for that record. Entries are added only in
     * startDownload and removed by a stop, a finish or an error.
     */
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>();

    private final Map<Integer, IDownloadStateChangeNotifier> notifiers = new ConcurrentHashMap<Integer, IDownloadStateChangeNotifier>();

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isDownloading(int recordId) {
        return tasks.containsKey(recordId);
    }

    public IDownloadStateChangeNotifier getNotifier(int recordId) {
        return notifiers.get(recordId);
    }

    /**
     * A record already downloading keeps its task and takes the new notifier.
     */
    public synchronized void startDownload(SimpleDownloadRecord record, IDownloadStateChangeNotifier notifier,
            boolean canDownloadInNoWifi) {
        // For example, a second call for record 7 while it runs only swaps the notifier, or drops
        // it when the new one is null. It neither restarts the transfer nor calls onPrepare again.
        if (tasks.containsKey(record.recordId)) {
            putNotifier(record.recordId, notifier);
            return;
        }
        // The Wi-Fi check is skipped when mobile data is allowed. Otherwise any state other than
        // WIFI, including no network, fails with ERROR_NETWORK before anything is stored.
        if (!canDownloadInNoWifi
                && APNUtil.getNetworkState(EnvSetting.getInstance().getContext()) != APNUtil.NetworkState.WIFI) {
            LOG.info("download %d refused: no wifi", record.recordId);
            if (notifier != null) {
                notifier.onError(record.downloadedBytes, SimpleDownloadRecord.ERROR_NETWORK);
            }
            return;
        }
        putNotifier(record.recordId, notifier);
        if (notifier != null) {
            notifier.onPrepare();
        }
        try {
            DownloadTask task = new DownloadTask(record.recordId, record.appUrl, new File(record.destPath),
                    record.fileLength, new TaskListener(record));
            // The task is stored before start. If start ran the task to its end at once,
            // onFinished's removal would then come first, and a later put would leave a stale
            // entry.
            tasks.put(record.recordId, task);
            task.start();
        } catch (Exception e) {
            LOG.warn(e);
            // When building or starting the task throws, the notifier registered above is taken
            // back and told ERROR_FILE_NOT_FOUND.
            IDownloadStateChangeNotifier removed = notifiers.remove(record.recordId);
            if (removed != null) {
                removed.onError(record.downloadedBytes, SimpleDownloadRecord.ERROR_FILE_NOT_FOUND);
            }
        }
    }

    public synchronized void stopDownload(int recordId) {
        // The notifier is removed first, so a callback arriving during stop finds no one to tell.
        notifiers.remove(recordId);
        DownloadTask task = tasks.remove(recordId);
        if (task != null) {
            task.stop();
        }
    }

    private void putNotifier(int recordId, IDownloadStateChangeNotifier notifier) {
        if (notifier != null) {
            notifiers.put(recordId, notifier);
        } else {
            notifiers.remove(recordId);
        }
    }

    /**
     * Library codes: 300 a wrong answer, 302 a wrong content type, 308 an I/O failure, 309 a saved
     * file that does not fit, 314 a body that ended early.
     */
    static int toErrorState(int code, int responseCode) {
        // For example, code 300 with response 404 gives ERROR_FILE_NOT_FOUND, with 302 gives
        // ERROR_REDIRECT_LOOP, and with 500 gives ERROR_SERVER. Any code not listed falls to
        // ERROR_IO.
        switch (code) {
        case 300:
            if (responseCode == 404) {
                return SimpleDownloadRecord.ERROR_FILE_NOT_FOUND;
            }
            if (responseCode >= 300 && responseCode < 400) {
                return SimpleDownloadRecord.ERROR_REDIRECT_LOOP;
            }
            return SimpleDownloadRecord.ERROR_SERVER;
        case 302:
            return SimpleDownloadRecord.ERROR_SERVER;
        case 308:
        case 314:
            return SimpleDownloadRecord.ERROR_NETWORK;
        case 309:
            return SimpleDownloadRecord.ERROR_SIZE_MISMATCH;
        default:
            return SimpleDownloadRecord.ERROR_IO;
        }
    }

    private class TaskListener implements DownloadTask.Listener {

        private final SimpleDownloadRecord record;

        TaskListener(SimpleDownloadRecord record) {
            this.record = record;
        }

        @Override
        public void onReceiveFileLength(int fileId, long fileLength) {
            // Updates the shared record in place, so anyone holding it sees the length the server
            // reported.
            record.fileLength = fileLength;
        }

        @Override
        public void onProgress(int fileId, long receivedLength, long totalLength, long speed) {
            IDownloadStateChangeNotifier notifier = notifiers.get(fileId);
            if (notifier != null) {
                notifier.onProgressUpdate(receivedLength, totalLength, speed);
            }
        }

        @Override
        public void onFinished(int fileId, long receivedLength, long totalLength, long costMillis) {
            tasks.remove(fileId);
            IDownloadStateChangeNotifier notifier = notifiers.remove(fileId);
            if (notifier != null) {
                // costMillis is cut to whole seconds by integer division; for example, 2999 ms
                // reports 2.
                notifier.onComplete(receivedLength, totalLength, costMillis / 1000, record.appUrl);
            }
        }

        @Override
        public void onError(int fileId, long receivedLength, int errorCode, int responseCode) {
            tasks.remove(fileId);
            IDownloadStateChangeNotifier notifier = notifiers.remove(fileId);
            if (notifier != null) {
                notifier.onError(receivedLength, toErrorState(errorCode, responseCode));
            }
        }
    }
}
