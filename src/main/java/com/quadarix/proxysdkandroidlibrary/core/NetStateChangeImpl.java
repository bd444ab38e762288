/*
 * Relays network-state events to the shared listener held by UtilsFunction, passing one of three
 * string constants to netStateChange. Each event is logged, then the callback is posted to the
 * handler's thread rather than called directly.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import android.os.Handler;

import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;

public class NetStateChangeImpl implements NetStateChangeObserver {

    //wifi 连接
    public static String NATIVE_NET_WIFI_CONNECT = "NATIVE_NET_WIFI_CONNECT";

    //4g 连接
    public static String NATIVE_NET_MOBILE_CONNECT = "NATIVE_NET_MOBILE_CONNECT";

    //断开连接
    public static String NATIVE_NET_DISCONNECT = "NATIVE_NET_DISCONNECT";

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread constructing this
     * object; constructing it on a thread without a Looper throws.
     */
    Handler mHandler = new Handler();

    public NetStateChangeImpl(){
        super();
    }

    @Override
    public void onDisconnect() {
        Debug.Log("断开连接");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the task runs, not when it is posted, so a
                    // listener cleared in between is skipped rather than called.
                    if (UtilsFunction.getInstance().nativeToolListener != null) {
                        UtilsFunction.getInstance().nativeToolListener.netStateChange(NATIVE_NET_DISCONNECT);
                    }
                }
            });
        }
    }

    /**
     * Same post-then-check pattern as onDisconnect, sending the mobile constant.
     */
    @Override
    public void onMobileConnect() {
        Debug.Log("4G连接");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (UtilsFunction.getInstance().nativeToolListener != null) {
                        UtilsFunction.getInstance().nativeToolListener.netStateChange(NATIVE_NET_MOBILE_CONNECT);
                    }
                }
            });
        }
    }

    @Override
    public void onWifiConnect() {
        Debug.Log("WIFI连接");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (UtilsFunction.getInstance().nativeToolListener != null) {
                        UtilsFunction.getInstance().nativeToolListener.netStateChange(NATIVE_NET_WIFI_CONNECT);
                    }
                }
            });
        }
    }
}
