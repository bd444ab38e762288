// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/** A rewarded ad unit; each impression rewards REWARD_AMOUNT REWARD_LABEL and pays REVENUE_USD. */
public class MaxRewardedAd extends LocalFullscreenAd {

    static final double REVENUE_USD = 0.02;
    static final int REWARD_AMOUNT = 1;
    static final String REWARD_LABEL = "reward";

    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED, REVENUE_USD);
    }

    /** A new ad object for the unit id (no state is shared between calls, nor between tests). */
    public static MaxRewardedAd getInstance(String adUnitId) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        rewardedListener = listener;
        setAdListener(listener);
    }

    @Override
    void onWatched(MaxAd ad) {
        if (rewardedListener != null) {
            rewardedListener.onUserRewarded(ad, new MaxReward(REWARD_AMOUNT, REWARD_LABEL));
        }
    }
}
