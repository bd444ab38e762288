// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/** Privacy flags, kept in the application's SharedPreferences. */
public class AppLovinPrivacySettings {

    private static final String PREFS = "applovin_privacy_settings";
    private static final String KEY_AGE_RESTRICTED = "age_restricted_user";
    private static final String KEY_DO_NOT_SELL = "do_not_sell";

    private AppLovinPrivacySettings() {
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        prefs(context).edit().putBoolean(KEY_AGE_RESTRICTED, isAgeRestrictedUser).apply();
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        prefs(context).edit().putBoolean(KEY_DO_NOT_SELL, doNotSell).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
