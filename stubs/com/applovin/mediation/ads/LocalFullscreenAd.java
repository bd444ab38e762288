// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * What the interstitial and the rewarded ad share. A load answers on the main looper: an ad for
 * the unit id, or a failure when the unit id is empty or the device has no network. Showing a
 * loaded ad on a live activity uses it up and covers the activity with the ad, which reports a tap
 * as a click; it posts, in order: displayed, watched (the rewarded ad's reward), revenue paid, and
 * hidden after SHOWN_MILLIS. Showing without a loaded ad, or on no / a finishing activity, posts a
 * display failure.
 */
abstract class LocalFullscreenAd {

    static final int ERROR_EMPTY_AD_UNIT_ID = -1;
    static final int ERROR_NOT_READY = -2;
    static final int ERROR_NO_ACTIVITY = -3;
    static final int ERROR_NO_NETWORK = -1009;
    static final String NETWORK_NAME = "AppLovin";
    static final long SHOWN_MILLIS = 1000;

    private final String tag;
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    LocalFullscreenAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.tag = "Max" + format.getLabel();
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Runs between displayed and revenue paid; the rewarded ad grants its reward here. */
    void onWatched(MaxAd ad) {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                Log.w(tag, "load failed: empty ad unit id");
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(ERROR_EMPTY_AD_UNIT_ID, "Ad unit id is empty"));
                }
                return;
            }
            if (!AppLovinSdk.isNetworkConnected()) {
                Log.w(tag, "load failed: no network");
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(ERROR_NO_NETWORK, "No network connection"));
                }
                return;
            }
            loadedAd = new MaxAd(adUnitId, format, NETWORK_NAME, null, revenue, null, null);
            Log.i(tag, "loaded " + adUnitId);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(Activity activity) {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            postDisplayFailed(new MaxAd(adUnitId, format, NETWORK_NAME, null, 0, null, null),
                    new MaxError(ERROR_NOT_READY, "Ad is not ready"));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            postDisplayFailed(ad, new MaxError(ERROR_NO_ACTIVITY, "No live activity to show the ad on"));
            return;
        }
        loadedAd = null;
        Log.i(tag, "showing " + adUnitId + ", muted=" + AppLovinSdk.getInstance(activity).getSettings().isMuted());
        // The ad covers the activity for SHOWN_MILLIS; a tap on it is a click.
        final View adView = new View(activity);
        adView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAdClicked(ad);
            }
        });
        activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        });
        mainHandler.post(() -> onWatched(ad));
        mainHandler.post(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        mainHandler.postDelayed(() -> {
            ((ViewGroup) adView.getParent()).removeView(adView);
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        }, SHOWN_MILLIS);
    }

    private void postDisplayFailed(MaxAd ad, MaxError error) {
        Log.w(tag, "display failed for " + adUnitId + ": " + error.getMessage());
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdDisplayFailed(ad, error);
            }
        });
    }
}
