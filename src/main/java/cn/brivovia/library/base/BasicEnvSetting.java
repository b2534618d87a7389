package cn.brivovia.library.base;

/**
 * A setting with no members of its own beyond start and stop.
 */
public abstract class BasicEnvSetting extends EnvSetting {
    private static BasicEnvSetting sInstance;

    public static BasicEnvSetting getInstance() {
        return sInstance;
    }

    public static void setInstance(BasicEnvSetting setting) {
        sInstance = setting;
    }
}
