/*
 * Turns a calendar operation's outcome into a page's JavaScript callback: success reports an empty
 * string as its result, and failure passes the calendar's message through.
 */
package cn.brivovia.uikit.browser;

import cn.brivovia.library.util.CalendarUtil;
import cn.brivovia.uikit.webview.bridge.JsCallback;

/**
 * Answers the page's deleteCalendar (and insertCalendar) with the outcome.
 */
class DeleteCalendarCallback implements CalendarUtil.Callback {
    final JsCallback callback;

    DeleteCalendarCallback(JsCallback jsCallback) {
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
