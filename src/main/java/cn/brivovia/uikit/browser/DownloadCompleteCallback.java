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

    DownloadCompleteCallback(DownloadStateReporter downloadStateReporter, long l, long l2, long l3, String string) {
        this.owner = downloadStateReporter;
        this.downloadedBytes = l;
        this.fileLength = l2;
        this.totalTimeInSeconds = l3;
        this.url = string;
    }

    @Override
    public void onSuccess() {
        ProcessUtil.getInstance().killOtherProcesses();
        this.owner.reportComplete(this.downloadedBytes, this.fileLength, this.totalTimeInSeconds, this.url);
    }

    @Override
    public void onFail() {
        this.owner.onError(this.downloadedBytes, -500);
    }
}
