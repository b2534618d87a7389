/*
 * Drives MainActivity under Robolectric and follows the SDK's answers through notifications. With
 * a network, setup inits the SDK and the sign-in ends in one login_fail event. Without a network,
 * a dialog offers wireless settings, and a later connectivity broadcast retries the sign-in. Two
 * back presses post base_biz_exit and finish the activity. Answers arrive through the main looper,
 * so each test idles it before asserting and unregisters its listener from the shared
 * NotificationCenter or framework environment at the end.
 */
package com.alibaba.game.assistant.ucgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import cn.brivovia.library.eventbus.NotificationCenter;

import com.alibaba.game.assistant.MainActivity;
import com.aligames.framework.basic.FrameworkFacade;
import com.aligames.framework.basic.INotify;
import com.aligames.framework.basic.Notification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class IpcUcSdkTest {

    /**
     * Collects the "data" string of each event_uc_login notification in arrival order. JUnit makes
     * a new instance per test, so each test sees only its own events.
     */
    private final List<String> loginEvents = new ArrayList<String>();

    private final INotify loginListener = new INotify() {
        @Override
        public void onNotify(Notification notification) {
            loginEvents.add(notification.bundle.getString("data"));
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The SDK manager lives as long as the process; each test starts before its init. */
    @Before
    public void startUninitialised() {
        // Set directly on the singleton's field. Without it, a state left by an earlier test in
        // the same process carries over, and the INIT assert would prove nothing.
        UCSdkManager.getInstance().state = UCSdkManager.SdkState.UNINIT;
    }

    @Test
    public void startWithNetworkInitsSignsInAndPostsLoginFail() {
        NotificationCenter.getInstance().register("event_uc_login", loginListener);

        // setup() takes the activity from create through resume; the SDK's answers are posted to
        // the main looper, hence the idle before asserting.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        assertEquals("[login_fail]", loginEvents.toString());
        assertEquals(UCSdkManager.SdkState.INIT, UCSdkManager.getInstance().state);
        // Removed so the shared center stops calling this instance's listener in later tests.
        NotificationCenter.getInstance().unregister("event_uc_login", loginListener);
    }

    @Test
    public void noNetworkShowsDialogThenConnectivityChangeRetries() {
        // A null active network is how the app sees no connection in this test.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        NotificationCenter.getInstance().register("event_uc_login", loginListener);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
        // While offline no sign-in has answered yet, so the list must still be empty when the
        // dialog shows.
        assertTrue(loginEvents.isEmpty());
        // The negative button is the one that opens the wireless settings, as the next assert
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A connected Wi-Fi network is set before the broadcast, so the retry the broadcast
        // triggers finds a connection and yields exactly one login_fail.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        assertEquals("[login_fail]", loginEvents.toString());
        NotificationCenter.getInstance().unregister("event_uc_login", loginListener);
    }

    @Test
    public void exitEndsInExitNotification() {
        final List<String> exits = new ArrayList<String>();
        INotify exitListener = new INotify() {
            @Override
            public void onNotify(Notification notification) {
                exits.add(notification.id);
            }
        };
        FrameworkFacade.getInstance().getEnvironment().registerNotification("base_biz_exit", exitListener);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // Pressed twice; the check below expects exactly one base_biz_exit from the pair and the
        // activity finishing.
        activity.handleBackPress();
        activity.handleBackPress();
        idle();

        assertEquals("[base_biz_exit]", exits.toString());
        assertTrue(activity.isFinishing());
        FrameworkFacade.getInstance().getEnvironment().unregisterNotification("base_biz_exit", exitListener);
    }
}
