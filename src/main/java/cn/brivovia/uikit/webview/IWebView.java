package cn.brivovia.uikit.webview;

import android.content.Context;

import cn.brivovia.uikit.webview.bridge.JsEventCenter;

/**
 * What the JS bridge needs of a web page: its events, its title, its size, and a way to run
 * script in it.
 */
public interface IWebView {

    JsEventCenter getEventCenter();

    void setTitle(String title);

    Context getContext();

    int getWidth();

    int getHeight();

    /**
     * Runs the script in the page, on the UI thread.
     */
    void runJavascript(String script);
}
