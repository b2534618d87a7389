/*
 * Native-library setting whose start returns false and whose key, name, path and load-report hooks
 * are empty no-ops. It returns fixed Chinese relative-time texts. Its one real behaviour is
 * recovery after a failed library load: it loads the file from the app data directory, extracting
 * it from the APK first if it is absent.
 */
package cn.brivovia.library.env;

import cn.brivovia.library.base.NativeEnvSetting;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.util.SoExtractor;

import java.io.File;

public class NativeFixSetting extends NativeEnvSetting {
    private static final Logger log = Logger.getLogger(NativeFixSetting.class.getName());

    @Override
    public boolean start() {
        return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public String getLibraryKey() {
        return "";
    }

    @Override
    public void setLibraryKey(String key) {
    }

    @Override
    public String getLibraryName() {
        return "";
    }

    @Override
    public void setLibraryName(String name) {
    }

    @Override
    public void reportLoad(String name, String message, int code) {
    }

    @Override
    public void reportLoad(String name, long duration, int code, long size) {
    }

    @Override
    public String getJustNowText() {
        return "刚刚";
    }

    @Override
    public String getYesterdayText() {
        return "昨天";
    }

    /**
     * The minutes argument is ignored. The caller fills the %1$d placeholder, for example
     * String.format(pattern, 5) puts 5 in front of the suffix.
     */
    @Override
    public String getMinutesAgoText(int minutes) {
        return "%1$d分钟前";
    }

    @Override
    public String getHoursAgoText(int hours) {
        return "%1$d小时前";
    }

    @Override
    public String getDaysAgoText(int days) {
        return "%1$d天前";
    }

    @Override
    public String getMonthsAgoText(int months) {
        return "%1$d月前";
    }

    /**
     * Retries loading lib<name>.so from the app's own data directory, armeabi only.
     */
    @Override
    public void fixLoadFailure(Throwable th, String name) {
        // The original load failure is logged before the retry is attempted.
        log.error(th);
        try {
            // For example, with name "foo" the target is <dataDir>/lib1/lib/armeabi/libfoo.so.
            String libDir = String.format("%s/lib1/lib/%s/", context.getApplicationInfo().dataDir, "armeabi");
            File file = new File(String.format("%s/lib%s.so", libDir, name));
            if (file.exists() && file.isFile()) {
                System.load(file.getAbsolutePath());
            } else {
                // Extract the library from the APK first, then load it
                boolean extracted = SoExtractor.unzipApkForGetSo(context, "armeabi", libDir);
                log.debug("SoLoadFailedUtil.unzipApkForGetSo result=" + extracted);
                System.load(file.getAbsolutePath());
            }
            // Reached only if System.load returned without throwing.
            log.debug("Fix loadLibraryFailed success.");
        } catch (Throwable e) {
            // Any failure is caught and logged as a warning, so this method never throws to its
            // caller.
            log.warn(e);
        }
    }

    @Override
    public String getLibraryPath(String name) {
        return "";
    }
}
