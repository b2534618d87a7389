package cn.brivovia.uikit.browser;

import cn.brivovia.library.util.CalendarUtil;
import cn.brivovia.uikit.webview.IWebView;
import cn.brivovia.uikit.webview.bridge.JsCallback;

/**
 * Answers the page's insertCalendar with the outcome.
 */
class InsertCalendarCallback implements CalendarUtil.Callback {
    final JsCallback callback;

    InsertCalendarCallback(JsCallback jsCallback, IWebView iWebView) {
        this.callback = jsCallback;
    }

    @Override
    public void onSuccess() {
        callback.success("");
    }

    @Override
    public void onFail(String message) {
        callback.fail(message);
    }
}
