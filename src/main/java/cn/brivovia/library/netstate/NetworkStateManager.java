package cn.brivovia.library.netstate;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.brivovia.library.util.APNUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the current network state and tells the registered observers of each change, as the
 * connectivity broadcasts report it.
 */
public class NetworkStateManager {

    private static volatile NetworkStateManager instance;

    /**
     * The application the connectivity receiver is registered with.
     */
    private static Context receiverContext;

    private final List<NetStateChangeObserver> observers = new CopyOnWriteArrayList<NetStateChangeObserver>();

    private APNUtil.NetworkState networkState;

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    private NetworkStateManager() {
    }

    /**
     * Reads the current state and starts listening for connectivity changes in this process.
     */
    public void init(Context context) {
        networkState = APNUtil.getNetworkState(context);
        registerReceiver(context);
    }

    /**
     * Registers the connectivity receiver once per application.
     */
    public static synchronized void registerReceiver(Context context) {
        Context appContext = context.getApplicationContext();
        if (receiverContext != appContext) {
            receiverContext = appContext;
            appContext.registerReceiver(new NetworkStateReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void registerObserver(NetStateChangeObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(NetStateChangeObserver observer) {
        observers.remove(observer);
    }

    public APNUtil.NetworkState getNetworkState() {
        return networkState;
    }

    /**
     * Called by NetworkStateReceiver; observers hear only of a state that differs from the last
     * one.
     */
    void onConnectivityChanged(Context context) {
        APNUtil.NetworkState state = APNUtil.getNetworkState(context);
        if (state == networkState) {
            return;
        }
        networkState = state;
        for (NetStateChangeObserver observer : observers) {
            observer.onNetStateChanged(state);
        }
    }
}
