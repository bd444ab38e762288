// Stand-in for Google UMP consent (not served here): decides consent locally from the request, nothing fetched.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state of the application, kept in SharedPreferences so every instance sees the
 * same state. A request decides it: consent is required only for the EEA (debug geography on a
 * test device), a form is available when consent is required and the request is not tagged
 * under the age of consent, and consent given earlier keeps the status OBTAINED.
 */
public class ConsentInformation {

    private static final String PREFS = "ump_consent_information";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_FORM_AVAILABLE = "form_available";
    private static final String KEY_CONSENT_GIVEN = "consent_given";

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The status is updated on the main looper, just before the listener is called. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        mainHandler.post(() -> {
            if (activity == null || params == null) {
                if (failureListener != null) {
                    failureListener.onConsentInfoUpdateFailure(new FormError(FormError.ERROR_INVALID_REQUEST,
                            activity == null ? "Activity is null" : "ConsentRequestParameters is null"));
                }
                return;
            }
            ConsentDebugSettings debugSettings = params.getConsentDebugSettings();
            boolean required = debugSettings != null
                    && debugSettings.getEffectiveGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            int status;
            if (!required) {
                status = ConsentStatus.NOT_REQUIRED;
            } else if (prefs.getBoolean(KEY_CONSENT_GIVEN, false)) {
                status = ConsentStatus.OBTAINED;
            } else {
                status = ConsentStatus.REQUIRED;
            }
            prefs.edit()
                    .putInt(KEY_STATUS, status)
                    .putBoolean(KEY_FORM_AVAILABLE, required && !params.isTagForUnderAgeOfConsent())
                    .apply();
            if (successListener != null) {
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    /** Shows the form when consent is required: consent is then recorded. Null when all went well. */
    FormError showFormIfRequired() {
        if (getConsentStatus() != ConsentStatus.REQUIRED) {
            return null;
        }
        if (!isConsentFormAvailable()) {
            return new FormError(FormError.ERROR_NO_FORM, "Consent is required but no form is available");
        }
        prefs.edit()
                .putBoolean(KEY_CONSENT_GIVEN, true)
                .putInt(KEY_STATUS, ConsentStatus.OBTAINED)
                .apply();
        return null;
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return prefs.getBoolean(KEY_FORM_AVAILABLE, false);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    /** Forgets the stored state and the consent given: the status is UNKNOWN again. */
    public void reset() {
        prefs.edit().clear().apply();
    }
}
