package cn.brivovia.uikit.browser;

import cn.brivovia.library.stat.StatHelper;
import cn.brivovia.uikit.webview.bridge.JsCallback;

import com.alibaba.game.assistant.afu.AfuAdapter;
import com.alibaba.game.assistant.download.IDownloadStateChangeNotifier;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadStateReporter
implements IDownloadStateChangeNotifier {
    final DownloadGameCallback owner;

    DownloadStateReporter(DownloadGameCallback downloadGameCallback) {
        this.owner = downloadGameCallback;
    }

    @Override
    public void onPrepare() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("url", (Object)this.owner.url);
        }
        catch (JSONException jSONException) {
            GameAssistantBridge.LOG.error(jSONException);
        }
        GameAssistantBridge.LOG.debug("onPrepare", new Object[0]);
        JsCallback jsCallback = this.owner.callback;
        String string = jSONObject.toString();
        jsCallback.invoke(true, "onPrepare", string);
    }

    @Override
    public void onProgressUpdate(long l, long l2, long l3) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("downloadedBytes", l);
            jSONObject.put("fileLength", l2);
            jSONObject.put("speed", l3);
            jSONObject.put("url", (Object)this.owner.url);
        }
        catch (JSONException jSONException) {
            GameAssistantBridge.LOG.error(jSONException);
        }
        Long l4 = l;
        Long l5 = l2;
        Long l6 = l3;
        GameAssistantBridge.LOG.debug("onProgressUpdate downloadedBytes:%d, fileLength:%d, speed:%d", l4, l5, l6);
        JsCallback jsCallback = this.owner.callback;
        String string = jSONObject.toString();
        jsCallback.invoke(true, "onProgressUpdate", string);
    }

    @Override
    public void onComplete(long l, long l2, long l3, String string) {
        Map<String, String> map = new HashMap<>();
        map.put("url", string);
        map.put("path", this.owner.record.destPath);
        StatHelper.logEvent("afu_download_complete", map);
        AfuAdapter.getInstance().startAfu(this.owner.record, new DownloadCompleteCallback(this, l, l2, l3, string));
    }

    final void reportComplete(long l, long l2, long l3, String string) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("downloadedBytes", l);
            jSONObject.put("fileLength", l2);
            jSONObject.put("totalTimeInSeconds", l3);
            jSONObject.put("url", (Object)string);
        }
        catch (JSONException jSONException) {
            GameAssistantBridge.LOG.error(jSONException);
        }
        Long l4 = l;
        Long l5 = l2;
        GameAssistantBridge.LOG.debug("onComplete downloadedBytes:%d, fileLength:%d", l4, l5);
        JsCallback jsCallback = this.owner.callback;
        String string2 = jSONObject.toString();
        jsCallback.invoke(true, "onComplete", string2);
    }

    @Override
    public void onError(long l, int n) {
        Map<String, String> map = new HashMap();
        String string = "url";
        String string2 = this.owner.url;
        map.put(string, string2);
        string = "path";
        string2 = this.owner.record.destPath;
        map.put(string, string2);
        string = "downloadedBytes";
        string2 = String.valueOf(l);
        map.put(string, string2);
        string = "errorCode";
        string2 = String.valueOf(n);
        map.put(string, string2);
        string = "afu_download_fail";
        StatHelper.logEvent(string, map);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("downloadedBytes", l);
            jSONObject.put("errorCode", n);
            jSONObject.put("url", (Object)this.owner.url);
        }
        catch (JSONException jSONException) {
            GameAssistantBridge.LOG.error(jSONException);
        }
        Long l2 = l;
        Integer n2 = n;
        GameAssistantBridge.LOG.debug("onError downloadedBytes:%d, fileLength:%d", l2, n2);
        JsCallback jsCallback = this.owner.callback;
        String string3 = jSONObject.toString();
        jsCallback.invoke(false, "onError", string3);
    }
}
