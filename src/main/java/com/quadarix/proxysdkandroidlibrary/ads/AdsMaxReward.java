/*
 * Wraps one MAX rewarded ad unit. The constructor gets the unit instance, registers this object as
 * its listener along with an anonymous revenue listener, and can start the first load. Callers
 * then use loadAd, isReady and showAds, while the SDK drives the callbacks below. Each callback
 * packs ad fields into a JSON string and forwards it under a fixed event name through
 * BaseJavaWrapper.JavaSendUnityMessage. The _isLoading flag and the retryAttempt counter are
 * shared by the load paths and the load callbacks: a load counts as in flight from manualLoadAd or
 * delayedManualLoadAd until onAdLoaded or onAdLoadFailed clears it.
 */
package com.quadarix.proxysdkandroidlibrary.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.JavaDebug;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsMaxReward implements MaxRewardedAdListener
{
    private final String TAG = "AdsMaxReward";
    /**
     * Activity handed to showAd when an ad is displayed; it is kept for the lifetime of this
     * object.
     */
    private final Activity _activity;

    //奖励广告
    private MaxRewardedAd rewardedAd;

    /**
     * True while a load request is outstanding or a retry is scheduled. loadAd ignores calls while
     * it is set, and only onAdLoaded and onAdLoadFailed clear it.
     */
    private boolean _isLoading = false;
    /**
     * When true, the revenue listener also reports each paid impression to Adjust. It is set once,
     * from the constructor.
     */
    private boolean _isReportAdjust = false;

    /**
     * Count of consecutive failed loads since the last success. It drives the backoff delay in
     * delayedManualLoadAd and is zeroed in onAdLoaded.
     */
    private int retryAttempt;

    /**
     * unitId selects the MAX instance, and source becomes the Adjust revenue source. With
     * is_prioritized false, nothing loads until a caller invokes loadAd.
     */
    public AdsMaxReward(Activity activity,String unitId,String source,boolean isReportAdjust,boolean is_prioritized)
    {
        _activity = activity;
        _isReportAdjust = isReportAdjust;
        if(null == rewardedAd)
        {
            JavaDebug.Log("AdsMaxReward","AdsWrapper AdsMaxReward rewardedAd.rewardUnitId:"+unitId);

            rewardedAd = MaxRewardedAd.getInstance( unitId );
            // The listener is attached before any load is requested, so the load result callbacks
            // reach this object.
            rewardedAd.setListener( this );
            // Set Revenue Listener
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd)
                {
                    // Null strings from the ad become empty strings so every key still appears in
                    // the JSON, because org.json drops a key whose value is null.
                    String AdUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
                    String NetworkName = maxAd.getNetworkName() == null ? "" : maxAd.getNetworkName();
                    String Placement = maxAd.getPlacement() == null ? "" : maxAd.getPlacement();
                    String AdLabel = maxAd.getFormat().getLabel();

                    double revenue = maxAd.getRevenue();

                    if(_isReportAdjust)
                    {
                        // Revenue is always reported in USD, with the constructor's source
                        // argument as the revenue source.
                        AdjustAdRevenue adRevenue = new AdjustAdRevenue(source);
                        // 收入：
                        adRevenue.setRevenue(revenue, "USD");
                        adRevenue.setAdRevenueUnit(AdUnitId);

                        // 聚合网络平台：
                        adRevenue.setAdRevenueNetwork(NetworkName);
                        adRevenue.setAdRevenuePlacement(Placement);

                        Adjust.trackAdRevenue(adRevenue);
                    }

                    // The host message is sent whether or not Adjust reporting is on. Any
                    // exception is only logged, so it does not propagate out of the revenue
                    // callback.
                    try {
                        JSONObject sendJson = new JSONObject();
                        sendJson.put("revenue",revenue);
                        sendJson.put("NetworkName",NetworkName);
                        sendJson.put("Placement",Placement);
                        sendJson.put("AdUnitId",AdUnitId);
                        sendJson.put("AdLabel",AdLabel);
                        sendJson.put("Type","Reward");
                        sendJson.put("Currency","USD");

                        String sendJsonStr = sendJson.toString();

                        BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Revenue_Reward",sendJsonStr);

                        JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdRevenuePaid report adjust success:"+sendJsonStr);
                    }
                    catch (Exception e)
                    {
                        JavaDebug.error(TAG,"AdsWrapper AdsMaxReward onUserRewarded error:"+e.getMessage());
                    }

                }
            });

            // Starts the first load right away instead of waiting for a caller to invoke loadAd.
            if(is_prioritized)
            {
                manualLoadAd();
            }

            JavaDebug.Log("AdsMaxReward","AdsWrapper AdsMaxReward init success:");
        }
        else
        {
            JavaDebug.error("AdsMaxReward","AdsWrapper AdsMaxReward iAdsMaxReward != null:");
        }
    }

    /**
     * Public load entry. It does nothing while a load is in flight or a retry is pending, so
     * repeated calls during backoff do not stack requests.
     */
    public void loadAd()
    {
        if( _isLoading )
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward loadAd _isLoading == true:");
            return;
        }

        if( null != rewardedAd )
        {
            manualLoadAd();
        }
        else
        {
            JavaDebug.error(TAG,"AdsWrapper AdsMaxReward loadAd null == rewardedAd:");
        }
    }
    /**
     * Returns false when there is no instance, otherwise the SDK's own readiness. The result is
     * logged on every call.
     */
    public boolean isReady()
    {
        boolean result = false;
        if(null != rewardedAd)
        {
            result = rewardedAd.isReady();

        }

        JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward isReady result:"+ result);

        return result;

    }
    /**
     * placementName is only logged and is not passed to showAd. If the ad is not ready, the call
     * logs an error and neither shows nor loads anything.
     */
    public void showAds(String placementName)
    {
        if(null != rewardedAd && rewardedAd.isReady())
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward null != rewardedAd placementName:"+placementName);
            rewardedAd.showAd( _activity );
        }
        else
        {
            JavaDebug.error(TAG,"AdsWrapper AdsMaxReward null == rewardedAd");
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        // Clearing the flag and the counter lets the next loadAd start a fresh request, and the
        // next failure restarts backoff at 2 seconds.
        _isLoading = false;
        // Reset retry attempt
        retryAttempt = 0;

        String AdUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String DspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();

        try
        {
            JSONObject sendJson = new JSONObject();
            sendJson.put("AdUnitId",AdUnitId);
            sendJson.put("DspName",DspName);
            sendJson.put("DspId",DspId);

            String sendJsonStr = sendJson.toString();

            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Loaded_Succ",sendJsonStr);

            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdLoaded maxAd.getAdUnitId()::"+sendJsonStr);
        }
        catch (JSONException e)
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdLoaded e:"+e.getMessage());
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        _isLoading = false;

        // Rewarded ad failed to load
        // We will retry again in the background with an exponentially higher delay up to 64 sec
        retryAttempt++;
        // The retry is scheduled before the failure is reported. delayedManualLoadAd sets
        // _isLoading again right after it was cleared above, so loadAd calls are ignored during
        // the wait.
        delayedManualLoadAd();

        try
        {
            JSONObject sendJson = new JSONObject();
            sendJson.put("AdUnitId",adUnitId);
            // The SDK error code and message are forwarded so the host can tell failure causes
            // apart.
            sendJson.put("code",error.getCode());
            sendJson.put("message",error.getMessage());

            String sendJsonStr = sendJson.toString();

            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Loaded_Fail",sendJsonStr);

            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdLoadFailed maxAd.getAdUnitId()::"+sendJsonStr);
        }
        catch (JSONException e)
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdLoadFailed e:"+e.getMessage());
        }

        Log.e(TAG,"[AdsMaxReward] onAdLoadFailed maxError:" + error.getMessage());

    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError error)
    {
        // Requests a new ad immediately, with no backoff and no _isLoading check, so a replacement
        // starts loading as soon as a show fails.
        manualLoadAd();

        String AdUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String DspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();

        try
        {
            JSONObject sendJson = new JSONObject();
            sendJson.put("AdUnitId",AdUnitId);
            sendJson.put("DspName",DspName);
            sendJson.put("DspId",DspId);

            String sendJsonStr = sendJson.toString();

            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Display_Fail",sendJsonStr);

            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdDisplayFailed maxAd.getAdUnitId()::"+sendJsonStr);
        }
        catch (JSONException e)
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdDisplayFailed e:"+e.getMessage());
        }

        Log.e(TAG,"[AdsMaxReward] onAdDisplayFailed maxError:" + error.getMessage());

    }

    @Override
    public void onAdDisplayed(MaxAd maxAd)
    {
        // Same three identifiers as the other display callbacks. Only the event name differs,
        // letting the host match them up.
        String AdUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String DspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();

        try
        {
            JSONObject sendJson = new JSONObject();
            sendJson.put("AdUnitId",AdUnitId);
            sendJson.put("DspName",DspName);
            sendJson.put("DspId",DspId);

            String sendJsonStr = sendJson.toString();

            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Display_Succ",sendJsonStr);

            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdDisplayed maxAd.getAdUnitId()::"+sendJsonStr);
        }
        catch (JSONException e)
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdDisplayed e:"+e.getMessage());
        }

    }

    @Override
    public void onAdClicked(MaxAd maxAd)
    {
        String AdUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String DspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();

        try
        {
            JSONObject sendJson = new JSONObject();
            sendJson.put("AdUnitId",AdUnitId);
            sendJson.put("DspName",DspName);
            sendJson.put("DspId",DspId);

            String sendJsonStr = sendJson.toString();

            // Click events are forwarded but, unlike the other callbacks, not logged locally when
            // they succeed.
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Click_Reward",sendJsonStr);
        }
        catch (JSONException e)
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdClicked e:"+e.getMessage());
        }
    }

    @Override
    public void onAdHidden(MaxAd maxAd)
    {
        String AdUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String DspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();

        try
        {
            JSONObject sendJson = new JSONObject();
            sendJson.put("AdUnitId",AdUnitId);
            sendJson.put("DspName",DspName);
            sendJson.put("DspId",DspId);

            String sendJsonStr = sendJson.toString();

            // No reload starts here. A new ad after closing depends on a caller invoking loadAd.
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Close_Reward",sendJsonStr);

            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdHidden maxAd.getAdUnitId()::"+sendJsonStr);
        }
        catch (JSONException e)
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onAdHidden e:"+e.getMessage());
        }
    }

    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward)
    {
        // Rewarded ad was displayed and user should receive the reward
        String AdUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String DspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();

        // Label may be null, in which case org.json leaves the Label key out of the payload rather
        // than sending an empty string.
        int Amount = maxReward.getAmount();
        String Label = maxReward.getLabel();

        try
        {
            JSONObject sendJson = new JSONObject();
            sendJson.put("AdUnitId",AdUnitId);
            sendJson.put("DspName",DspName);
            sendJson.put("DspId",DspId);
            sendJson.put("Amount",Amount);
            sendJson.put("Label",Label);

            String sendJsonStr = sendJson.toString();

            // The host receives the reward amount and label under this event and decides what to
            // grant.
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_UserEarnedReward",sendJsonStr);

            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onUserRewarded maxAd.getAdUnitId()::"+sendJsonStr);
        }
        catch (JSONException e)
        {
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward onUserRewarded e:"+e.getMessage());
        }

    }

    /**
     * The flag is set before the request, so a loadAd call made before the result callback sees
     * the load as in flight. This method relies on rewardedAd being non-null, which the
     * constructor ensures.
     */
    private void manualLoadAd()
    {
        _isLoading = true;

        rewardedAd.loadAd();

        JavaDebug.Log(TAG,"AdsWrapper AdsMaxReward manualLoadAd::::");
    }

    private void delayedManualLoadAd()
    {
        _isLoading = true;
        // The delay is 2 to the power retryAttempt seconds, with the exponent capped at 6. For
        // example, attempt 1 waits 2000 ms, attempt 3 waits 8000 ms, and attempt 6 or later waits
        // 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long)Math.pow( 2, Math.min( 6, retryAttempt ) ) );
        // The Handler binds to the Looper of the calling thread, so the retry runs on the thread
        // that delivered onAdLoadFailed.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Calls the SDK directly rather than manualLoadAd, because _isLoading was already
                // set when the retry was scheduled.
                rewardedAd.loadAd();
            }

        }, delayMillis );
    }

}
