/*
 * Keeps one process-wide statistics setting behind setInstance and getInstance, which returns null
 * until one is installed. Subclasses say where events go: an id, three server urls, a prefix, a
 * suffix and a key. They also say how sending behaves: timeout, interval, retry count, and whether
 * encryption and upload are on. Some values can change at run time and come with setters that pair
 * with their getters: the session id, the last send time, the referer url and the extra config.
 */
package cn.brivovia.library.base;

import java.util.Map;

/**
 * Settings of the statistics SDK (WA): where and how events are sent.
 */
public abstract class StatEnvSetting extends EnvSetting {
    private static StatEnvSetting sInstance;

    public static StatEnvSetting getInstance() {
        return sInstance;
    }

    public static void setInstance(StatEnvSetting setting) {
        sInstance = setting;
    }

    public abstract String getWaId();

    public abstract String getWaServerUrl();

    public abstract String getWaServerUrl1();

    public abstract String getWaServerUrl2();

    public abstract String getDeviceId();

    public abstract String getServerAppFlag();

    public abstract String getSessionId();

    public abstract void setSessionId(String sessionId);

    public abstract int getSendTimeout();

    public abstract int getSendInterval();

    public abstract long getLastSendTime();

    public abstract void setLastSendTime(long time);

    public abstract String getStatPrefix();

    public abstract String getStatSuffix();

    public abstract String getStatKey();

    /**
     * Gets the event's parameters as the same string-to-string map that the stat classes build.
     */
    public abstract boolean isFiltered(Map<String, String> params);

    public abstract String getRefererUrl();

    public abstract void setRefererUrl(String url);

    public abstract int getMaxRetry();

    public abstract boolean isEncryptEnabled();

    public abstract boolean isUploadEnabled();

    public abstract String getExtraConfig();

    public abstract void setExtraConfig(String config);

    public abstract String getNetworkType();

    public abstract boolean isWifi();

    public abstract String getUninstallUrl();

    public abstract String getPushServiceName();
}
