// Stand-in for Google UMP consent (not served here): decides consent locally from the request, nothing fetched.
package com.google.android.ump;

public class FormError {

    /** A request without an activity or without parameters. */
    static final int ERROR_INVALID_REQUEST = 1;
    /** Consent is required but no form is available to gather it. */
    static final int ERROR_NO_FORM = 2;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
