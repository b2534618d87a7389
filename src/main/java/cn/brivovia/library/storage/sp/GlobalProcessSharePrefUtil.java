/*
 * Reads and writes SharedPreferencesHelper entries from a chosen process. When the current process
 * is the target one, the helper is used directly. Otherwise a Bundle carrying an action, a key and
 * a value is sent through IPCManager, naming this class, and handleBusiness carries out the action
 * in the receiving process. Writes go out with execute and no callback, while reads use
 * executeSync and wait for the reply bundle.
 */
package cn.brivovia.library.storage.sp;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.library.env.ProcessUtil;
import cn.brivovia.library.ipc.IIPCBusiness;
import cn.brivovia.library.ipc.IIPCCallback;
import cn.brivovia.library.ipc.IPCManager;

/**
 * 跨进程操作SharedPreferences工具类
 */

public class GlobalProcessSharePrefUtil implements IIPCBusiness {

    /**
     * Bundle keys and action names shared by the sending methods and handleBusiness; both sides
     * must use the same strings for a request to be understood.
     */
    private static final String ACTION = "action";
    private static final String KEY_SP = "key_sp";
    private static final String VALUE_SP = "value_sp";
    private static final String ACTION_WRITE_SP = "action_write_sp";
    private static final String ACTION_READ_SP = "action_read_sp";

    public static void putInMainProcess(String key, String value) {
        if (ProcessUtil.getInstance().isMain()) {
            SharedPreferencesHelper.getInstance().put(key, value);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(ACTION, ACTION_WRITE_SP);
            bundle.putString(KEY_SP, key);
            bundle.putString(VALUE_SP, value);
            // No callback is passed and nothing is returned, so the caller is not told whether the
            // write was applied.
            IPCManager.getInstance().execute(GlobalProcessSharePrefUtil.class, null, bundle);
        }
    }

    public static void putInChannelProcess(String key, String value) {
        if (ProcessUtil.getInstance().isChannel()) {
            SharedPreferencesHelper.getInstance().put(key, value);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(ACTION, ACTION_WRITE_SP);
            bundle.putString(KEY_SP, key);
            bundle.putString(VALUE_SP, value);
            IPCManager.getInstance().execute(GlobalProcessSharePrefUtil.class, null, bundle);
        }
    }

    public static String getFromMainProcess(String key, String defaultValue) {
        String result = null;
        if (ProcessUtil.getInstance().isMain()) {
            result = SharedPreferencesHelper.getInstance().get(key, defaultValue);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(ACTION, ACTION_READ_SP);
            bundle.putString(KEY_SP, key);
            // The default is sent in VALUE_SP so that the other side can fall back to it when the
            // key has no stored value.
            bundle.putString(VALUE_SP, defaultValue);
            // Blocks until a reply arrives; a null reply leaves the result null rather than
            // defaultValue.
            Bundle resultBundle = IPCManager.getInstance().executeSync(GlobalProcessSharePrefUtil.class, bundle);
            if (resultBundle != null) {
                // If the reply has no VALUE_SP, as when the key was empty on the other side,
                // defaultValue is used.
                result = resultBundle.getString(VALUE_SP, defaultValue);
            }
        }
        return result;
    }

    public static String getFromChannelProcess(String key, String defaultValue) {
        String result = null;
        if (ProcessUtil.getInstance().isChannel()) {
            result = SharedPreferencesHelper.getInstance().get(key, defaultValue);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(ACTION, ACTION_READ_SP);
            bundle.putString(KEY_SP, key);
            bundle.putString(VALUE_SP, defaultValue);
            Bundle resultBundle = IPCManager.getInstance().executeSync(GlobalProcessSharePrefUtil.class, bundle);
            if (resultBundle != null) {
                result = resultBundle.getString(VALUE_SP, defaultValue);
            }
        }
        return result;
    }

    @Override
    public IIPCBusiness getBusiness() {
        return this;
    }

    @Override
    public Bundle handleBusiness(Bundle bundle, IIPCCallback callback) {
        // A missing action becomes "", so the switch never sees null; unknown actions match no
        // case and return an empty bundle.
        String action = bundle.getString(ACTION, "");
        String key = bundle.getString(KEY_SP);
        String value = bundle.getString(VALUE_SP);
        Bundle result = new Bundle();
        switch (action) {
            case ACTION_WRITE_SP:
                // An empty key is ignored, and the reply stays empty.
                if (!TextUtils.isEmpty(key)) {
                    SharedPreferencesHelper.getInstance().put(key, value);
                }
                break;
            case ACTION_READ_SP:
                if (!TextUtils.isEmpty(key)) {
                    // The default sent by the caller is what comes back when the key has no stored
                    // value.
                    String resultValue = SharedPreferencesHelper.getInstance().get(key, value);
                    result.putString(VALUE_SP, resultValue);
                }
                break;
        }
        return result;
    }
}
