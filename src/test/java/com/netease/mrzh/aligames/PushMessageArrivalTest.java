/*
 * Checks what happens when a push message reaches the app's push service. deliver() starts
 * TaobaoIntentService with a message command and waits for exactly one broadcast on the push
 * action. It then drains the main looper before the test asserts. A well-formed OP message becomes
 * a notification and raises the stored badge count. Other modules and malformed bodies show no
 * notification and are reported as log entries under the WaEntry tag, which reported() polls for.
 */
package com.netease.mrzh.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.library.storage.sp.SharedPreferencesHelper;

import com.taobao.agoo.TaobaoBaseIntentService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageArrivalTest {

    /**
     * Action of the broadcast the push service sends for a handled message; deliver() counts sent
     * intents with it to know the message went through.
     */
    private static final String ACTION_PUSH = "com.netease.mrzh.aligames.agoopush";

    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A message as the push channel carries it: "text" holds the module and its data as JSON strings. */
    private static String message(String module, String title, String content) throws Exception {
        // Each level is nested as a string, not an object: the body is {"text": "<text JSON>"},
        // and text is {"module": "OP", "moduleData": "<data JSON>"}.
        JSONObject data = new JSONObject().put("type", "news").put("title", title).put("content", content)
                .put("url", "http://127.0.0.1/push.html");
        JSONObject text = new JSONObject().put("module", module).put("moduleData", data.toString());
        return new JSONObject().put("text", text.toString()).toString();
    }

    /** Starts TaobaoIntentService with the message as the SDK does, then lets its broadcast arrive. */
    private void deliver(String body) throws Exception {
        Intent intent = new Intent(app, TaobaoIntentService.class);
        // The command and the id, task_id, message_source and body extras are the same ones that
        // a_2.deliverMessage puts on its intent.
        intent.putExtra(TaobaoBaseIntentService.EXTRA_COMMAND, TaobaoBaseIntentService.COMMAND_MESSAGE);
        intent.putExtra("body", body);
        intent.putExtra("id", "msg-1");
        intent.putExtra("task_id", "task-1");
        intent.putExtra("message_source", "accs");
        // Robolectric does not run started services by itself, so the service is built and its
        // start command run here directly.
        Robolectric.buildService(TaobaoIntentService.class, intent).create().startCommand(0, 1);
        // Polled for up to 5 s in 20 ms steps rather than checked once. After that, exactly one
        // push broadcast must have been sent, which also fails a message handled twice.
        long deadline = System.currentTimeMillis() + 5000;
        while (pushBroadcasts() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, pushBroadcasts());
        // Idled after the broadcast so receivers and anything posted to the main looper run before
        // the caller's asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Only intents with ACTION_PUSH are counted among all broadcasts the application has sent.
     */
    private int pushBroadcasts() {
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (ACTION_PUSH.equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** Waits (bounded) for the statistics stand-in to log an event holding the value. */
    private static boolean reported(String value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            // Rescans the whole WaEntry log on every pass, so an entry logged at any point in the
            // test counts; it gives false after 5 s with no entry containing the value.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WaEntry")) {
                if (item.msg.contains(value)) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void messageIsShownAndRaisesBadgeCount() throws Exception {
        // Read before delivery because the stored count may already be nonzero; the assert then
        // expects an increase of exactly one.
        int before = SharedPreferencesHelper.getInstance().get("desktop_notif_count", 0);

        deliver(message("OP", "New event", "It starts today"));

        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New event", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It starts today", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(before + 1, SharedPreferencesHelper.getInstance().get("desktop_notif_count", 0));
    }

    @Test
    public void messageForAnotherModuleIsReportedButNotShown() throws Exception {
        // A module other than OP: the module name must appear in a logged event, and no
        // notification may be shown.
        deliver(message("GIFT", "Gift", "A gift"));

        assertTrue(reported("GIFT"));
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void messageThatIsNotJsonIsReportedAsErrorJson() throws Exception {
        deliver("not json");

        assertTrue(reported("ERROR_JSON"));
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void messageWithoutModuleDataIsReportedAsErrorJson() throws Exception {
        // The text here is valid JSON with a module but no moduleData key, yet it is expected to
        // be reported as ERROR_JSON, the same as a body that is not JSON at all.
        String text = new JSONObject().put("module", "OP").toString();
        deliver(new JSONObject().put("text", text).toString());

        assertTrue(reported("ERROR_JSON"));
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }
}
