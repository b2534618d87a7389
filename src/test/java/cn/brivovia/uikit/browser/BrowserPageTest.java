/*
 * Checks openWindow with target self. The call must start MainActivity, and that activity, built
 * from the started intent, must show a BrowserFragment. Its first tab loads the URL with the
 * params appended, and its title bar shows the title from the options.
 */
package cn.brivovia.uikit.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivovia.uikit.webview.AGWebView;

import com.alibaba.game.assistant.MainActivity;
import com.alibaba.game.assistant.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * openWindow "self" opens a browser page on the URL, in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {

    @Test
    public void openWindowSelfOpensABrowserPage() {
        GameAssistantBridge.init();
        AGWebView webView = new AGWebView(RuntimeEnvironment.getApplication());
        AGWebView.JsEntry page = (AGWebView.JsEntry) shadowOf(webView).getJavascriptInterface("GameAssistantClient");
        // options is a JSON string inside the JSON arguments, hence the double escaping. Its title
        // becomes the page title, and params is joined to the URL.
        page.call("openWindow", "{\"target\":\"self\",\"url\":\"http://127.0.0.1/news.html\","
                + "\"params\":\"id=3\",\"options\":\"{\\\"title\\\":\\\"News\\\"}\"}", null);
        // Runs posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started main screen shows the page named in the intent.
        MainActivity host = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Gives posted fragment work 100 ms of looper time to show the page.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Fragment shown = host.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof BrowserFragment);
        // The first child of the browser pager is the tab for the URL that was opened.
        BrowserTab tab = (BrowserTab) ((ViewGroup) shown.getView().findViewById(R.id.browser_pager)).getChildAt(0);
        assertEquals("http://127.0.0.1/news.html?id=3", shadowOf(tab.getWebView()).getLastLoadedUrl());
        assertEquals("News", ((TextView) shown.getView().findViewById(R.id.browser_title)).getText().toString());
    }
}
