package com.alibaba.game.assistant.download;

/**
 * Events of one download.
 */
public interface IDownloadStateChangeNotifier {

    void onPrepare();

    /**
     * speed is in bytes per second.
     */
    void onProgressUpdate(long downloadedBytes, long fileLength, long speed);

    void onComplete(long downloadedBytes, long fileLength, long totalTimeInSeconds, String url);

    /**
     * errorCode is one of SimpleDownloadRecord.ERROR_*.
     */
    void onError(long downloadedBytes, int errorCode);
}
