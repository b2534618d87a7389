package cn.brivovia.library.ipc;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.BundleCompat;

import com.alibaba.game.assistant.MainApp;

/**
 * Runs an IIPCBusiness in the :channel process through a ContentProvider call to IPCProvider.
 * The call is synchronous, so it also works on the main thread before any service is bound.
 */
public class IPCManager {

    static final Uri ENDPOINT_URI = Uri.parse("content://com.netease.mrzh.aligames.ipc");
    static final String METHOD_EXECUTE = "execute";
    static final String KEY_BUSINESS = "ipc_business";
    static final String KEY_DATA = "ipc_data";
    static final String KEY_CALLBACK = "ipc_callback";

    private static volatile IPCManager instance;

    public static IPCManager getInstance() {
        if (instance == null) {
            synchronized (IPCManager.class) {
                if (instance == null) {
                    instance = new IPCManager();
                }
            }
        }
        return instance;
    }

    private IPCManager() {
    }

    /**
     * The business's later answers come back through callback, which may be null.
     */
    public void execute(Class<? extends IIPCBusiness> business, IPCCallback callback, Bundle data) {
        call(business, callback, data);
    }

    /**
     * Returns what the business's handleBusiness returned, or null when the endpoint could not
     * be reached.
     */
    public Bundle executeSync(Class<? extends IIPCBusiness> business, Bundle data) {
        return call(business, null, data);
    }

    private Bundle call(Class<? extends IIPCBusiness> business, IIPCCallback callback, Bundle data) {
        Bundle extras = new Bundle();
        extras.putString(KEY_BUSINESS, business.getName());
        extras.putBundle(KEY_DATA, data);
        if (callback != null) {
            BundleCompat.putBinder(extras, KEY_CALLBACK, callback.asBinder());
        }
        return MainApp.getInstance().getContentResolver().call(ENDPOINT_URI, METHOD_EXECUTE, null, extras);
    }
}
