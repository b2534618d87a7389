/*
 * Keeps one process-wide native-library setting behind setInstance and getInstance, which returns
 * null before any is set. Subclasses supply and change the library key and name. They take load
 * reports in two forms: a message with a code, or a duration with a code and a size. They also
 * return the relative-time texts for just now, yesterday, and counts of minutes, hours, days and
 * months.
 */
package cn.brivovia.library.base;

/**
 * Settings of the native libraries: their names, load reports and the texts they format.
 */
public abstract class NativeEnvSetting extends EnvSetting {
    private static NativeEnvSetting sInstance;

    public static NativeEnvSetting getInstance() {
        return sInstance;
    }

    public static void setInstance(NativeEnvSetting setting) {
        sInstance = setting;
    }

    public abstract String getLibraryKey();

    public abstract void setLibraryKey(String key);

    public abstract String getLibraryName();

    public abstract void setLibraryName(String name);

    public abstract void reportLoad(String name, String message, int code);

    public abstract void reportLoad(String name, long duration, int code, long size);

    public abstract String getJustNowText();

    public abstract String getYesterdayText();

    public abstract String getMinutesAgoText(int minutes);

    public abstract String getHoursAgoText(int hours);

    public abstract String getDaysAgoText(int days);

    public abstract String getMonthsAgoText(int months);

    public abstract void fixLoadFailure(Throwable th, String name);

    public abstract String getLibraryPath(String name);
}
