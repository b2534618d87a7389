/*
 * A WebView that exposes each registered JsBridge to pages and keeps page state that other code
 * reads. The constructor adds one JsEntry per bridge name, and each page call goes to
 * JsBridge.call under that name; scripts go back to the page through runJavascript. A title the
 * page sets is stored and passed to one listener. finish closes the view or the page that holds
 * it, and the static helpers save an image from a URL or from base64 to the gallery.
 */
package cn.brivovia.uikit.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.thread.TaskExecutor;
import cn.brivovia.library.thread.ThreadUtil;
import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.uikit.webview.bridge.JsBridge;
import cn.brivovia.uikit.webview.bridge.JsEventCenter;

import java.io.InputStream;
import java.net.URL;

/**
 * The app's web view: pages reach each registered bridge under its name (for example
 * GameAssistantClient.call(method, paramsJson, callbackName)).
 */
public class AGWebView extends WebView implements IWebView {
    static final Logger LOG = Logger.getLogger(AGWebView.class.getName());

    private final JsEventCenter eventCenter = new JsEventCenter(this);
    private String originalURL;
    private boolean floatView;
    private String navTitle;
    private ValueCallback<String> titleListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public AGWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        // Names are read only here, so a bridge registered after this view was built is not
        // exposed to it.
        for (String name : JsBridge.registeredApis.keySet()) {
            addJavascriptInterface(new JsEntry(this, name), name);
        }
    }

    /**
     * The object a page calls under a bridge's name.
     */
    public static class JsEntry {
        final AGWebView webView;
        final String bridge;

        JsEntry(AGWebView webView, String bridge) {
            this.webView = webView;
            this.bridge = bridge;
        }

        @JavascriptInterface
        public String call(String method, String params, String callback) {
            return JsBridge.call(webView, bridge, method, params, callback);
        }
    }

    @Override
    public JsEventCenter getEventCenter() {
        return eventCenter;
    }

    @Override
    public void setTitle(String title) {
        navTitle = title;
        // The title is stored before the listener runs, so a listener that reads getNavTitle, as
        // BrowserFragment's does, sees the new value.
        if (titleListener != null) {
            titleListener.onReceiveValue(title);
        }
    }

    public String getNavTitle() {
        return navTitle;
    }

    public void setTitleListener(ValueCallback<String> titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    public void runJavascript(final String script) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19; older systems run the script as a
                // javascript: URL. Either way the script's result is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(script, null);
                } else {
                    loadUrl("javascript:" + script);
                }
            }
        });
    }

    public void setOriginalURL(String url) {
        originalURL = url;
    }

    public void setFloatView(boolean floatView) {
        this.floatView = floatView;
    }

    public boolean isFloatView() {
        return floatView;
    }

    /**
     * Closes this page: a float view is destroyed, a page view closes the page that holds it.
     */
    public void finish() {
        // A view whose context is not a FragmentActivity is destroyed as well. A page view pops
        // the top fragment, or finishes the activity when the back stack is empty.
        if (!floatView && getContext() instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            } else {
                ((Activity) getContext()).finish();
            }
        } else {
            destroy();
        }
    }

    @Override
    public void destroy() {
        // Event registrations are dropped before the WebView itself is destroyed.
        eventCenter.unregisterAll();
        super.destroy();
    }

    /**
     * Pull to refresh, where the view sits in a SwipeRefreshLayout.
     */
    public void enablePullRefresh(boolean enable) {
        // In a BrowserTab the parent is its SwipeRefreshLayout, which starts disabled; with any
        // other parent the call does nothing.
        if (getParent() instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) getParent()).setEnabled(enable);
        }
    }

    /**
     * Downloads the image and saves it to the gallery.
     */
    public static void url2bitmap(final Context context, final String imgUrl) {
        // The download runs as a network task off the calling thread. A failed connection or
        // decode is only logged, and an opened stream is closed in every case.
        TaskExecutor.execute(new NGRunnable(NGRunnableEnum.NETWORK) {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(imgUrl).openStream();
                    saveBitmap(context, BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    LOG.warn(e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Decodes the image (plain base64 or a data: URL) and saves it to the gallery.
     */
    public static void base642Bitmap(Context context, String imgBase64) {
        try {
            // Decodes only the text after the first comma, so a data: URL loses its header. With
            // no comma, indexOf gives -1 and the whole string is decoded.
            byte[] bytes = Base64.decode(imgBase64.substring(imgBase64.indexOf(',') + 1), Base64.DEFAULT);
            saveBitmap(context, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (IllegalArgumentException e) {
            LOG.warn(e);
        }
    }

    static void saveBitmap(Context context, Bitmap bitmap) {
        // BitmapFactory returns null for data it cannot decode, so that case is logged and nothing
        // is inserted.
        if (bitmap == null) {
            LOG.warn("AGWebView#image could not be decoded");
            return;
        }
        // The current time in milliseconds gives each saved image its own name, used as both title
        // and description.
        String name = "image_" + System.currentTimeMillis();
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
    }
}
