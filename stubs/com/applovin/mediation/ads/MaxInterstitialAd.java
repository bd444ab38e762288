// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

/** An interstitial ad unit; each impression pays REVENUE_USD. */
public class MaxInterstitialAd extends LocalFullscreenAd {

    static final double REVENUE_USD = 0.01;

    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, REVENUE_USD);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
