/*
 * Robolectric tests that call each base type's getInstance after the test application has started.
 * They check both the concrete class returned and values that must match the app's string
 * resources.
 */
package cn.brivovia.library.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.brivovia.library.base.AccsEnvSetting;
import cn.brivovia.library.base.BasicEnvSetting;
import cn.brivovia.library.base.EnvSetting;
import cn.brivovia.library.base.NativeEnvSetting;
import cn.brivovia.library.base.StatEnvSetting;

import com.alibaba.game.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainApp registers every setting under its base type; the shared values come from the main one.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsSettingsTest {

    @Test
    public void eachBaseTypeAnswersWithItsSetting() {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(EnvSetting.getInstance() instanceof MainEnvSetting);
        assertSame(app, EnvSetting.getInstance().getContext());
        // The server URL is compared with a fixed local asset path, not a resource value.
        assertEquals("file:///android_asset/home.html", EnvSetting.getInstance().getServerUrl());
        assertTrue(StatEnvSetting.getInstance() instanceof WaStatSetting);
        // The expected value is read from the same R string, so the test holds whatever that
        // resource contains.
        assertEquals(app.getString(R.string.uninstall_stat_url), StatEnvSetting.getInstance().getUninstallUrl());
        assertTrue(NativeEnvSetting.getInstance() instanceof NativeFixSetting);
        assertTrue(BasicEnvSetting.getInstance() instanceof PlainEnvSetting);
        assertTrue(AccsEnvSetting.getInstance() instanceof AppAccsSetting);
        assertEquals(app.getString(R.string.accs_app_key), AccsEnvSetting.getInstance().getAccsAppKey());
    }

    @Test
    public void otherSettingsTakeBuildVersionAndChannelFromTheMainOne() {
        Application app = RuntimeEnvironment.getApplication();
        StatEnvSetting stat = StatEnvSetting.getInstance();

        // Build and channel are compared with resources, but version with the literal 1.0, so a
        // different version in the main setting fails this test.
        assertEquals(app.getString(R.string.build_time), stat.getBuild());
        assertEquals("1.0", stat.getVersion());
        assertEquals(app.getString(R.string.game_channel), stat.getChannelId());
    }
}
