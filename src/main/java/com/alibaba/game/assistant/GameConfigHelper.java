/*
 * Reads the game's fixed settings from resources, and the device and package facts from the
 * system; every method is static and takes the caller's Context. The one value it writes is the
 * generated id kept in the "game_config" preferences. A failed package lookup yields an empty
 * string rather than null.
 */
package com.alibaba.game.assistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * The game's configuration (channel, ids, template version: resources) and the device's and
 * package's facts (from the system).
 */
public class GameConfigHelper {

    public static String getChannel(Context context) {
        return context.getString(R.string.game_channel);
    }

    public static int getGameId(Context context) {
        return context.getResources().getInteger(R.integer.game_id);
    }

    public static int getCpId(Context context) {
        return context.getResources().getInteger(R.integer.game_cp_id);
    }

    public static int getServerId(Context context) {
        return context.getResources().getInteger(R.integer.game_server_id);
    }

    public static String getTemplateVersion(Context context) {
        return context.getString(R.string.template_version);
    }

    public static String getDeviceId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent, so callers may
        // receive null here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static synchronized String getUtdid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("game_config", Context.MODE_PRIVATE);
        String utdid = preferences.getString("utdid", null);
        // The method is synchronized, so two first-time callers cannot each store a different id.
        // apply() writes to disk later, but the in-memory preferences already hold the new id for
        // the next read.
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
            preferences.edit().putString("utdid", utdid).apply();
        }
        return utdid;
    }

    public static String getApkVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int turned into text here; for example, 42 becomes "42".
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
