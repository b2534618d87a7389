/*
 * Holds process-wide environment values in static fields that every subclass shares, together with
 * one registered instance that getInstance hands out. Subclasses supply start and stop, and a
 * registry binds the instance through setInstance. Most getters are final and return the static
 * fields directly. Build, version and channel id are instead cached lazily from the registered
 * instance's own overrides.
 */
package cn.brivovia.library.base;

import android.content.Context;
import android.text.TextUtils;

public abstract class EnvSetting {
    /**
     * Null until setInstance is called, and set back to null when the registry unregisters the
     * main setting.
     */
    private static EnvSetting sInstance;
    protected static String appKey;
    protected static String appSecret;
    protected static String build;
    protected static String channelId;
    protected static Context context = null;
    protected static boolean debug;
    protected static boolean netEnabled = true;
    protected static boolean preview;
    protected static String serverUrl;
    protected static boolean statEnabled;
    protected static String userAgent;
    protected static String version;

    public abstract boolean start();

    public abstract void stop();

    protected EnvSetting() {
    }

    /**
     * Throws instead of returning null, so callers fail at once if nothing is registered yet.
     */
    public static EnvSetting getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        throw new NullPointerException("[EnvSetting] sInstance is null");
    }

    public static void setInstance(EnvSetting envSetting) {
        sInstance = envSetting;
    }

    public final Context getContext() {
        return context;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getAppSecret() {
        return appSecret;
    }

    public final boolean isStatEnabled() {
        return statEnabled;
    }

    public final boolean isNetEnabled() {
        return netEnabled;
    }

    public final boolean isDebug() {
        return debug;
    }

    public final boolean isPreview() {
        return preview;
    }

    public final String getServerUrl() {
        return serverUrl;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    /**
     * Calls the registered instance's override on first use and keeps the result in the shared
     * static field. A null or empty result clears the cache and throws, so the next call asks
     * again instead of returning an empty value.
     */
    public String getBuild() {
        if (build == null) {
            build = sInstance.getBuild();
            if (TextUtils.isEmpty(build)) {
                build = null;
                throw new NullPointerException("build is empty.");
            }
        }
        return build;
    }

    /**
     * Uses the same caching and empty-value rule as getBuild.
     */
    public String getVersion() {
        if (version == null) {
            version = sInstance.getVersion();
            if (TextUtils.isEmpty(version)) {
                version = null;
                throw new NullPointerException("version is empty.");
            }
        }
        return version;
    }

    /**
     * Uses the same caching and empty-value rule as getBuild.
     */
    public String getChannelId() {
        if (channelId == null) {
            channelId = sInstance.getChannelId();
            if (TextUtils.isEmpty(channelId)) {
                channelId = null;
                throw new NullPointerException("channelId is empty.");
            }
        }
        return channelId;
    }
}
