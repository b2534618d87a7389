/*
 * Checks the launch sequence. The launcher entry targets LaunchActivity, which shows
 * SplashFragment with the app name. Between 500 and 1100 ms of looper time it starts the main
 * action and finishes. MainActivity built from that intent shows the home BrowserFragment on
 * EnvSetting's server URL. A second test checks that a splash paused past its time starts the main
 * screen on resume, not while paused.
 */
package com.alibaba.game.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.brivovia.library.base.EnvSetting;
import cn.brivovia.uikit.browser.BrowserFragment;
import cn.brivovia.uikit.browser.TabParam;

import com.alibaba.game.assistant.splash.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Job (a): launcher → splash for about a second → MainActivity with the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellLaunchTest {

    @Test
    public void launcherShowsSplashThenMainActivityWithHomePage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // The launcher entry is separate from the splash class and names it as its target.
        assertEquals(LaunchActivity.class.getName(), launcher.activityInfo.targetActivity);
        // Addressed to the launcher entry's name, as a launcher would.
        launch.setClassName(context, launcher.activityInfo.name);

        LaunchActivity launchActivity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        Looper looper = Looper.getMainLooper();
        // Runs posted work so the splash fragment has been added.
        shadowOf(looper).idle();
        Fragment splash = launchActivity.getCurrentFragment();
        assertTrue(splash instanceof SplashFragment);
        TextView name = (TextView) splash.getView().findViewById(R.id.splash_app_name);
        assertEquals(context.getString(R.string.app_name), name.getText().toString());

        // Not before the splash time has passed.
        shadowOf(looper).idleFor(500, TimeUnit.MILLISECONDS);
        // At 500 ms nothing may be started, and the splash must still be running.
        assertNull(shadowOf(launchActivity).getNextStartedActivity());
        assertFalse(launchActivity.isFinishing());

        // Another 600 ms brings the total to 1100 ms, past the delay, so the main action is
        // started and the splash finishes.
        shadowOf(looper).idleFor(600, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(launchActivity).getNextStartedActivity();
        assertEquals("com.netease.mrzh.aligames.action.MAIN", started.getAction());
        assertTrue(launchActivity.isFinishing());
        // The action alone must resolve to MainActivity.
        ResolveInfo target = context.getPackageManager().resolveActivity(started, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(looper).idle();
        Fragment home = main.getCurrentFragment();
        assertTrue(home instanceof BrowserFragment);
        ArrayList<TabParam> tabs = home.getArguments().getParcelableArrayList("tabParam");
        // The home page's first tab must load the configured server URL.
        assertEquals(EnvSetting.getInstance().getServerUrl(), tabs.get(0).getUrl());
    }

    @Test
    public void splashPausedPastItsTimeOpensTheMainScreenOnResume() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity launchActivity = controller.get();
        Looper looper = Looper.getMainLooper();
        shadowOf(looper).idle();

        // Paused before the delay ends, then 1100 ms pass, and still nothing may be started.
        controller.pause();
        shadowOf(looper).idleFor(1100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(launchActivity).getNextStartedActivity());

        // On resume the overdue start happens at once, without running the looper.
        controller.resume();
        assertEquals("com.netease.mrzh.aligames.action.MAIN",
                shadowOf(launchActivity).getNextStartedActivity().getAction());
        assertTrue(launchActivity.isFinishing());
    }
}
