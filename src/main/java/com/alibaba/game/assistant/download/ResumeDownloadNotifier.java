/*
 * Download-state listener for a resume download of the given record. Prepare and progress are only
 * logged. Completion reports an afu_download_complete event with the url and path, then starts AFU
 * on the record with an AfuCallbackAdapter, whose success kills the other processes. Errors report
 * afu_download_fail with the error code and byte count.
 */
package com.alibaba.game.assistant.download;

import cn.brivovia.library.stat.Stat;

import com.alibaba.game.assistant.afu.AfuAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * download notifier of resume download
 */
final class ResumeDownloadNotifier implements IDownloadStateChangeNotifier {

    final SimpleDownloadRecord record;

    ResumeDownloadNotifier(SimpleDownloadRecord record) {
        super();
        this.record = record;
    }

    @Override
    public void onPrepare() {
        ResumeDownloadExecutor.logger.info("resume download prepare");

    }

    @Override
    public void onProgressUpdate(long downloadedBytes, long fileLength, long avgSpeed) {
        ResumeDownloadExecutor.logger.info(String.format("resume download update downloadedBytes:%s,fileLength:%s,speed:%s",
                downloadedBytes, fileLength, avgSpeed));

    }

    @Override
    public void onComplete(long downloadedBytes, long fileLength, long totalTimeInSeconds, String url) {
        // isResume is always 1 here, marking the event as coming from the resume path.
        Map<String, String> stats = new HashMap<String, String>();
        stats.put("url", url);
        stats.put("isResume", "1");
        stats.put("path", record.destPath);
        Stat.statEvent("afu_download_complete", stats);
        ResumeDownloadExecutor.logger.info(String.format("resume download finish downloadedBytes:%s,fileLength:%s",
                downloadedBytes, fileLength));

        AfuAdapter.getInstance().startAfu(this.record, new AfuCallbackAdapter(this));
    }

    @Override
    public void onError(long downloadedBytes, int errorCode) {
        Map<String, String> stats = new HashMap<String, String>();
        // Unlike onComplete, the url comes from the record's appUrl, since no url is passed on
        // error.
        stats.put("url", record.appUrl);
        stats.put("isResume", "1");
        stats.put("path", record.destPath);
        stats.put("errorCode", String.valueOf(errorCode));
        stats.put("downloadedBytes", String.valueOf(downloadedBytes));
        Stat.statEvent("afu_download_fail", stats);
        ResumeDownloadExecutor.logger.info(String.format("resume download error downloadedBytes:%s,errorCode:%s",
                downloadedBytes, errorCode));
    }

}
