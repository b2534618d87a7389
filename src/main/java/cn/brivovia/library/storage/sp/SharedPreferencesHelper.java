package cn.brivovia.library.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.game.assistant.MainApp;

/**
 * The app's preference store (one preferences file). Each process keeps its own cached copy, so a
 * value shared between processes is put and read in one of them: GlobalProcessSharePrefUtil carries
 * the calls there.
 */
public class SharedPreferencesHelper {

    private static final String PREF_NAME = "ng_shared_pref";
    private static SharedPreferencesHelper sInstance;

    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesHelper(MainApp.getInstance());
        }
        return sInstance;
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
