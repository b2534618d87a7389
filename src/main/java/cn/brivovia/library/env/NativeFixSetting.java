package cn.brivovia.library.env;

import cn.brivovia.library.base.NativeEnvSetting;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.util.SoExtractor;

import java.io.File;

/**
 * Native-library hooks: most getters return fixed values, and relative-time texts are fixed
 * templates.
 */
public class NativeFixSetting extends NativeEnvSetting {
    private static final Logger log = Logger.getLogger(NativeFixSetting.class.getName());

    @Override
    public boolean start() {
        // Returns false, which register() ignores.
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
    public void setLibraryKey(String str) {
    }

    @Override
    public String getLibraryName() {
        return "";
    }

    @Override
    public void setLibraryName(String str) {
    }

    @Override
    public void reportLoad(String str, String str2, int i) {
    }

    @Override
    public void reportLoad(String str, long j, int i, long j2) {
    }

    @Override
    public String getJustNowText() {
        return "刚刚";
    }

    @Override
    public String getYesterdayText() {
        return "昨天";
    }

    @Override
    public String getMinutesAgoText(int i) {
        // The int argument is not used; callers fill %1$d themselves.
        return "%1$d分钟前";
    }

    @Override
    public String getHoursAgoText(int i) {
        return "%1$d小时前";
    }

    @Override
    public String getDaysAgoText(int i) {
        return "%1$d天前";
    }

    @Override
    public String getMonthsAgoText(int i) {
        return "%1$d月前";
    }

    /**
     * Retries loading lib<str>.so from the app's own data directory, armeabi only.
     */
    @Override
    public void fixLoadFailure(Throwable th, String str) {
        log.error(th);
        try {
            // For example, with str "foo" the target is <dataDir>/lib1/lib/armeabi/libfoo.so.
            String format = String.format("%s/lib1/lib/%s/", new Object[]{context.getApplicationInfo().dataDir, "armeabi"});
            File file = new File(String.format("%s/lib%s.so", new Object[]{format, str}));
            if (file.exists() && file.isFile()) {
                System.load(file.getAbsolutePath());
            } else {
                // Extract the library from the APK first, then load it
                boolean unzipApkForGetSo = SoExtractor.unzipApkForGetSo(context, "armeabi", format);
                Logger statLogger = log;
                StringBuilder append = new StringBuilder().append("SoLoadFailedUtil.unzipApkForGetSo result=");
                statLogger.debug(append.append(unzipApkForGetSo).toString(), new Object[0]);
                System.load(file.getAbsolutePath());
            }
            log.debug("Fix loadLibraryFailed success.", new Object[0]);
        } catch (Throwable th2) {
            log.warn(th2);
        }
    }

    @Override
    public String getLibraryPath(String str) {
        return "";
    }
}
