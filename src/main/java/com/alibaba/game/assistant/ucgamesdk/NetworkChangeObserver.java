package com.alibaba.game.assistant.ucgamesdk;

import cn.brivovia.library.netstate.NetStateChangeObserver;
import cn.brivovia.library.util.APNUtil;

/**
 * When the network comes back, tries the SDK init or sign-in again.
 */
class NetworkChangeObserver implements NetStateChangeObserver {

    final UCSdkManager manager;

    NetworkChangeObserver(UCSdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetStateChanged(APNUtil.NetworkState networkState) {
        if (networkState != APNUtil.NetworkState.UNAVAILABLE) {
            manager.tryLogin();
        }
    }
}
