/*
 * Turns download state changes for one game record into named JSON messages for the page's
 * JsCallback, plus statistics events. Completion takes two stages: onComplete logs a statistics
 * event and starts the startAfu step, and the page is sent onComplete only when
 * DownloadCompleteCallback later calls reportComplete. A failure of that step comes back through
 * onError.
 */
package cn.brivovia.uikit.browser;

import cn.brivovia.library.stat.StatHelper;

import com.alibaba.game.assistant.afu.AfuAdapter;
import com.alibaba.game.assistant.download.IDownloadStateChangeNotifier;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadStateReporter
implements IDownloadStateChangeNotifier {
    /**
     * Supplies the owner's url, the record's destination path and the JsCallback that every
     * message goes to.
     */
    final DownloadGameCallback owner;

    DownloadStateReporter(DownloadGameCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepare() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is only logged, and the message is still sent with whatever
        // fields were added before it.
        try {
            jsonObject.put("url", this.owner.url);
        }
        catch (JSONException e) {
            GameAssistantBridge.LOG.error(e);
        }
        GameAssistantBridge.LOG.debug("onPrepare");
        this.owner.callback.invoke(true, "onPrepare", jsonObject.toString());
    }

    @Override
    public void onProgressUpdate(long downloadedBytes, long fileLength, long speed) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("downloadedBytes", downloadedBytes);
            jsonObject.put("fileLength", fileLength);
            jsonObject.put("speed", speed);
            jsonObject.put("url", this.owner.url);
        }
        catch (JSONException e) {
            GameAssistantBridge.LOG.error(e);
        }
        GameAssistantBridge.LOG.debug("onProgressUpdate downloadedBytes:%d, fileLength:%d, speed:%d", downloadedBytes, fileLength, speed);
        this.owner.callback.invoke(true, "onProgressUpdate", jsonObject.toString());
    }

    @Override
    public void onComplete(long downloadedBytes, long fileLength, long totalTimeInSeconds, String url) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("path", this.owner.record.destPath);
        StatHelper.logEvent("afu_download_complete", map);
        // The page is not told of completion here; DownloadCompleteCallback carries these figures
        // on to reportComplete on success or to onError on failure.
        AfuAdapter.getInstance().startAfu(this.owner.record, new DownloadCompleteCallback(this, downloadedBytes, fileLength, totalTimeInSeconds, url));
    }

    /**
     * Unlike the other messages, the url here is the one the downloader passed to onComplete, not
     * the owner's url.
     */
    final void reportComplete(long downloadedBytes, long fileLength, long totalTimeInSeconds, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("downloadedBytes", downloadedBytes);
            jsonObject.put("fileLength", fileLength);
            jsonObject.put("totalTimeInSeconds", totalTimeInSeconds);
            jsonObject.put("url", url);
        }
        catch (JSONException e) {
            GameAssistantBridge.LOG.error(e);
        }
        GameAssistantBridge.LOG.debug("onComplete downloadedBytes:%d, fileLength:%d", downloadedBytes, fileLength);
        this.owner.callback.invoke(true, "onComplete", jsonObject.toString());
    }

    @Override
    public void onError(long downloadedBytes, int errorCode) {
        // Errors arrive from the downloader or, with code -500, from a failed startAfu step; both
        // log afu_download_fail before the page is told.
        Map<String, String> map = new HashMap<>();
        map.put("url", this.owner.url);
        map.put("path", this.owner.record.destPath);
        map.put("downloadedBytes", String.valueOf(downloadedBytes));
        map.put("errorCode", String.valueOf(errorCode));
        StatHelper.logEvent("afu_download_fail", map);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("downloadedBytes", downloadedBytes);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("url", this.owner.url);
        }
        catch (JSONException e) {
            GameAssistantBridge.LOG.error(e);
        }
        GameAssistantBridge.LOG.debug("onError downloadedBytes:%d, fileLength:%d", downloadedBytes, errorCode);
        // The first argument is false only for errors; every other message passes true.
        this.owner.callback.invoke(false, "onError", jsonObject.toString());
    }
}
