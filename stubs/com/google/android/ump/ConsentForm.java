// Stand-in for Google UMP consent (not served here): decides consent locally from the request, nothing fetched.
package com.google.android.ump;

/** The consent form; it is shown through UserMessagingPlatform.loadAndShowConsentFormIfRequired. */
public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        /** formError is null when the form was shown and dismissed, or was not needed. */
        void onConsentFormDismissed(FormError formError);
    }

    private ConsentForm() {
    }
}
