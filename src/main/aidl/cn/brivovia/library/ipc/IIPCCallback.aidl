package cn.brivovia.library.ipc;

import android.os.Bundle;

/**
 * Carries a business's answers from the endpoint process back to the caller.
 */
interface IIPCCallback {
    void onCallback(in Bundle bundle);
}
