/*
 * Each test calls JsEntry.call(method, jsonArgs, callback) directly and checks its return value or
 * the script the web view evaluated afterwards. lastScript reads that script after draining the
 * main looper. answer unwraps a script of the form callback(...) into the JSON object it was
 * called with, which carries ok, event and data fields. The last test ties registerEvent and
 * unregisterEvent to events posted on NotificationCenter.
 */
package cn.brivovia.uikit.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.brivovia.library.eventbus.NotificationCenter;
import cn.brivovia.uikit.webview.AGWebView;
import cn.brivovia.uikit.webview.bridge.JsEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls of a page reach GameAssistantBridge through the "GameAssistantClient" JS interface and
 * are answered through the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJsBridgeTest {
    private AGWebView webView;
    private AGWebView.JsEntry page;

    @Before
    public void setUp() {
        // Runs before each test, so every test gets the bridge's interface on a fresh web view.
        GameAssistantBridge.init();
        webView = new AGWebView(RuntimeEnvironment.getApplication());
        page = (AGWebView.JsEntry) shadowOf(webView).getJavascriptInterface("GameAssistantClient");
    }

    /**
     * Drains the main looper first so answers posted as tasks have been evaluated.
     */
    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The argument the page's callback was called with. */
    private JSONObject answer(String callback) throws Exception {
        String script = lastScript();
        // The script is the failure message, so a mismatch shows what was actually evaluated.
        assertTrue(script, script.startsWith(callback + "(") && script.endsWith(")"));
        // callback.length() + 1 skips the name and '(', and length() - 1 drops the closing ')';
        // onApis({"ok":true}) yields {"ok":true}.
        return new JSONObject(script.substring(callback.length() + 1, script.length() - 1));
    }

    @Test
    public void getEnvReturnsKnownKeysAndNullForOthers() {
        // Without a callback, getEnv answers through its return value; an unknown key gives null.
        assertEquals("游戏助手", page.call("getEnv", "{\"key\":\"app_name\"}", null));
        assertEquals("3.0.0", page.call("getEnv", "{\"key\":\"jsbVer\"}", null));
        assertNull(page.call("getEnv", "{\"key\":\"no_such_key\"}", null));
    }

    @Test
    public void threeArgumentCallAnswersThroughItsCallback() throws Exception {
        // With a callback, the answer arrives as an evaluated script.
        page.call("getApiList", "{}", "onApis");
        JSONObject answer = answer("onApis");
        assertTrue(answer.getBoolean("ok"));
        // data is itself a JSON string mapping each method name to an object holding that name.
        JSONObject apis = new JSONObject(answer.getString("data"));
        assertEquals("getEnv", apis.getJSONObject("getEnv").getString("name"));
        assertTrue(apis.has("downloadGame") && apis.has("share") && apis.has("registerEvent"));
    }

    @Test
    public void unregisteredMethodIsRefused() throws Exception {
        // An unknown method returns null yet still calls back, with ok false and an event naming
        // the method.
        assertNull(page.call("noSuchMethod", "{}", "onDone"));
        JSONObject answer = answer("onDone");
        assertFalse(answer.getBoolean("ok"));
        assertTrue(answer.getString("event").contains("noSuchMethod"));
    }

    @Test
    public void emptyShareIsRefused() throws Exception {
        // A share with no fields is refused with a fixed message.
        page.call("share", "{}", "onShared");
        JSONObject answer = answer("onShared");
        assertFalse(answer.getBoolean("ok"));
        assertEquals("params is error!", answer.getString("event"));
    }

    @Test
    public void appEventReachesThePageThatRegisteredIt() {
        page.call("registerEvent", "{\"type\":\"event_uc_login\"}", null);
        // Drains the looper so the registration has taken effect before the event is posted.
        lastScript();
        JsEvent event = new JsEvent();
        event.name = "event_uc_login";
        event.data = "login_succ";
        NotificationCenter.getInstance().post(event.buildNotification());
        String script = lastScript();
        // The event reaches the page as a script that creates the named event and sets its data.
        assertTrue(script, script.contains("initEvent(\"event_uc_login\"") && script.contains("e.data=\"login_succ\""));

        page.call("unregisterEvent", "{\"type\":\"event_uc_login\"}", null);
        lastScript();
        event.data = "login_fail";
        NotificationCenter.getInstance().post(event.buildNotification());
        // After unregistering, posting again evaluates nothing new, so the login_succ script is
        // still the last one.
        assertEquals(script, lastScript());
    }
}
