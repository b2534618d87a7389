/*
 * Passes a request's outcome to a page callback. parse returns the response unchanged, so
 * onSuccess hands the page the raw server body and onFailure the error message.
 */
package cn.brivovia.uikit.browser;

import cn.brivovia.library.net.RequestTask;
import cn.brivovia.uikit.webview.bridge.JsCallback;

/**
 * Answers the page's setBookGameInfo with the server's answer to the pre-booking.
 */
class PrebookUploadListener implements RequestTask.RequestListener<String> {
    final JsCallback callback;

    PrebookUploadListener(JsCallback jsCallback) {
        this.callback = jsCallback;
    }

    @Override
    public String parse(String response) {
        return response;
    }

    @Override
    public void onSuccess(String result) {
        callback.success(result);
    }

    @Override
    public void onFailure(String message) {
        callback.fail(message);
    }
}
