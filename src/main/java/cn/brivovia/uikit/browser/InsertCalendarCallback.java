package cn.brivovia.uikit.browser;

import cn.brivovia.uikit.webview.IWebView;
import cn.brivovia.uikit.webview.bridge.JsCallback;

/**
 * Answers the page's insertCalendar with the outcome, as deleteCalendar is answered.
 */
class InsertCalendarCallback extends DeleteCalendarCallback {

    InsertCalendarCallback(JsCallback jsCallback, IWebView iWebView) {
        super(jsCallback);
    }
}
