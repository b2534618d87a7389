package cn.brivovia.library.ipc;

import android.os.Bundle;

/**
 * A business run by IPCProvider in the endpoint process. Implementations need a public no-arg
 * constructor: the endpoint creates them from their class name.
 */
public interface IIPCBusiness {

    IIPCBusiness getBusiness();

    /**
     * @param callback the caller's callback, null when the caller passed none
     * @return the answer handed back to executeSync
     */
    Bundle handleBusiness(Bundle bundle, IIPCCallback callback);
}
