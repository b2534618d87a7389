package cn.brivovia.uikit.webview.bridge;

import cn.brivovia.library.eventbus.NotificationCenter;
import cn.brivovia.uikit.webview.IWebView;

import com.aligames.framework.basic.INotify;
import com.aligames.framework.basic.Notification;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The events one web page listens to. An event posted through NotificationCenter under one of
 * their names is dispatched in the page as a DOM event on document, its data in event.data.
 */
public class JsEventCenter implements INotify {
    private final IWebView webView;
    private final Set<String> events = new HashSet<String>();

    public JsEventCenter(IWebView webView) {
        this.webView = webView;
    }

    public synchronized void register(JsEvent jsEvent) {
        String name = jsEvent.getName();
        if (name != null && events.add(name)) {
            NotificationCenter.getInstance().register(name, this);
        }
    }

    public synchronized void unregister(String name) {
        if (events.remove(name)) {
            NotificationCenter.getInstance().unregister(name, this);
        }
    }

    public synchronized void unregisterAll() {
        for (String name : events) {
            NotificationCenter.getInstance().unregister(name, this);
        }
        events.clear();
    }

    /**
     * Sends the page's event to every page registered for it, this one included.
     */
    public void post(JsEvent jsEvent) {
        NotificationCenter.getInstance().post(jsEvent.buildNotification());
    }

    @Override
    public void onNotify(Notification notification) {
        String data = notification.bundle != null ? notification.bundle.getString(JsEvent.KEY_DATA) : null;
        webView.runJavascript("(function(){var e=document.createEvent('Events');e.initEvent("
                + JSONObject.quote(notification.id) + ",false,false);e.data="
                + (data != null ? JSONObject.quote(data) : "null") + ";document.dispatchEvent(e);})()");
    }
}
