package cn.brivovia.library.ipc;

import android.os.Bundle;

/**
 * The caller's side of IIPCCallback: a binder that receives the answers of the business.
 */
public abstract class IPCCallback extends IIPCCallback.Stub {

    @Override
    public abstract void onCallback(Bundle bundle);
}
