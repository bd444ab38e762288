// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What initialization reports, worked out locally: the country from the SIM (else the locale),
 * the consent geography from that country when the terms and privacy flow is enabled (UNKNOWN
 * otherwise), and test mode from the application being debuggable.
 */
public class AppLovinSdkConfiguration {

    /** Countries where the GDPR consent flow applies (EEA, United Kingdom, Switzerland). */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH"));

    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR,
        OTHER
    }

    private final String countryCode;
    private final ConsentFlowUserGeography consentFlowUserGeography;
    private final boolean testModeEnabled;

    AppLovinSdkConfiguration(Context context, AppLovinSdkSettings settings) {
        countryCode = countryOf(context);
        if (!settings.getTermsAndPrivacyPolicyFlowSettings().isEnabled() || countryCode.isEmpty()) {
            consentFlowUserGeography = ConsentFlowUserGeography.UNKNOWN;
        } else if (GDPR_COUNTRIES.contains(countryCode)) {
            consentFlowUserGeography = ConsentFlowUserGeography.GDPR;
        } else {
            consentFlowUserGeography = ConsentFlowUserGeography.OTHER;
        }
        testModeEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return consentFlowUserGeography;
    }

    /** Upper-case ISO 3166 code, "" when neither SIM nor locale names a country. */
    public String getCountryCode() {
        return countryCode;
    }

    public boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    private static String countryOf(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }
}
