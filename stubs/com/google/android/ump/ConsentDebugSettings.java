// Stand-in for Google UMP consent (not served here): decides consent locally from the request, nothing fetched.
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Debug settings apply only on a test device: one whose hashed id (upper-case hex MD5 of
 * Settings.Secure.ANDROID_ID, "" when unset) was added. Elsewhere the geography stays disabled.
 */
public class ConsentDebugSettings {

    private static final String TAG = "UserMessagingPlatform";

    public interface DebugGeography {
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
        int DEBUG_GEOGRAPHY_NOT_EEA = 2;
    }

    private final int debugGeography;
    private final boolean testDevice;

    private ConsentDebugSettings(int debugGeography, boolean testDevice) {
        this.debugGeography = debugGeography;
        this.testDevice = testDevice;
    }

    /** The geography the request is decided for: the debug one on a test device, else disabled. */
    int getEffectiveGeography() {
        // On a device that is not a test device this gives disabled, and ConsentInformation then
        // treats consent as not required, whereas the real UMP service decides from where the
        // device actually is.
        return testDevice ? debugGeography : DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    }

    static String deviceHashedId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((androidId == null ? "" : androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {

        private final Context context;
        private final List<String> testDeviceHashedIds = new ArrayList<>();
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            String deviceId = deviceHashedId(context);
            boolean testDevice = false;
            for (String id : testDeviceHashedIds) {
                if (deviceId.equalsIgnoreCase(id)) {
                    testDevice = true;
                }
            }
            if (!testDevice) {
                Log.i(TAG, "This device is not a test device, debug settings ignored. Its hashed id is "
                        + deviceId + " (add it with addTestDeviceHashedId)");
            }
            return new ConsentDebugSettings(debugGeography, testDevice);
        }
    }
}
