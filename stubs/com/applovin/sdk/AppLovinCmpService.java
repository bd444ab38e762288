// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** The consent management service: there is no CMP UI here, so showing it completes at once. */
public class AppLovinCmpService {

    private static final String TAG = "AppLovinCmpService";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnCompletedListener {
        /** error is null when the CMP flow completed. */
        void onCompleted(AppLovinCmpError error);
    }

    AppLovinCmpService() {
    }

    /** Completes on the main looper with no error. */
    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        Log.i(TAG, "showCmpForExistingUser: no CMP form in the stand-in SDK, completing");
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onCompleted(null);
            }
        });
    }
}
