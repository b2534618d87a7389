/*
 * Forwards each connectivity broadcast to the NetworkStateManager singleton, which rereads the
 * state and tells observers only when it has changed.
 */
package cn.brivovia.library.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands connectivity broadcasts to NetworkStateManager.
 */
class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStateManager.getInstance().onConnectivityChanged(context);
    }
}
