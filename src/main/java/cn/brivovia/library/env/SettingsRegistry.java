/*
 * Static registry that builds the app's five settings, binds each one as the singleton of its base
 * type, starts it and keeps it in a list. Unregistering reverses this by clearing the matching
 * singleton and calling stop. Every method is static synchronized and also locks the class object
 * inside, which is the same reentrant monitor, so calls are serialized.
 */
package cn.brivovia.library.env;

import android.content.Context;

import cn.brivovia.library.base.AccsEnvSetting;
import cn.brivovia.library.base.BasicEnvSetting;
import cn.brivovia.library.base.EnvSetting;
import cn.brivovia.library.base.NativeEnvSetting;
import cn.brivovia.library.base.StatEnvSetting;

import java.util.ArrayList;
import java.util.List;

public class SettingsRegistry {
    /**
     * Keeps registration order; register does no duplicate check, so the same setting can appear
     * twice.
     */
    private static final List<EnvSetting> settings = new ArrayList<>();

    /**
     * The context argument is unused. The settings are registered in a fixed order, MainEnvSetting
     * first.
     */
    public static synchronized boolean init(Context context) {
        synchronized (SettingsRegistry.class) {
            register(new MainEnvSetting());
            register(new WaStatSetting());
            register(new NativeFixSetting());
            register(new PlainEnvSetting());
            register(new AppAccsSetting());
        }
        return true;
    }

    public static synchronized void unregisterAll() {
        synchronized (SettingsRegistry.class) {
            // Iterate over a copy, since unregister() removes from the list
            for (EnvSetting setting : new ArrayList<>(settings)) {
                unregister(setting);
            }
        }
    }

    public static synchronized boolean register(EnvSetting setting) {
        synchronized (SettingsRegistry.class) {
            // Only the first matching type is bound. A setting that matches none of these is still
            // started and listed.
            if (setting instanceof MainEnvSetting) {
                EnvSetting.setInstance(setting);
            } else if (setting instanceof StatEnvSetting) {
                StatEnvSetting.setInstance((StatEnvSetting) setting);
            } else if (setting instanceof NativeEnvSetting) {
                NativeEnvSetting.setInstance((NativeEnvSetting) setting);
            } else if (setting instanceof BasicEnvSetting) {
                BasicEnvSetting.setInstance((BasicEnvSetting) setting);
            } else if (setting instanceof AccsEnvSetting) {
                AccsEnvSetting.setInstance((AccsEnvSetting) setting);
            }
            // The return value of start is ignored; NativeFixSetting returns false but is still
            // registered.
            setting.start();
            settings.add(setting);
        }
        return true;
    }

    public static synchronized void unregister(EnvSetting setting) {
        synchronized (SettingsRegistry.class) {
            // Only a setting found in the list is stopped, and only its first occurrence is
            // removed. The singleton slot is cleared by type, whichever instance currently fills
            // it.
            if (settings.remove(setting)) {
                if (setting instanceof MainEnvSetting) {
                    EnvSetting.setInstance(null);
                } else if (setting instanceof StatEnvSetting) {
                    StatEnvSetting.setInstance(null);
                } else if (setting instanceof NativeEnvSetting) {
                    NativeEnvSetting.setInstance(null);
                } else if (setting instanceof BasicEnvSetting) {
                    BasicEnvSetting.setInstance(null);
                } else if (setting instanceof AccsEnvSetting) {
                    AccsEnvSetting.setInstance(null);
                }
                setting.stop();
            }
        }
    }
}
