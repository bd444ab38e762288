/*
 * Finds the network interface named wlan0, ignoring case, and formats its hardware address as
 * colon-separated hex pairs; any exception is logged and gives null.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import android.content.Context;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

import java.net.NetworkInterface;
import java.util.Collections;

public class GetMacFunction {
    /**
     * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or null when there is none.
     */
    public static String apply(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    // The first wlan0 decides: if it has no address, the search ends here with
                    // null.
                    return null;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // %02x prints a byte as two lowercase hex digits, reading negatives as
                    // unsigned, so byte -86 becomes "aa".
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            Debug.Log("GetMacFunction error:" + e.getMessage());
        }
        // Also reached when no interface is named wlan0.
        return null;
    }
}
