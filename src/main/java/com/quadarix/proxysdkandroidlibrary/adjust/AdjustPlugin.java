/*
 * Wraps the Adjust SDK for a Unity game. initAdjust configures and starts the SDK and hooks
 * activity resume and pause, and the track methods turn JSON strings from the game into Adjust
 * events. Every SDK tracking or attribution callback set in initAdjust, and getAdjustId, leads
 * through pushAdjustAttributtionToClient to getAdjustAttributtion_AdId_Idfa. That method starts up
 * to three asynchronous reads: attribution, the Adjust id and the Google advertising id. Each read
 * stores its result in a field and calls SendAdjustChangedAttributionToClient, which sends one
 * combined JSON message to Unity only when all three values are present. setPushNotification
 * depends on the Application that initAdjust stores.
 */
package com.quadarix.proxysdkandroidlibrary.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.Const;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;
import com.unity3d.player.CrazyFoxApplication;

import java.util.Iterator;

import org.json.JSONObject;

public class AdjustPlugin {
    /**
     * Application saved by initAdjust; it stays null until then, and setPushNotification passes it
     * to the SDK.
     */
    private Application _mContext = null;
    /**
     * Last non-empty Adjust id read from the SDK; the empty string means not yet known, and while
     * it is empty nothing is sent to Unity.
     */
    private String _adid = "";
    /**
     * Last non-empty Google advertising id; getAdjustId returns it, and like _adid it must be set
     * before anything is sent to Unity.
     */
    private String _idfaStr = "";
    /**
     * Holds the last JSON payload sent to Unity, overwritten on each successful send.
     */
    private String _adjustAttrJsonStr = "";
    /**
     * Latest non-null attribution; it stays null until the first read returns one.
     */
    private AdjustAttribution _attribution = null;
    private boolean _isGetAttributtion = false;//判断是否正在重新获取归因
    /**
     * Set while an Adjust id read is pending and cleared when its callback runs; _isGetIdfa
     * follows the same pattern for the advertising id.
     */
    private boolean _isGetAdid = false;
    private boolean _isGetIdfa = false;

    public void initAdjust(Application context)
    {
        _mContext = context;
        String appToken = "YOURADJTOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        // The environment is fixed to production; this method offers no sandbox switch.
        AdjustConfig config = new AdjustConfig(context, appToken, environment);

        //监听 获取归因
        config.setOnEventTrackingSucceededListener(ts -> {
            // Success and failure alike, for events and sessions, plus attribution changes all
            // trigger the same full refresh of attribution, Adjust id and advertising id; the
            // listener argument is ignored.
            pushAdjustAttributtionToClient("setOnEventTrackingSucceededListener");
        });
        config.setOnEventTrackingFailedListener(tf -> {
            pushAdjustAttributtionToClient("setOnEventTrackingFailedListener");
        });
        config.setOnAttributionChangedListener(ac -> {
            pushAdjustAttributtionToClient("setOnAttributionChangedListener");
        });
        config.setOnSessionTrackingSucceededListener(st -> {
            pushAdjustAttributtionToClient("setOnSessionTrackingSucceededListener");
        });
        config.setOnSessionTrackingFailedListener(sf -> {
            pushAdjustAttributtionToClient("setOnSessionTrackingFailedListener");
        });
        // Verbose SDK logging is set for every build.
        config.setLogLevel(LogLevel.VERBOSE);
        // Only a channel of exactly "vivo" gets a default tracker, and any other channel keeps the
        // SDK default; getChannelId must not return null, since equals is called on its result.
        String channelId = UtilsFunction.getInstance().getChannelId(context);
        if(channelId.equals("vivo"))
        {
            config.setDefaultTracker("2ylbp2e");
            Debug.Log("[AdjustPlugin] initAdjust.setDefaultTracker::VIVO");
        }
        config.setFbAppId("YOUR_FACEBOOK_APP_ID");
        Adjust.initSdk(config);

        // Registered after init so that every later activity resume and pause reaches Adjust;
        // activities resumed before this call are not reported.
        context.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        Debug.Log("[AdjustPlugin] initAdjust:::::");
    }

    /**
     * Builds one Adjust event from the token and optional JSON fields: userId becomes the callback
     * id, ta_distinctId and callbackParam1/2 become callback parameters, and partnerId1/2 become
     * partner parameters. Keys that are absent are skipped. Example:
     * {"userId":"u1","partnerId1":"p"} gives callback id u1 and one partner parameter.
     */
    public void trackEvent(String eventToken,String jsonStr){
        AdjustEvent event = new AdjustEvent(eventToken);
        try{
            JSONObject json = new JSONObject(jsonStr);
            if(json.has("userId")){
                //设置client用户ID
                String userId = json.getString("userId");
                event.setCallbackId(userId);//自定义用户id
            }
            if(json.has("ta_distinctId")){
                String ta_distinctId = json.getString("ta_distinctId");
                event.addCallbackParameter("ta_distinctId", ta_distinctId);
            }
            if(json.has("callbackParam1")){
                String callbackParam1 = json.getString("callbackParam1");
                event.addCallbackParameter("callbackParam1", callbackParam1);
            }
            if(json.has("callbackParam2")){
                String callbackParam2 = json.getString("callbackParam2");
                event.addCallbackParameter("callbackParam2", callbackParam2);
            }
            if(json.has("partnerId1")){
                String partnerId1 = json.getString("partnerId1");
                event.addPartnerParameter("partnerId1", partnerId1);
            }
            if(json.has("partnerId2")){
                String partnerId2 = json.getString("partnerId2");
                event.addPartnerParameter("partnerId2", partnerId2);
            }
        }catch (Exception e){
            Debug.Log("[AdjustPlugin]->>> trackEvent error:"+e.getMessage());
        }
        // The event is tracked even when parsing fails. Fields applied before the exception stay
        // set and later ones are dropped, so malformed JSON still sends a bare event.
        Adjust.trackEvent(event);

        Debug.Log("[AdjustPlugin]->>> trackEvent: "+eventToken+",jsonStr:"+jsonStr);
    }

    /**
     * Tracks a revenue event from JSON holding eventToken, price and priceDollar as JSON strings,
     * plus an optional userId; jsonStr must not be null, because length() is called outside the
     * try.
     */
    public void trackPurchaseEvent(String jsonStr){
        // Strings of two characters or fewer, such as "" or "{}", are ignored without any log.
        if(jsonStr.length()>2){
            try{
                JSONObject json = new JSONObject(jsonStr);
                Iterator<String> sIterator = json.keys();
                String eventToken = "",price = "",priceDollar = "";
                while(sIterator.hasNext()){
                    String key = sIterator.next();
                    // Values are cast to String, so a numeric JSON value such as "price":4.99
                    // throws ClassCastException and the event is dropped in the catch.
                    switch(key){
                        case "eventToken":
                            eventToken = (String) json.get(key);
                            break;
                        case "price":
                            price = (String) json.get(key);
                            break;
                        case "priceDollar":
                            priceDollar = (String) json.get(key);
                            break;
                    }
                }

                AdjustEvent event = new AdjustEvent(eventToken);
                // price is parsed as a decimal and priceDollar is passed as the currency code, so
                // price "4.99" with priceDollar "USD" gives revenue 4.99 USD. A missing price
                // leaves "", parseDouble throws, and nothing is tracked.
                event.setRevenue(Double.parseDouble(price), priceDollar);

                if(json.has("userId")){
                    //设置client用户ID
                    String userId = json.getString("userId");
                    event.setCallbackId(userId);
                }

                Debug.Log("[AdjustPlugin]->>> trackPurchaseEvent: "+eventToken+" price:"+price+" priceDollar:"+priceDollar);
                Adjust.trackEvent(event);
            }catch (Exception ex){
                Debug.Log("[AdjustPlugin]->>> trackPurchaseEvent e:"+ex.getMessage());
            }
        }
    }

    /**
     * Returns the cached Google advertising id, not the Adjust id, and starts a refresh. Early
     * calls can return "" because the refresh finishes asynchronously and only updates the field
     * for later calls.
     */
    public String getAdjustId(){
        Debug.Log("[AdjustPlugin]-> getAdjustId:::"+_idfaStr);
        pushAdjustAttributtionToClient("getAdjustId:");
        return _idfaStr;
    }

    public void setPushNotification(String token){
        Debug.Log("[AdjustPlugin]-> setPushNotification:::"+token);
        // Uses the Application saved by initAdjust, which is null if this runs first.
        Adjust.setPushToken(token,_mContext);
    }

    //获取adjust归因数据
    public void getAdjustAttributtion_AdId_Idfa() {
        //1、归因信息
        if(_attribution==null || !_isGetAttributtion){
            // A read starts when no attribution is cached or no read is pending. With nothing
            // cached, every call starts a new read; once cached, a new read starts only if none is
            // pending.
            _isGetAttributtion=true;
            Adjust.getAttribution(new OnAttributionReadListener() {
                @Override
                public void onAttributionRead(AdjustAttribution attribution) {
                    // The flag is cleared before the null check, so a null result still lets the
                    // next call retry.
                    _isGetAttributtion=false;
                    if (attribution != null) {
                        _attribution = attribution;
                        SendAdjustChangedAttributionToClient();
                    }
                }
            });
        }

        //2、AdjustAdid
        if(_adid.length()<=0 || !_isGetAdid){
            // The Adjust id follows the same rule: an empty id always triggers a read, and
            // otherwise a read starts only when none is pending. A null or empty result keeps the
            // old value.
            _isGetAdid = true;
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String s) {
                    _isGetAdid=false;
                    if(s != null && !s.isEmpty()){
                        _adid = s;
                        SendAdjustChangedAttributionToClient();
                    }
                }
            });
        }

        //3、idfa
        if(_idfaStr.length()<=0 || !_isGetIdfa){
            _isGetIdfa = true;
            // This read uses the CrazyFoxApplication instance rather than _mContext, so it does
            // not depend on initAdjust having stored a context.
            Adjust.getGoogleAdId(CrazyFoxApplication.getInstance(), s -> {
                _isGetIdfa=false;
                if(s != null && !s.isEmpty()){
                    _idfaStr = s;
                    SendAdjustChangedAttributionToClient();
                }
            });
        }
    }

    /**
     * Each of the three read callbacks calls this, and it returns early until attribution, Adjust
     * id and advertising id are all known. The last result to arrive therefore triggers the first
     * send, and later refreshes resend the full payload.
     */
    private void SendAdjustChangedAttributionToClient(){
        if (_attribution == null) {
            Debug.Log("[AdjustPlugin] SendAdjustChangedAttributionToClient null == _attribution:");
            return;
        }
        if (_adid==null || _adid.length()<=0) {
            Debug.Log("[AdjustPlugin] SendAdjustChangedAttributionToClient _adid.length() <= 0:");
            return;
        }
        if (_idfaStr==null || _idfaStr.length()<=0) {
            Debug.Log("[AdjustPlugin] SendAdjustChangedAttributionToClient _adjustIdfaStr.length() <= 0:");
            return;
        }

        try{
            JSONObject json = new JSONObject();
            // Attribution fields that are null are left out of the JSON, because Android's
            // JSONObject.put removes the key when given a null value.
            json.put("trackerToken", _attribution.trackerToken);
            json.put("trackerName", _attribution.trackerName);
            json.put("network", _attribution.network);
            json.put("campaign", _attribution.campaign);
            json.put("adgroup", _attribution.adgroup);
            json.put("creative", _attribution.creative);
            json.put("clickLabel",_attribution.clickLabel);
            json.put("adid", _adid);
            json.put("idfa", _idfaStr);
            json.put("costCurrency", _attribution.costCurrency);
            json.put("costType", _attribution.costType);
            // isSpeedUser is read from the static flag on CrazyFoxApplication at send time.
            json.put("isSpeedUser", CrazyFoxApplication.IsSpeedUser);

            Double dNum = _attribution.costAmount;
            // JSONObject rejects NaN, so an unknown cost is sent as 0.0, for example null (cost data
            // not requested) or NaN becomes 0.0 while 12.5 passes unchanged.
            if (dNum == null || Double.isNaN(dNum)) {
                dNum = 0.0;
            }
            json.put("costAmount", dNum);//默认为0

            _adjustAttrJsonStr = json.toString();

            // Unity receives the payload under Const.CC_Adjust_Attributton_Changed; if building
            // the JSON fails, the error is only logged and nothing is sent.
            BaseJavaWrapper.getInstance().JavaSendUnityMessage(Const.CC_Adjust_Attributton_Changed, _adjustAttrJsonStr);
            Debug.Log("[AdjustPlugin] SendAdjustChangedAttributionToClient jsonStr::"+_adjustAttrJsonStr+" adjustId:"+ _idfaStr);
        }catch (Exception ex){
            Debug.Log("[AdjustPlugin] SendAdjustChangedAttributionToClient json error::"+ex.getMessage());
        }
    }

    // true  用户位于欧盟
    // false 用户位于欧盟之外
    public void SetAdjustDigitalMarketsAct(final boolean isEEA,final boolean isPersonalization,final boolean isAdUserData) {
        // Each flag becomes "1" or "0" under the google_dma granular options, and all three go out
        // in one sharing call. For example, isEEA true with the others false gives eea=1,
        // ad_personalization=0, ad_user_data=0.
        AdjustThirdPartySharing thirdPartySharing = new AdjustThirdPartySharing(null);
        thirdPartySharing.addGranularOption("google_dma", "eea", isEEA ? "1" : "0");
        thirdPartySharing.addGranularOption("google_dma", "ad_personalization", isPersonalization ? "1" : "0");
        thirdPartySharing.addGranularOption("google_dma", "ad_user_data", isAdUserData ? "1" : "0");
        Adjust.trackThirdPartySharing(thirdPartySharing);
        Debug.Log("SetAdjustDigitalMarketsAct isEEA:"+isEEA+",isPersonalization:"+isPersonalization+",isAdUserData:"+isAdUserData);
    }

    /**
     * Logs which trigger asked for the refresh, then runs the three-part read; every SDK callback
     * set in initAdjust enters here.
     */
    public void pushAdjustAttributtionToClient(String methodType){
        Debug.Log("[AdjustPlugin] getAdjustAttributtion methodType::"+methodType);
        getAdjustAttributtion_AdId_Idfa();
    }

    /**
     * Forwards each activity resume and pause to Adjust for session tracking; the other lifecycle
     * events do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
        @Override
        public void onActivityResumed(Activity activity) { Adjust.onResume(); }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
    }

    /**
     * Static helper that passes a log line to the JavaScript print hook in UtilsFunction; it does
     * not touch Adjust state.
     */
    public static void printLog(String log){
        UtilsFunction.getInstance().callJavascriptPrintLog(log);
    }


}
