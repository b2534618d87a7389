/*
 * Tests the install path end to end under Robolectric. A helper writes a tiny APK, sends the
 * install request, runs the service that the request started, and polls for the installer
 * activity. Each test then passes the installer's request code back to
 * InstallHelper.onInstallResult. It drains the main looper and checks the latest toast.
 */
package com.alibaba.game.assistant.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.navigator.NavigatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The install request goes through NavigatorService to the system installer; its result shows a
 * toast.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {

    /**
     * The installer start is looked for on the given activity's shadow, so it must be the activity
     * the install is started from. Otherwise the loop gives up at its deadline and the assert
     * fails. The started intent is returned so the caller can answer with its request code.
     */
    private ShadowActivity.IntentForResult startInstall(Activity activity) throws Exception {
        File apk = new File(MainApp.getInstance().getCacheDir(), "install.apk");
        FileOutputStream out = new FileOutputStream(apk);
        // The file holds only four bytes; the asserts below check the intent's data URI and MIME
        // type, not the file's contents.
        out.write(new byte[]{'P', 'K', 3, 4});
        out.close();
        SimpleDownloadRecord record = new SimpleDownloadRecord(9, "game", "http://127.0.0.1/install.apk");
        record.destPath = apk.getAbsolutePath();

        // Cleared first so the next started service read below is the one this request starts, not
        // one left over from app start or an earlier call.
        shadowOf(MainApp.getInstance()).clearStartedServices();
        InstallHelper.sendInstallRequest(record);
        Intent serviceIntent = shadowOf(MainApp.getInstance()).getNextStartedService();
        assertEquals(NavigatorService.class.getName(), serviceIntent.getComponent().getClassName());
        // The shadow application only records a service start, so the service is built and its
        // start command run here for NavigatorService to act on the intent.
        Robolectric.buildService(NavigatorService.class, serviceIntent).create().startCommand(0, 1);

        ShadowActivity shadowActivity = shadowOf(activity);
        // The installer start is polled for rather than read once, bounded at 10 s with 10 ms
        // sleeps.
        long deadline = System.currentTimeMillis() + 10000;
        ShadowActivity.IntentForResult started;
        while ((started = shadowActivity.getNextStartedActivityForResult()) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertNotNull("installer not started", started);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(Uri.fromFile(apk), started.intent.getData());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        // onInstallResult is later called with this exact request code, which ties the result to
        // this request.
        assertTrue(started.requestCode >= InstallHelper.REQUEST_CODE_BASE);
        return started;
    }

    @Test
    public void installIntentThenSuccessToast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity.IntentForResult started = startInstall(activity);

        InstallHelper.onInstallResult(started.requestCode, Activity.RESULT_OK, null);
        // Idled so a toast posted to the main looper is shown before the latest toast is read.
        shadowOf(getMainLooper()).idle();

        assertEquals("安装成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedInstallToastNamesReasonAndCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity.IntentForResult started = startInstall(activity);

        // A RESULT_FIRST_USER result whose INSTALL_RESULT extra is -4 must give a failure toast
        // that holds both a reason and that code.
        Intent result = new Intent().putExtra("android.intent.extra.INSTALL_RESULT", -4);
        InstallHelper.onInstallResult(started.requestCode, Activity.RESULT_FIRST_USER, result);
        shadowOf(getMainLooper()).idle();

        assertEquals("安装失败，存储空间不足（错误码：-4）", ShadowToast.getTextOfLatestToast());
    }
}
