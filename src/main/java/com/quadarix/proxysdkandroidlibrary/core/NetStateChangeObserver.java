/*
 * Receives network changes as one callback per state: disconnected, mobile or wifi.
 */
package com.quadarix.proxysdkandroidlibrary.core;

public interface NetStateChangeObserver {
    /**
     * 网络类型
     */
    void onDisconnect();

    void onMobileConnect();

    void onWifiConnect();
}
