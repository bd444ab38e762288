// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.sdk;

import android.net.Uri;

/** The consent (terms and privacy policy) flow settings; the geography is only known when enabled. */
public class AppLovinTermsAndPrivacyPolicyFlowSettings {

    private boolean enabled;
    private Uri privacyPolicyUri;
    private Uri termsOfServiceUri;

    AppLovinTermsAndPrivacyPolicyFlowSettings() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
        this.privacyPolicyUri = privacyPolicyUri;
    }

    public void setTermsOfServiceUri(Uri termsOfServiceUri) {
        this.termsOfServiceUri = termsOfServiceUri;
    }

}
