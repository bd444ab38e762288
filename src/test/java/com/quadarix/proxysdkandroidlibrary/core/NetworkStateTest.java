/*
 * Checks that connectivity broadcasts reach the game as NativeToolListener.netStateChange messages
 * only while the activity is resumed, and only when the state changes. connect swaps the active
 * network in the Robolectric ConnectivityManager, broadcasts CONNECTIVITY_ACTION and runs idle(0).
 */
package com.quadarix.proxysdkandroidlibrary.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;
import com.unity3d.player.HostedTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkStateTest extends HostedTest {
    private void connect(NetworkInfo network) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    private static NetworkInfo network(int type) {
        // Builds a network of the given type that is already connected.
        return ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void connectivityChangesWhileResumedReachGame() {
        start(null);
        connect(network(ConnectivityManager.TYPE_WIFI));
        // A second Wi-Fi broadcast with the same state adds no second message.
        connect(network(ConnectivityManager.TYPE_WIFI));
        assertTrue(UtilsFunction.isNetworkConnected(activity));
        connect(network(ConnectivityManager.TYPE_MOBILE));
        connect(null);
        assertFalse(UtilsFunction.isNetworkConnected(activity));
        // After pause, the Wi-Fi broadcast below sends nothing. The result is three messages:
        // Wi-Fi, mobile, and disconnect for the null network.
        controller.pause();
        connect(network(ConnectivityManager.TYPE_WIFI));
        assertEquals(Arrays.asList("NativeToolListener.netStateChange[NATIVE_NET_WIFI_CONNECT]",
                "NativeToolListener.netStateChange[NATIVE_NET_MOBILE_CONNECT]",
                "NativeToolListener.netStateChange[NATIVE_NET_DISCONNECT]"), messages("NativeToolListener.netStateChange"));
    }
}
