/*
 * Answers each ContentResolver.call sent by IPCManager, in the process where the provider is
 * declared. It reads the business class name, the data bundle and the optional callback binder
 * from the extras. It then creates the business by reflection and returns whatever its
 * handleBusiness returns. The cursor, insert, update, delete and type methods all do nothing.
 */
package cn.brivovia.library.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.BundleCompat;

import cn.brivovia.library.stat.log.Logger;

/**
 * The IPC endpoint, declared in the :channel process: creates the business class named by the
 * call and runs it there, handing it the caller's callback binder.
 */
public class IPCProvider extends ContentProvider {

    static final Logger LOG = Logger.getLogger(IPCProvider.class.getName());

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The class loader is set before reading so that nested bundles unparcel with the app's
        // classes.
        extras.setClassLoader(IPCProvider.class.getClassLoader());
        String businessName = extras.getString(IPCManager.KEY_BUSINESS);
        // With no callback sent, the binder is null and asInterface returns null, which the
        // business receives as is.
        IIPCCallback callback = IIPCCallback.Stub.asInterface(BundleCompat.getBinder(extras, IPCManager.KEY_CALLBACK));
        IIPCBusiness business;
        try {
            // Any lookup or construction failure is logged and answered with null, which
            // executeSync passes on.
            business = ((IIPCBusiness) Class.forName(businessName).newInstance()).getBusiness();
        } catch (Exception e) {
            LOG.error(e);
            return null;
        }
        return business.handleBusiness(extras.getBundle(IPCManager.KEY_DATA), callback);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
