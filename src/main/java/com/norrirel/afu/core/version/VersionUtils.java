/*
 * Holds helpers shared by the version code. They cover the last used version id kept in
 * preferences under current_version_id, the afu_baseline meta-data of a package, version-name
 * comparison and signature comparison. DefaultPackageChecker combines the last three: it accepts
 * an upgrade only if it is newer, has the same signatures and has the same baseline.
 */
package com.norrirel.afu.core.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrirel.afu.core.util.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * VersionUtils 用来判断下载下来的版本是否符合升级要求，比较版本号
 */
public class VersionUtils {

    private static final String CURRENT_VERSION_KEY = "current_version_id";

    /**
     * 获得当前记录的版本ID，第一版本升级后调用可以得到版本ID
     *
     * @param context sp所在的Context
     * @return 记录上一版本的版本ID
     */
    public static String getCurrentVersionId(Context context) {
        return SharedPreferencesUtils.getPreferences(context).getString(CURRENT_VERSION_KEY, null);
    }

    /**
     * 记录当前升级的版本ID，让下一版本升级时知道上一版本的ID
     *
     * @param context   sp所在的Context
     * @param versionId 当前版本ID
     */
    public static void setCurrentVersionId(Context context, String versionId) {
        // commit writes synchronously, so the id is stored before isVersionChanged returns.
        SharedPreferencesUtils.getPreferences(context).edit().putString(CURRENT_VERSION_KEY, versionId).commit();
    }

    public static final String safeGetBaseline(PackageInfo packageInfo) {
        String result = null;
        try {
            // Any exception, including every IllegalStateException case of getBaseline, becomes a
            // null result.
            result = getBaseline(packageInfo);
        } catch (Exception e) {
            // ignored
        }
        return result;
    }

    /**
     * Throws for a null package or applicationInfo, for missing meta-data, and for an absent or
     * empty afu_baseline string.
     */
    public static final String getBaseline(PackageInfo packageInfo) throws IllegalStateException {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            throw new IllegalStateException("null package");
        }
        Bundle metaData = packageInfo.applicationInfo.metaData;
        if (metaData == null) {
            throw new IllegalStateException("null meta data");
        }
        String baseline = metaData.getString("afu_baseline");
        if (TextUtils.isEmpty(baseline)) {
            throw new IllegalStateException("no baseline");
        }
        return baseline;
    }

    public static final int comparePackageVersions(PackageInfo packageInfo, PackageInfo otherPackageInfo) {
        String versionName = packageInfo == null ? null : packageInfo.versionName;
        String otherVersionName = otherPackageInfo != null ? otherPackageInfo.versionName : null;
        return compareVersionNames(versionName, otherVersionName);
    }
    /**
     * compare thired version name like "1.2.3", for example
     *
     * @param name
     * @param target
     * @return -1,0, or 1
     */
    public static final int compareVersionNames(String name, String target) {
        // Two empty or null names compare as equal. A non-empty name against an empty target is
        // greater, and an empty name against a non-empty target falls through to -1 below.
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(target)) {
            if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(target)) {
                return 1;
            }
            if (!TextUtils.isEmpty(name) || TextUtils.isEmpty(target)) {
                // Pattern.quote is needed because split takes a regex. Shorter names are padded
                // with 0, and empty or non-digit parts count as 0. So "1.2" vs "1.2.0" is 0,
                // "1.10" vs "1.9" is 1, and "1.a" vs "1.0" is 0. A digit part too large for an int
                // makes parseInt throw.
                String[] pns = name.split(Pattern.quote("."));
                String[] tns = target.split(Pattern.quote("."));
                int size = Math.max(pns.length, tns.length);
                int[] pnums = new int[size];
                int[] tnums = new int[size];
                for (int i = 0; i < size; i++) {
                    String pi = pns.length > i ? pns[i] : "0";
                    if (!TextUtils.isEmpty(pi) && TextUtils.isDigitsOnly(pi)) {
                        pnums[i] = Integer.parseInt(pi);
                    } else {
                        pnums[i] = 0;
                    }

                    String ti = tns.length > i ? tns[i] : "0";
                    if (!TextUtils.isEmpty(ti) && TextUtils.isDigitsOnly(ti)) {
                        tnums[i] = Integer.parseInt(ti);
                    } else {
                        tnums[i] = 0;
                    }
                }
                // Parts are compared from left to right, and the first differing part decides.
                for (int i = 0; i < size; i++) {
                    int pi = pnums[i];
                    int ti = tnums[i];
                    if (pi > ti) {
                        return 1;
                    }
                    if (pi < ti) {
                        return -1;
                    }
                }
                return 0;
            }
            return -1;
        }
        return 0;
    }

    /**
     * 判断两个版本的签名是否相同
     *
     * @param newInfo 参与比较的一个包
     * @param oldInfo 参与比较的另一个包
     * @return 如果任一版本的签名为空，认为不同，否则看签名list是否相同，遍历签名，如签名数量不同和签名不包含皆为不同
     */
    public static boolean hasSameSignatures(PackageInfo newInfo, PackageInfo oldInfo) {
        boolean result = false;
        // Both arguments must be non-null. Signatures are compared as sets of char strings, so
        // duplicates collapse and order is ignored; a null or empty list gives false.
        if (newInfo.signatures != null && oldInfo.signatures != null) {
            HashSet<String> pset = new HashSet<String>();
            for (Signature signature : newInfo.signatures) {
                pset.add(signature.toCharsString());
            }
            HashSet<String> tset = new HashSet<String>();
            for (Signature signature : oldInfo.signatures) {
                tset.add(signature.toCharsString());
            }
            // Equal sizes plus containment means the sets are identical. {A,B} vs {B,A} is true,
            // while {A} vs {A,B} is false.
            if (!pset.isEmpty() && pset.size() == tset.size()) {
                result = pset.containsAll(tset);
            }
        }
        return result;
    }

}
