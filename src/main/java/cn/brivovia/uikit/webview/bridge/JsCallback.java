package cn.brivovia.uikit.webview.bridge;

import android.text.TextUtils;

import cn.brivovia.uikit.webview.IWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a page's call by running the callback function the page named.
 */
public class JsCallback {
    private final IWebView webView;
    private final String callback;

    public JsCallback(IWebView webView, String callback) {
        this.webView = webView;
        this.callback = callback;
    }

    /**
     * Calls the page's callback with the given JSON as its argument.
     */
    public void reply(String json) {
        if (!TextUtils.isEmpty(callback)) {
            webView.runJavascript(callback + "(" + json + ")");
        }
    }

    /**
     * Calls the page's callback with {ok, event, data}.
     */
    public void invoke(boolean ok, String event, String data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ok", ok);
            answer.put("event", event);
            answer.put("data", data);
        } catch (JSONException e) {
            JsBridge.LOG.error(e);
        }
        reply(answer.toString());
    }

    public void success(String data) {
        invoke(true, "success", data);
    }

    public void fail(String message) {
        invoke(false, message, null);
    }
}
