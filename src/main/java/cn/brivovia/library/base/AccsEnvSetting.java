/*
 * Holds one process-wide ACCS setting. Callers install it with setInstance and read it with
 * getInstance, which returns null until something has been set.
 */
package cn.brivovia.library.base;

/**
 * Settings of the ACCS push channel.
 */
public abstract class AccsEnvSetting extends EnvSetting {
    private static AccsEnvSetting sInstance;

    public static AccsEnvSetting getInstance() {
        return sInstance;
    }

    public static void setInstance(AccsEnvSetting setting) {
        sInstance = setting;
    }

    public abstract String getAccsAppKey();

    public abstract boolean isAccsEnabled();
}
