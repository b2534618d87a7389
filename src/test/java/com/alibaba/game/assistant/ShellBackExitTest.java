/*
 * Checks MainActivity's back handling. One press shows the exit toast and sets a pending exit, and
 * a second press while it is pending sends base_biz_exit and finishes. A press after
 * MainActivity.EXIT_DELAY_MS has passed only shows the toast again. Back on a page opened from the
 * home page returns to home instead. Exits are counted by a listener that startMain registers and
 * tearDown removes.
 */
package com.alibaba.game.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cn.brivovia.uikit.browser.BrowserTab;
import cn.brivovia.uikit.webview.AGWebView;

import com.aligames.framework.basic.FrameworkFacade;
import com.aligames.framework.basic.INotify;
import com.aligames.framework.basic.Notification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Job (c): back twice within 3 s exits; the first press only shows the exit toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellBackExitTest {

    /**
     * Counts base_biz_exit notifications received by this test's listener.
     */
    private final int[] exits = new int[1];
    private final INotify exitListener = new INotify() {
        @Override
        public void onNotify(Notification notification) {
            exits[0]++;
        }
    };

    private MainActivity startMain() {
        // Registered before the activity starts so no exit notification is missed.
        FrameworkFacade.getInstance().getEnvironment().registerNotification("base_biz_exit", exitListener);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.netease.mrzh.aligames.action.MAIN")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void tearDown() {
        // Removed after each test so listeners from earlier tests stay off the shared environment.
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification("base_biz_exit", exitListener);
    }

    @Test
    public void secondBackPressExits() {
        MainActivity activity = startMain();

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first press must show the exit toast, without an exit notification and without
        // finishing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.index_exit_toast),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, exits[0]);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exits[0]);
        assertTrue(activity.isFinishing());
        // The second press exits without a second toast, so the toast count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backOnAPageOpenedByTheHomePageShowsTheHomePageAgain() {
        MainActivity activity = startMain();
        BrowserTab home = (BrowserTab) ((ViewGroup) activity.getCurrentFragment().getView()
                .findViewById(R.id.browser_pager)).getChildAt(0);
        AGWebView.JsEntry bridge = (AGWebView.JsEntry) shadowOf(home.getWebView())
                .getJavascriptInterface("GameAssistantClient");
        // Opening a page from the home tab's bridge puts a browser fragment on top of home.
        bridge.call("openWindow", "{\"target\":\"self\",\"url\":\"http://127.0.0.1/news.html\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("browser", activity.getCurrentFragment().getTag());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home", activity.getCurrentFragment().getTag());
        // Returning to home must neither show a toast nor finish.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backPressAfterThreeSecondsOnlyShowsTheToastAgain() throws Exception {
        final MainActivity activity = startMain();
        activity.onBackPressed();
        // Sleeps the exit delay in wall-clock time; exitPending, read in the callable below, must
        // become false before the next press.
        Thread.sleep(MainActivity.EXIT_DELAY_MS);
        ShellTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.exitPending;
            }
        });

        // With no exit pending, this press acts as a first press again: a second toast and no
        // exit.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, exits[0]);
        assertFalse(activity.isFinishing());
    }
}
