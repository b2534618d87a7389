/*
 * Receives the result of the AfuAdapter.checkPreloadComplete call made by downloadGame: on success
 * it only kills other processes and downloads nothing, and on failure it starts downloading the
 * record, with each state change sent to the page's callback through a new DownloadStateReporter.
 */
package cn.brivovia.uikit.browser;

import cn.brivovia.library.env.ProcessUtil;
import cn.brivovia.uikit.webview.bridge.JsCallback;

import com.alibaba.game.assistant.afu.AfuAdapter;
import com.alibaba.game.assistant.download.DownloadAssistant;
import com.alibaba.game.assistant.download.SimpleDownloadRecord;

final class DownloadGameCallback
implements AfuAdapter.AfuCallBack {
    final SimpleDownloadRecord record;
    final String url;
    final JsCallback callback;

    DownloadGameCallback(SimpleDownloadRecord record, String url, JsCallback callback) {
        this.record = record;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        ProcessUtil.getInstance().killOtherProcesses();
    }

    @Override
    public void onFail() {
        DownloadAssistant.startDownload(this.record, new DownloadStateReporter(this));
    }
}
