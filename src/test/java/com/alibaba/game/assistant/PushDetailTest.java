/*
 * Checks that a push message handed to AgooMessageCenter posts one notification whose tap opens a
 * browser page on the message's URL. This holds both in a running MainActivity through a new
 * intent and in one started cold from that intent. In the cold case the home page must lie beneath
 * the pushed page.
 */
package com.alibaba.game.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.brivovia.uikit.browser.BrowserFragment;
import cn.brivovia.uikit.browser.TabParam;

import com.alibaba.game.assistant.accs.AgooMessageCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushDetailTest {

    @Test
    public void tappedPushNotificationOpensDetailPage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.netease.mrzh.aligames.action.MAIN")).setup();
        shadowOf(getMainLooper()).idle();

        String url = "http://127.0.0.1/push/detail.html";
        // data is serialised into moduleData, and text into the outer text field, so each inner
        // level arrives as a JSON string rather than an object.
        JSONObject data = new JSONObject().put("type", "news").put("title", "t").put("content", "c")
                .put("url", url);
        JSONObject text = new JSONObject().put("module", "US").put("moduleData", data.toString());
        AgooMessageCenter.getInstance().handleMessage(new JSONObject().put("text", text.toString()).toString(),
                "accs", "task", "msg");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted; its content intent is unpacked to get the
        // intent a tap would send.
        assertEquals(1, shown.size());
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();

        // Delivers the tap to the running activity through onNewIntent.
        controller.newIntent(tapped);
        shadowOf(getMainLooper()).idle();

        Fragment page = controller.get().getCurrentFragment();
        assertTrue(page instanceof BrowserFragment);
        // The URL is read from the page's arguments, not from its web view.
        ArrayList<TabParam> tabs = page.getArguments().getParcelableArrayList("tabParam");
        assertEquals(url, tabs.get(0).getUrl());

        // With no screen open, the tap starts the main screen itself.
        controller.pause().stop().destroy();
        // The first activity has been destroyed, so this screen is created from the tap intent
        // alone.
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        shadowOf(getMainLooper()).idle();
        tabs = cold.getCurrentFragment().getArguments().getParcelableArrayList("tabParam");
        assertEquals(url, tabs.get(0).getUrl());
        // The home page, shown first, lies below it.
        cold.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back leaves the home fragment, found by its tag, as the current page.
        assertEquals("home", cold.getCurrentFragment().getTag());
    }
}
