/*
 * Wraps one AppLovin MAX interstitial ad unit for a Unity game. The constructor creates the ad,
 * registers this object as its listener along with a revenue listener, and can start the first
 * load; loadAd, isReady and showAds are the calls the game makes. Each MAX callback packs the ad's
 * unit id and DSP name and id into a small JSON message for Unity, and revenue can also be
 * reported to Adjust. _isLoading guards loading: it is set when a load starts and cleared when the
 * load succeeds or fails. Failures retry with exponential backoff driven by retryAttempt.
 */
package com.quadarix.proxysdkandroidlibrary.ads;

import android.app.Activity;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.JavaDebug;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsMaxInterstitial implements MaxAdListener {
    private boolean _isInitLoadAd = false;
    private final Activity _activity;
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive load failures; it is reset to 0 on success and used as the backoff
     * exponent.
     */
    private int retryAttempt;
    private final String TAG = "AdsMaxInterstitial";
    /**
     * True from the start of a load until onAdLoaded or onAdLoadFailed; while it is set, loadAd
     * refuses to start another load.
     */
    private boolean _isLoading = false;
    /**
     * When true, each paid impression is also reported to Adjust as ad revenue.
     */
    private boolean _isReportAdjust;

    /**
     * revenueSource names the Adjust ad revenue source. With manuallyLoadAd false no load starts
     * here, and an ad becomes showable only after a later loadAd call.
     */
    public AdsMaxInterstitial(Activity activity, String adUnitId, String revenueSource,boolean isReportAdjust,boolean manuallyLoadAd)
    {
        _activity = activity;
        _isReportAdjust = isReportAdjust;
        if(null == interstitialAd)
        {
            interstitialAd = new MaxInterstitialAd(adUnitId);
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd) {
                    // Null strings from MAX are replaced by "" so that every JSON and Adjust field
                    // gets a value.
                    String adUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
                    String NetworkName = maxAd.getNetworkName() == null ? "" : maxAd.getNetworkName();// 广告网络
                    String placement = maxAd.getPlacement() == null ? "" : maxAd.getPlacement();// 广告位置
                    double revenue = maxAd.getRevenue() ;// 广告收益-美元
                    // Revenue goes to Adjust only when enabled, but the Unity message below is
                    // always attempted; in both cases revenue is a USD amount.
                    if(_isReportAdjust){
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(revenueSource);
                        adjustAdRevenue.setRevenue(revenue, "USD");
                        adjustAdRevenue.setAdRevenueUnit(adUnitId);
                        adjustAdRevenue.setAdRevenueNetwork(NetworkName);
                        adjustAdRevenue.setAdRevenuePlacement(placement);
                        Adjust.trackAdRevenue(adjustAdRevenue);
                    }

                    try{
                        JSONObject json = new JSONObject();
                        json.put("revenue", revenue);
                        json.put("NetworkName", NetworkName);
                        json.put("Placement", placement);
                        json.put("AdUnitId", adUnitId);
                        json.put("Type", "Interstitial");
                        json.put("Currency", "USD");
                        String strjson = json.toString();
                        // Unity receives revenue, network, placement and unit id under
                        // CC_ADS_Revenue_Reward, with Type fixed to Interstitial and Currency to
                        // USD.
                        BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Revenue_Reward", strjson);
                        JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial onAdRevenuePaid:"+strjson);
                    }catch (Exception e){
                        JavaDebug.error(TAG,"AdsWrapper AdsMaxInterstitial onAdRevenuePaid error:"+e.getMessage());
                    }
                }
            });
            if(manuallyLoadAd) {
                //加载失败时会自动延迟重试
                manualLoadAd();
            }
        }else{
            JavaDebug.error("AdsMaxInterstitial","AdsWrapper AdsMaxInterstitial null == interstitialAd:");
        }
    }

    public void loadAd()
    {
        // A request made while a load or delayed retry is pending is dropped and only logged.
        if(_isLoading){
            JavaDebug.error(TAG, "AdsWrapper AdsMaxInterstitial loadAd _isLoading == true:");
            return;
        }
        if (null != interstitialAd)
        {
            //loadAd 在加载失败时自动再加载
            manualLoadAd();
        }
        else
        {
            JavaDebug.error(TAG, "AdsWrapper AdsMaxInterstitial loadAd null == rewardedAd:");
        }
    }
    /**
     * Returns false while there is no ad object; otherwise it asks MAX whether a loaded ad is
     * ready.
     */
    public boolean isReady()
    {
        boolean rets = false;
        if (null != interstitialAd)
        {
            rets = interstitialAd.isReady();
        }
        JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial isReady result:"+rets);
        return rets;
    }

    /**
     * placementType is only logged and is not passed to showAd, and the show is attempted without
     * checking isReady.
     */
    public void showAds(String placementType)
    {
        if (null != interstitialAd)
        {
            JavaDebug.Log(TAG, "AdsWrapper AdsMaxInterstitial null != rewardedAd placementName:" + placementType);
            interstitialAd.showAd(_activity);
        }
        else
        {
            JavaDebug.error(TAG, "AdsWrapper AdsMaxInterstitial null == rewardedAd");
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        // Success clears the loading flag and the failure count, so a later failure restarts the
        // backoff at 2 seconds.
        _isLoading = false;
        retryAttempt = 0;
        String adUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String dspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();

        try{
            JSONObject json = new JSONObject();
            json.put("AdUnitId",adUnitId);
            json.put("DspName",dspName);
            json.put("DspId",DspId);
            String strjson = json.toString();
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Loaded_Succ", strjson);
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial onAdLoaded maxAd.getAdUnitId()::"+strjson);
        }catch (JSONException e){
            JavaDebug.error(TAG,"AdsWrapper AdsMaxInterstitial onAdLoaded e:"+e.getMessage());
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError)
    {
        _isLoading = false;
        // The count is raised before scheduling, so the first failure waits 2^1 = 2 seconds.
        retryAttempt++;
        // The retry is scheduled before the Unity message, so a JSON error below cannot prevent
        // it.
        delayedManualLoadAd();
        try{
            JSONObject json = new JSONObject();
            json.put("AdUnitId",adUnitId);
            String strjson = json.toString();
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Loaded_Fail", strjson);
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial onAdLoadFailed maxAd.getAdUnitId()::"+strjson);
        }catch (JSONException e){
            JavaDebug.error(TAG,"AdsWrapper AdsMaxInterstitial onAdLoadFailed e:"+e.getMessage());
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError)
    {
        //展示失败后重新加载广告
        manualLoadAd();
        // The reload above starts without checking _isLoading and leaves retryAttempt unchanged.
        String adUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String dspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();

        try{
            JSONObject json = new JSONObject();
            json.put("AdUnitId",adUnitId);
            json.put("DspName",dspName);
            json.put("DspId",DspId);
            String strjson = json.toString();
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Display_Fail", strjson);
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial onAdDisplayFailed maxAd.getAdUnitId()::"+strjson);
        }catch (JSONException e){
            JavaDebug.error(TAG,"AdsWrapper AdsMaxInterstitial onAdDisplayFailed e:"+e.getMessage());
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd){
        String adUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String dspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();
        try{
            JSONObject json = new JSONObject();
            json.put("AdUnitId",adUnitId);
            json.put("DspName",dspName);
            json.put("DspId",DspId);
            String strjson = json.toString();
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Display_Succ", strjson);
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial onAdDisplayed maxAd.getAdUnitId()::"+strjson);
        }catch (JSONException e){
            JavaDebug.error(TAG,"AdsWrapper AdsMaxInterstitial onAdDisplayed e:"+e.getMessage());
        }
    }

    @Override
    public void onAdClicked(MaxAd maxAd)
    {
        String adUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String dspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();
        try{
            JSONObject json = new JSONObject();
            json.put("AdUnitId",adUnitId);
            json.put("DspName",dspName);
            json.put("DspId",DspId);
            String strjson = json.toString();
            // Clicks reach Unity under CC_ADS_Click_Reward, in the same message shape as the
            // display callbacks.
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Click_Reward", strjson);
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial onAdClicked maxAd.getAdUnitId()::"+strjson);
        }catch (JSONException e){
            JavaDebug.error(TAG,"AdsWrapper AdsMaxInterstitial onAdClicked e:"+e.getMessage());
        }
    }

    @Override
    public void onAdHidden(MaxAd maxAd)
    {
        // Closing the ad only notifies Unity; no new load starts here, so the next ad depends on a
        // later loadAd call.
        String adUnitId = maxAd.getAdUnitId() == null ? "" : maxAd.getAdUnitId();
        String dspName = maxAd.getDspName() == null ? "" : maxAd.getDspName();
        String DspId = maxAd.getDspId() == null ? "" : maxAd.getDspId();
        try{
            JSONObject json = new JSONObject();
            json.put("AdUnitId",adUnitId);
            json.put("DspName",dspName);
            json.put("DspId",DspId);
            String strjson = json.toString();
            BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_Close_Reward", strjson);
            JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial onAdHidden maxAd.getAdUnitId()::"+strjson);
        }catch (JSONException e){
            JavaDebug.error(TAG,"AdsWrapper AdsMaxInterstitial onAdHidden e:"+e.getMessage());
        }
    }

    private void manualLoadAd()
    {
        // Marks a load as in flight; only onAdLoaded or onAdLoadFailed clear the flag.
        _isLoading = true;
        interstitialAd.loadAd();
    }

    private void delayedManualLoadAd()
    {
        // _isLoading stays true through the wait, so loadAd calls are refused until the retry
        // reports back.
        _isLoading = true;
        // The delay is 2^min(6, retryAttempt) seconds: 1 failure gives 2 s, 3 failures give 8 s,
        // and 6 or more are capped at 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                JavaDebug.Log(TAG,"AdsWrapper AdsMaxInterstitial delayedManualLoadAd rewardedAd.loadAd():");
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    /**
     * The init-load flag is only stored and returned for callers; no other method in this class
     * reads or sets it.
     */
    public boolean is_isInitLoadAd() {
        return _isInitLoadAd;
    }

    public void set_isInitLoadAd(boolean _isInitLoadAd) {
        this._isInitLoadAd = _isInitLoadAd;
    }
}
