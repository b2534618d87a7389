package cn.brivovia.library.netstate;

import cn.brivovia.library.util.APNUtil;

/**
 * Told by NetworkStateManager, on the UI thread, each time the network state changes.
 */
public interface NetStateChangeObserver {

    void onNetStateChanged(APNUtil.NetworkState networkState);
}
