/*
 * Checks that stat events raised in the app are written as log lines under the tag WaEntry.
 * reported drains the main looper and searches Robolectric's log buffer until one line holds every
 * expected key=value fragment. Each test causes one kind of event: start timing plus a crash, an
 * install step, a custom event with parameters, and a job raised when the main screen starts.
 */
package cn.brivovia.library.stat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.game.assistant.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's stat events reach the WA statistics stand-in through StatManager and StatReporter.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsReportTest {

    /** Waits (bounded) for the stand-in to log a line holding every text; returns that line. */
    private static String reported(String... texts) throws InterruptedException {
        // Polls for up to five seconds because a line may only be logged after posted or
        // background work has run. Each pass first runs the main looper's pending tasks.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WaEntry")) {
                boolean all = true;
                for (String text : texts) {
                    // A line matches only if it contains every fragment. With no texts at all, the
                    // first logged line matches.
                    all &= item.msg.contains(text);
                }
                if (all) {
                    return item.msg;
                }
            }
            Thread.sleep(20);
        }
        // Null means nothing matched before the deadline; every caller asserts a non-null result.
        return null;
    }

    @Test
    public void appStartReportsTheWirelessGuardTimingAndThenCrashes() throws Exception {
        // Application start alone must produce the timing event; this test makes no call before
        // checking.
        assertNotNull(reported("event ctBase", "ev_ac=wireless_guard", "code=", "duration="));

        // Calls the installed default handler directly with a thread object that is never started.
        // The crash line must carry that thread's name, the exception class and message, and the
        // word direct.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"),
                new IllegalStateException("broken"));
        assertNotNull(reported("event ctBase", "ev_ac=crash", "thread=worker",
                "exception=java.lang.IllegalStateException", "message=broken", "direct"));
    }

    @Test
    public void installStepReachesTheStandIn() throws Exception {
        // The arguments map to step, game_id and result in the line: (2, "77", -1) gives step=2,
        // game_id=77 and result=-1.
        Stat.statInstall(2, "77", -1);

        assertNotNull(reported("event ctBase", "ev_ac=install", "step=2", "game_id=77", "result=-1"));
    }

    @Test
    public void valuesAreCleanedAndEmptyOnesLeftOut() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The space and the '=' are dropped from the value in the logged line, giving title=abc as
        // asserted below.
        params.put("title", "a b=c");
        // An empty value must leave its key out of the line entirely.
        params.put("empty", "");
        StatHelper.logEvent("share_click", params);

        String line = reported("ev_ac=share_click");
        assertNotNull(line);
        assertTrue(line.contains("title=abc"));
        assertFalse(line.contains("empty"));
    }

    @Test
    public void scheduledBackgroundJobRaisesTheLegacyEvent() throws Exception {
        // Starting the main screen with its main action is what leads to the legacy
        // JobSchedulerAccess event.
        Robolectric.buildActivity(MainActivity.class, new Intent("com.netease.mrzh.aligames.action.MAIN")).setup();

        assertNotNull(reported("legacy ctBase", "ev_ac=JobSchedulerAccess"));
    }
}
