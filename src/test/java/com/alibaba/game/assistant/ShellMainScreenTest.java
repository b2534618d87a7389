/*
 * Checks the main activity's start-up under Robolectric: its first fragment is a BrowserFragment,
 * it sets the stored badge count to 0 on every resume, and its deferred set-up schedules exactly
 * one job and shows a notification-access dialog unless the app's listener is already enabled.
 * Work the activity hands to other threads is polled with ShellTestSupport.await, which idles the
 * main looper between checks, so each assertion waits for its effect rather than assuming it
 * happened during setup().
 */
package com.alibaba.game.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import cn.brivovia.library.optsurvive.JobSchedulerService;
import cn.brivovia.library.optsurvive.NotificationCollectorService;
import cn.brivovia.library.storage.sp.SharedPreferencesHelper;
import cn.brivovia.uikit.browser.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Jobs (b) and (d): MainActivity opens the home page, runs its deferred set-up (the job and the
 * notification-access dialog) and, on each resume, its resume task.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellMainScreenTest {

    /**
     * setup() takes the activity through create, start, post-create and resume, so any resume work
     * has been started when this returns.
     */
    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent("com.netease.mrzh.aligames.action.MAIN")).setup().get();
    }

    /**
     * True only when exactly one job is pending and it targets JobSchedulerService; the tests use
     * it as the sign that the deferred set-up has run, and a second job or none fails it.
     */
    private static Callable<Boolean> jobScheduled(final Context context) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                        .getAllPendingJobs();
                return jobs.size() == 1 && jobs.get(0).getService().getClassName()
                        .equals(JobSchedulerService.class.getName());
            }
        };
    }

    @Test
    public void opensHomePageAndClearsBadgeCountOnEachResume() throws Exception {
        // Seeded with a nonzero count so that reading 0 later shows the activity cleared it.
        SharedPreferencesHelper.getInstance().put("desktop_notif_count", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.netease.mrzh.aligames.action.MAIN")).setup();
        assertTrue(controller.get().getCurrentFragment() instanceof BrowserFragment);
        Callable<Boolean> cleared = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The default of -1 keeps a missing key from passing as cleared.
                return SharedPreferencesHelper.getInstance().get("desktop_notif_count", -1) == 0;
            }
        };
        ShellTestSupport.await(cleared);

        // A fresh count and a pause/resume cycle show the clearing repeats on a later resume, not
        // only on the first.
        SharedPreferencesHelper.getInstance().put("desktop_notif_count", 2);
        controller.pause().resume();
        ShellTestSupport.await(cleared);
    }

    @Test
    public void deferredSetUpAsksForNotificationAccessAndOkOpensItsSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startMain();
        // The job and the dialog come from the same deferred set-up, so once the job is pending
        // the dialog should exist.
        ShellTestSupport.await(jobScheduled(app));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Empties the queue of started activities so the only one left to read afterwards is the
        // one the OK button starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what set-up started
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noDialogOnceNotificationAccessIsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Listing this app's NotificationCollectorService, in its flattened component form, under
        // this secure setting marks notification access as granted before the activity starts.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCollectorService.class).flattenToString());
        startMain();
        // Waiting for the job first makes the null check mean the set-up ran without a dialog, not
        // that it had not run yet.
        ShellTestSupport.await(jobScheduled(app));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
