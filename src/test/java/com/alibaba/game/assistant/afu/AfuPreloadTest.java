/*
 * Drives AfuAdapter.startAfu end to end against real package files: makeApk builds and signs an
 * APK with aapt, keytool and apksigner, setUp binds the preload service's binder in this process
 * and records listener events, and startAfu finds the service start that carries the package path
 * and runs it by hand. Results reach results through the callback while the listener fills events,
 * and idleUntil polls the main looper until they show. The preload classes keep state in statics,
 * so resetProcessState clears them before and after each test; the tests then check the version
 * directories, the package file and the completion broadcast.
 */
package com.alibaba.game.assistant.afu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.game.assistant.download.SimpleDownloadRecord;
import com.norrirel.afu.core.AfuPaths;
import com.norrirel.afu.core.preload.AfuPreload;
import com.norrirel.afu.core.preload.AfuPreloadCompleteReceiver;
import com.norrirel.afu.core.preload.AfuPreloadHelper;
import com.norrirel.afu.core.preload.AfuPreloadService;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * startAfu hands a downloaded package to the preload service, which runs in its own process on a
 * device and here answers through the binder it returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryMappedFileDataSource.class)
public class AfuPreloadTest {
    private Application app;
    /**
     * Listener output in order, as "step n/total", "failed msg" or "complete"; the tests compare
     * its toString with expected lists.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Callback outcomes, one "success" or "fail" per answer; startAfu waits until this is
     * non-empty.
     */
    private final List<String> results = new ArrayList<String>();
    private final AfuAdapter.AfuCallBack callback = new AfuAdapter.AfuCallBack() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFail() {
            results.add("fail");
        }
    };

    /** Packages an APK of this app with the given version, as aapt builds one. */
    public static File makeApk(File dir, String versionName) throws Exception {
        dir.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        FileWriter out = new FileWriter(manifest);
        // The manifest carries versionCode 2 and the given versionName; the tests pass "2.0" for
        // the package that succeeds and "1.0" for the one refused.
        out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.netease.mrzh.aligames\" android:versionCode=\"2\" android:versionName=\""
                + versionName + "\"><application android:name=\"com.alibaba.game.assistant.MainApp\">"
                + "<meta-data android:name=\"afu_baseline\" android:value=\"1\" /></application></manifest>");
        out.close();
        File apk = new File(dir, "game-" + versionName + ".apk");
        // aapt links the manifest against the framework resources at that fixed path and writes
        // the unsigned package to apk; a nonzero exit code fails the test.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        // Signed, as the package parser reads its certificates; the packages made beside each
        // other share one key.
        File keystore = new File(dir.getParentFile(), "test.keystore");
        // The key is made only once per parent directory, so each package built there is signed
        // with the same key.
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-keystore", keystore.getPath(),
                    "-storepass", "android", "-alias", "test", "-keyalg", "RSA", "-dname", "CN=test")
                    .inheritIO().start();
            assertEquals(0, keytool.waitFor());
        }
        // With v1 and v4 signing turned off, the certificates are carried only in the APK signing
        // block, which ShadowMemoryMappedFileDataSource lets the host read.
        Process apksigner = new ProcessBuilder("apksigner", "sign", "--ks", keystore.getPath(), "--ks-pass",
                "pass:android", "--v1-signing-enabled", "false", "--v4-signing-enabled", "false", apk.getPath()).inheritIO().start();
        assertEquals(0, apksigner.waitFor());
        return apk;
    }

    @Before
    public void setUp() throws Exception {
        // Clearing the statics before each test as well as after keeps state left in this JVM by
        // an earlier test class out of the first test here.
        resetProcessState();
        app = RuntimeEnvironment.getApplication();
        // The service is created in this process and its binder is what bindService hands back for
        // that component, so the helper's calls reach it directly.
        AfuPreloadService service = Robolectric.buildService(AfuPreloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AfuPreloadService.class), service.onBind(new Intent()));
        // sInstance was reset just before, so getInstance builds a fresh helper and this listener
        // belongs to this test alone.
        AfuPreloadHelper.getInstance(app).registerListener(new AfuPreloadHelper.StatusListenerAdapter() {
            @Override
            public void onAfuPreloadStep(String version, int step, int total) {
                events.add("step " + step + "/" + total);
            }

            @Override
            public void onAfuPreloadFailed(String version, int step, String msg) {
                events.add("failed " + msg);
            }

            @Override
            public void onAfuPreloadComplete(String version) {
                events.add("complete");
            }
        });
    }

    private void startAfu(File apk) throws Exception {
        SimpleDownloadRecord record = new SimpleDownloadRecord(7, "game", "http://127.0.0.1/game.apk");
        // destPath points the record at the package built by makeApk.
        record.destPath = apk.getAbsolutePath();
        AfuAdapter.getInstance().startAfu(record, callback);
        // Runs what startAfu posted; the services it starts are only recorded by Robolectric, not
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        // Skips the push service's start and the start that binding records.
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.hasExtra("afu_upgrade_apk_path"));
        // A fresh service receives the chosen intent through onStartCommand with flags 0 and start
        // id 1, since Robolectric does not run started services itself.
        Robolectric.buildService(AfuPreloadService.class, start).create().startCommand(0, 1);
        // The result can come several looper turns later, so this polls until the callback has
        // added one.
        idleUntil(() -> !results.isEmpty());
    }

    private void idleUntil(BooleanSupplier met) throws Exception {
        // On timeout after 20 seconds the failure message lists the events reached so far, showing
        // which step stalled.
        long end = System.currentTimeMillis() + 20000;
        while (!met.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; events " + events);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The preload framework keeps its state in statics, as one process on a device does; each test
     * starts as a new process and leaves none behind.
     */
    @After
    public void resetProcessState() throws Exception {
        setStatic(AfuPreload.class, "instance", null);
        setStatic(AfuPreload.class, "completed", false);
        setStatic(AfuPreloadHelper.class, "sInstance", null);
        setStatic(AfuPreloadService.class, "serviceImpl", null);
        setStatic(AfuPreloadCompleteReceiver.class, "handled", false);
    }

    /**
     * Field.set takes a null receiver for a static field; setAccessible opens the private fields
     * these classes keep.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void preloadOfNewerPackageReportsItsStepsAndCompletes() throws Exception {
        // Two earlier versions: the newer stays beside the new one, the older is deleted.
        for (String version : new String[] {"1", "2"}) {
            // Each earlier version directory is given an upgrade.so file, the same file the new
            // version is checked for below.
            File dir = new File(AfuPaths.getBaseDir(app), "versions/" + version);
            dir.mkdirs();
            new File(dir, "upgrade.so").createNewFile();
        }
        File apk = makeApk(new File(app.getCacheDir(), "newer"), "2.0");
        startAfu(apk);
        assertEquals("[success]", results.toString());
        // All five steps are reported once, in order, then complete, with no failure between them.
        assertEquals("[step 1/5, step 2/5, step 3/5, step 4/5, step 5/5, complete]", events.toString());
        // The new package's output lands in versions/3, next to the kept versions/2.
        File upgrade = new File(AfuPaths.getBaseDir(app), "versions/3/upgrade.so");
        assertTrue(upgrade.isFile());
        assertTrue(new File(AfuPaths.getBaseDir(app), "versions/2/upgrade.so").isFile());
        assertFalse(new File(AfuPaths.getBaseDir(app), "versions/1").exists());
        // A successful preload removes the package it was given.
        assertFalse(apk.exists());
        // The broadcast is posted to the main thread after the result.
        idleUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent before it.
        assertEquals(AfuPreloadCompleteReceiver.ACTION_PRELOAD_COMPLETE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void packageNotNewerIsRejectedByTheChecker() throws Exception {
        // Version "1.0" with no earlier version directories; the checker refuses it with a message
        // containing "less version name".
        File apk = makeApk(new File(app.getCacheDir(), "same"), "1.0");
        startAfu(apk);
        assertEquals("[fail]", results.toString());
        assertTrue(events.toString(), events.get(events.size() - 1).contains("less version name"));
        // Step 3 never being reported shows the refusal ends the run before its later steps.
        assertFalse(events.contains("step 3/5"));
        // The version directory is gone again and the package is where it was.
        assertFalse(new File(AfuPaths.getBaseDir(app), "versions/1").exists());
        // On failure the package stays where it was, unlike after success.
        assertTrue(apk.exists());
    }

    @Test
    public void checkPreloadCompleteAnswersBothWays() throws Exception {
        // No preload process runs.
        AfuAdapter.checkPreloadComplete(callback);
        // The broadcast names this process's pid, and idling delivers it before the second check;
        // the first check, made with no broadcast yet, answered fail.
        AfuPreloadCompleteReceiver.sendPreloadComplete(app, "2.0", android.os.Process.myPid());
        shadowOf(Looper.getMainLooper()).idle();
        // Now answers success, giving [fail, success].
        AfuAdapter.checkPreloadComplete(callback);
        assertEquals("[fail, success]", results.toString());
    }
}
