/*
 * Holds the figures of a finished download while the startAfu step runs on it, then reports that
 * step's outcome through the DownloadStateReporter that started it.
 */
package cn.brivovia.uikit.browser;

import cn.brivovia.library.env.ProcessUtil;

import com.alibaba.game.assistant.afu.AfuAdapter;

class DownloadCompleteCallback
implements AfuAdapter.AfuCallBack {
    final long downloadedBytes;
    final long fileLength;
    final long totalTimeInSeconds;
    final String url;
    final DownloadStateReporter owner;

    DownloadCompleteCallback(DownloadStateReporter owner, long downloadedBytes, long fileLength, long totalTimeInSeconds, String url) {
        this.owner = owner;
        this.downloadedBytes = downloadedBytes;
        this.fileLength = fileLength;
        this.totalTimeInSeconds = totalTimeInSeconds;
        this.url = url;
    }

    @Override
    public void onSuccess() {
        // killOtherProcesses runs before completion is reported, so the page hears onComplete only
        // after it returns.
        ProcessUtil.getInstance().killOtherProcesses();
        this.owner.reportComplete(this.downloadedBytes, this.fileLength, this.totalTimeInSeconds, this.url);
    }

    @Override
    public void onFail() {
        // A failed step is reported as a download error with code -500 and the bytes already
        // downloaded.
        this.owner.onError(this.downloadedBytes, -500);
    }
}
