// Stand-in for Google UMP consent (not served here): decides consent locally from the request, nothing fetched.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    /** A view of the application's stored consent state (all views share it). */
    public static ConsentInformation getConsentInformation(Context context) {
        Context appContext = context.getApplicationContext();
        return new ConsentInformation(appContext != null ? appContext : context);
    }

    /**
     * On the main looper: when consent is required and a form is available, the form is "shown"
     * and consent recorded (OBTAINED); the listener then gets null, or a FormError when consent is
     * required but no form is available (or there is no activity).
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FormError error = activity == null
                    ? new FormError(FormError.ERROR_INVALID_REQUEST, "Activity is null")
                    : getConsentInformation(activity).showFormIfRequired();
            if (listener != null) {
                listener.onConsentFormDismissed(error);
            }
        });
    }
}
