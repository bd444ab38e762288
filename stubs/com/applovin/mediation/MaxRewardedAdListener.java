// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
