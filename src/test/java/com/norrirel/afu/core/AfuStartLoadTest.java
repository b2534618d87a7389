/*
 * Plants upgrade packages under the AFU base directory and calls AfuRuntime.tryLoadUpgrade, then
 * reads the attempts back from its recorded stat events. Each package is an APK built by
 * AfuPreloadTest.makeApk and copied to versions/<n>/upgrade.so. The number n sets the order in
 * which versions are tried. ShadowMemoryMappedFileDataSource is installed for both tests.
 */
package com.norrirel.afu.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.alibaba.game.assistant.afu.AfuPreloadTest;
import com.alibaba.game.assistant.afu.ShadowMemoryMappedFileDataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * At start the preloaded versions are tried newest first; one still being written (its
 * version.lock present) is passed over, and the package checker rejects those not newer than the
 * installed app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryMappedFileDataSource.class)
public class AfuStartLoadTest {

    /**
     * localVersion names the versions directory and so the try order; versionName goes into the
     * APK and is what gets compared with the installed app.
     */
    private static void placeVersion(Application app, int localVersion, String versionName) throws Exception {
        File apk = AfuPreloadTest.makeApk(new File(app.getCacheDir(), "v" + localVersion), versionName);
        File dir = new File(AfuPaths.getBaseDir(app), "versions/" + localVersion);
        dir.mkdirs();
        Files.copy(apk.toPath(), new File(dir, "upgrade.so").toPath());
    }

    @Test
    public void versionsAreTriedNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        placeVersion(app, 1, "0.1");
        placeVersion(app, 3, "0.3");
        placeVersion(app, 2, "0.2");
        // Version 4 is newest and its versionName is 4.0, but the lock file makes it skipped, so
        // no "afu_load_package 4.0" step appears. Though placed in the order 1, 3, 2, the versions
        // are tried as 3, 2, 1, and each is rejected, ending in afu_load_no_match_version.
        placeVersion(app, 4, "4.0");
        new File(AfuPaths.getBaseDir(app), "versions/4/version.lock").createNewFile();

        AfuRuntime runtime = new AfuRuntime(app);
        assertFalse(runtime.tryLoadUpgrade());
        List<String> steps = new ArrayList<String>();
        for (Map<String, String> event : runtime.getStatEvents()) {
            String version = event.get("upgrade_version");
            // Events without an upgrade_version, such as afu_load_start, add only their action.
            // Others add action and version, e.g. "afu_load_package 0.3".
            steps.add(event.get("afu_action") + (version == null ? "" : " " + version));
        }
        assertEquals("[afu_load_start, afu_load_package 0.3, afu_load_package 0.2, afu_load_package 0.1, "
                + "afu_load_no_match_version]", steps.toString());
    }

    @Test
    public void hostPackageLookupFailureFailsTheLoadWithItsStat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the app's own package removed, looking up the host package fails with
        // NameNotFoundException; the first stat event must record that failure and its exception
        // class.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());

        AfuRuntime runtime = new AfuRuntime(app);
        assertFalse(runtime.tryLoadUpgrade());
        Map<String, String> event = runtime.getStatEvents().get(0);
        assertEquals("afu_load_fail", event.get("afu_action"));
        assertEquals(PackageManager.NameNotFoundException.class.getName(), event.get("cls"));
    }
}
