package cn.brivovia.uikit.browser;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import cn.brivovia.uikit.webview.AGWebView;

/**
 * One tab of a browser page: an AGWebView that the page may let the user pull to reload.
 */
public class BrowserTab extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    private final int position;
    private final AGWebView webView;

    public BrowserTab(Context context, int position, String url) {
        super(context);
        this.position = position;
        webView = new AGWebView(context);
        addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(this);
        // Off until the page enables it (enablePullRefresh).
        setEnabled(false);
        webView.setOriginalURL(url);
        webView.loadUrl(url);
    }

    public int getPosition() {
        return position;
    }

    public AGWebView getWebView() {
        return webView;
    }

    @Override
    public void onRefresh() {
        webView.reload();
        setRefreshing(false);
    }
}
