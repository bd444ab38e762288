/*
 * Sends connectivity changes to registered observers through a single receiver instance held in a
 * lazy holder class. Broadcasts arrive only after registerReceiver has been called with a context.
 * onReceive maps each CONNECTIVITY_ACTION to a type through NetworkUtil, and notifyObservers fires
 * only when that type differs from the last one seen. The static observer methods all act on that
 * same instance's list.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static boolean isRegister=false;
    private List<NetStateChangeObserver> mObservers = new ArrayList<NetStateChangeObserver>();
    /**
     * Starts at -1, so the first reported type other than -1 always notifies observers.
     */
    private int mType = -1;
    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.Log("intent.getAction():" + intent.getAction());
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int type = NetworkUtil.getNetworkStatus(context);
            notifyObservers(type);
        }
    }
    public static  void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers the shared instance; unRegisterReceiver must pass that same instance to detach
        // it.
        context.registerReceiver(InstanceHolder.INSTANCE, intentFilter);
    }

    public static void unRegisterReceiver(Context context) {
        context.unregisterReceiver(InstanceHolder.INSTANCE);
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        // Null and already-present observers are ignored, so each observer is called once per
        // change.
        if (observer != null && !InstanceHolder.INSTANCE.mObservers.contains(observer)) {
            InstanceHolder.INSTANCE.mObservers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        if (observer != null && InstanceHolder.INSTANCE.mObservers != null) {
            InstanceHolder.INSTANCE.mObservers.remove(observer);
        }
    }

    /**
     * Send a network change notification to the observer(Notify the network status to all observer objects currently registered.)
     */
    private void notifyObservers(int type) {
        // Repeated types are dropped: two Wi-Fi broadcasts in a row call onWifiConnect only once.
        if (mType == type) {
            return;
        }
        mType = type;
        // NETWORK_MOBILE goes to onMobileConnect, NETWORK_WIFI to onWifiConnect and any other value to
        // onDisconnect.
        if (type == NetworkUtil.NETWORK_MOBILE) {
            for (NetStateChangeObserver observer : mObservers) {
                observer.onMobileConnect();
            }
        } else if (type == NetworkUtil.NETWORK_WIFI) {
            for (NetStateChangeObserver observer : mObservers) {
                observer.onWifiConnect();
            }
        } else {
            for (NetStateChangeObserver observer : mObservers) {
                observer.onDisconnect();
            }
        }
    }
    /**
     * Single piece of NetworkChangeReceiver instance
     */
    private static class InstanceHolder {
        /**
         * Built when InstanceHolder is first touched by any of the static methods above.
         */
        private static final NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();
    }
}
