/*
 * Wraps Firebase analytics, crash reporting, messaging tokens and remote config behind one object
 * that must be initialized first, since most public methods do nothing while the initialization
 * flag is false. initialize sets up remote config, analytics and crash collection, then logs an
 * app-open event and requests a push token. The token goes back through FirebaseBridge and is also
 * handed to AdjustBridge. loadRemoteConfig fetches remote values, sends them to FirebaseBridge as
 * one JSON string, and logs a prediction event for each of five flag keys set to "1".
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.quadarix.proxysdkandroidlibrary.adjust.AdjustBridge;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebasePlugin {
    /**
     * Keeps the context from the first successful initialize; launchFirebaseAnalytics reads it to
     * create the analytics instance.
     */
    private Context _mContext=null;
    /**
     * Becomes true only after the setup steps in initialize succeed; register, loadRemoteConfig,
     * appOpenEvent, levelUp and logEvent return early until then.
     */
    private boolean _isInit=false;
    /**
     * Starts empty, meaning no token has been received yet; register fills it once and reuses it
     * after that.
     */
    private String _firebaseToken="";
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public void initialize(Context context){
        // A second call does nothing, so settings and listeners are set up only once.
        if(_isInit)
            return;
        if(null == context)
            return;

        // Any exception before the flag is set leaves _isInit false, so a later call to initialize
        // tries the whole setup again.
        try{
            _mContext=context;
            mFirebaseRemoteConfig=FirebaseRemoteConfig.getInstance();
            // 14400 seconds is 4 hours (14400 / 3600); fetches made sooner than that can be served
            // from the cached values.
            FirebaseRemoteConfigSettings configSettings=new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(14400L).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Must run while _isInit is still false, because launchFirebaseAnalytics returns at
            // once when the flag is true.
            launchFirebaseAnalytics();
            initFirebaseCrashlytics();

            FirebaseApp.initializeApp(_mContext);
            // Set before appOpenEvent and register, since both return early unless the flag is
            // already true.
            _isInit=true;
            appOpenEvent();

            this.register();
            Debug.Log("FirebasePlugin initialize 1");
        }catch (Exception exception){
            Debug.Log("FirebasePlugin initialize error:"+exception.getMessage());
        }
    }

    /**
     * Not gated by _isInit; it only depends on Crashlytics being available, and failures are
     * logged, not thrown.
     */
    public void setUserId(String userId){
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId);
            Log.d("FirebasePlugin", "FirebasePlugin SetUserId::"+userId);
        }catch (Exception e){
            Debug.e("FirebasePlugin SetUserId::"+e.getMessage());
        }
    }

    /**
     * Adds a line to the Crashlytics log kept with the next crash report; like setUserId it does
     * not check _isInit.
     */
    public void setLog(String log){
        try {
            FirebaseCrashlytics.getInstance().log(log);
            Log.d("FirebasePlugin", "FirebasePlugin setLog::"+log);
        }catch (Exception e){
            Debug.e("FirebasePlugin setLog::"+e.getMessage());
        }
    }

    private void initFirebaseCrashlytics(){
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }catch (Exception e){
            Debug.Log("initFirebaseCrashlytics::"+e.getMessage());
        }
    }

    /**
     * Sends the push token to the JavaScript side, using the cached value when there is one and
     * otherwise asking FirebaseMessaging for it.
     */
    public void register() {
        if (!this._isInit) {
            Debug.Log("1 FirebasePlugin register::");
            return;
        }

        // Once a token is cached, later calls answer right away and do not make a new request.
        if(!_firebaseToken.isEmpty()){
            FirebaseBridge.getInstance().callJavascriptRegisterCallback(_firebaseToken);
            Debug.Log("FirebasePlugin register _firebaseToken::"+_firebaseToken);
            return;
        }

        Debug.Log("2 FirebasePlugin register::");
        // The token arrives later in the listener; if register is called again before that,
        // another request is started.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        try {
                            // On failure the cached token stays empty, so the next register call
                            // asks again; the error is reported through both UtilsFunction log
                            // calls.
                            if (!task.isSuccessful()) {
                                String message = "FirebasePlugin register task.isSuccessful is failed:" + task.getException();
                                UtilsFunction.getInstance().callJavascriptReportLog(message);
                                UtilsFunction.getInstance().callJavascriptPrintLog(message);
                                return;
                            }

                            // Get new FCM registration token
                            _firebaseToken = task.getResult();

                            // Log
                            Debug.Log("FirebasePlugin register FirebasePlugin token::" + _firebaseToken);

                            // An empty result is reported as an error and leaves _firebaseToken
                            // empty, so a later register fetches again; only a non-empty token
                            // reaches FirebaseBridge and AdjustBridge.
                            if(!TextUtils.isEmpty(_firebaseToken)){
                                FirebaseBridge.getInstance().callJavascriptRegisterCallback(_firebaseToken);
                                AdjustBridge.getInstance().setPushNotification(_firebaseToken,null);
                            }else{
                                String message = "FirebasePlugin register FirebasePlugin token isEmpty::";
                                UtilsFunction.getInstance().callJavascriptReportLog(message);
                                UtilsFunction.getInstance().callJavascriptPrintLog(message);
                            }
                        } catch (Exception e) {
                            String message = "FirebasePlugin register FirebasePlugin register::" + e.getMessage();
                            UtilsFunction.getInstance().callJavascriptReportLog(message);
                            UtilsFunction.getInstance().callJavascriptPrintLog(message);
                        }
                    }
                });
    }

    /**
     * context must be an Activity; the cast on the listener line throws ClassCastException for any
     * other context, and this method does not catch it.
     */
    public void loadRemoteConfig(final Context context){
        if(!this._isInit){
            Debug.Log("1 FirebasePlugin loadRemoteConfig::");
            return;
        }

        Debug.Log("2 FirebasePlugin loadRemoteConfig::");

        // fetchAndActivate obeys the 4-hour minimum interval set in initialize, so a call made
        // soon after an earlier fetch may get cached values.
        if(mFirebaseRemoteConfig!=null){
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if(task.isSuccessful()){
                                Debug.Log("FirebasePlugin Fetch and activate succeeded");
                                // getAll returns every active key, including defaults, so the JSON
                                // sent on may hold more keys than the last fetch changed.
                                Map<String, FirebaseRemoteConfigValue> map = mFirebaseRemoteConfig.getAll();
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                Debug.Log("FirebasePlugin remote->");
                                try{
                                    // Each value is stored as its string form and checked by the
                                    // five flag handlers. For example, {will_pay: "1", level_cap:
                                    // "30"} logs prediction_payer and sends
                                    // {"will_pay":"1","level_cap":"30"}.
                                    for (Map.Entry<String, FirebaseRemoteConfigValue> entry : map.entrySet()) {
                                        if (entry.getValue() != null) {
                                            Debug.Log("FirebasePlugin remote->key:"+entry.getKey()+"  value:"+entry.getValue().asString());
                                            hashMap.put(entry.getKey(),entry.getValue().asString());
                                            willpayLogEvent(entry,context);
                                            willinitialLogEvent(entry,context);
                                            willpassfiveLogEvent(entry,context);
                                            willcomsumetwospins(entry,context);
                                            willdaytworetLogEvent(entry,context);
                                        }
                                    }

                                    JSONObject jsonObject = new JSONObject(hashMap);
                                    FirebaseBridge.getInstance().callJavascriptRemoteConfigCallback(jsonObject.toString());

                                }catch (Exception e){
                                    Debug.Log("FirebasePlugin remote->Fetch error");
                                    FirebaseBridge.getInstance().callJavascriptRemoteConfigFaildCallback();
                                }
                            }else{
                                Debug.Log("FirebasePlugin remote->Fetch failed");
                                FirebaseBridge.getInstance().callJavascriptRemoteConfigFaildCallback();
                            }
                        }
                    });
        }
    }

    /**
     * Creates the analytics instance and turns on collection, but only while _isInit is false.
     * Called after initialization, it returns without creating anything.
     */
    private void launchFirebaseAnalytics(){
        if (this._isInit) {
            Debug.Log("1 FirebasePlugin launchFirebaseAnalytics::");
            return;
        }

        try {
            if(mFirebaseAnalytics==null){
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(_mContext);
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
        }catch (Exception e){
            Debug.Log("5 FirebasePlugin launchFirebaseAnalytics::"+e.getMessage());
        }
    }

    /**
     * Tags the standard app-open event with an origin of "AppActivity"; if analytics could not be
     * created, nothing is logged.
     */
    private void appOpenEvent(){
        if (!this._isInit) {
            Debug.Log("1 FirebasePlugin appOpenEvent::");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ORIGIN,"AppActivity");
        if(mFirebaseAnalytics!=null){
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
            Debug.Log("2 FirebasePlugin appOpenEvent::");
        }
    }

    /**
     * The int level is widened to a long for the bundle; for example, levelUp(5, "hero") logs
     * LEVEL_UP with level 5L and character "hero".
     */
    public void levelUp(int level,String character) {
        if (!this._isInit) {
            Debug.Log("1 FirebasePlugin levelUp::");
            return;
        }

        Debug.Log("2 FirebasePlugin levelUp::" + level);
        Bundle paramsBuilder = new Bundle();
        paramsBuilder.putString(FirebaseAnalytics.Param.CHARACTER, character);
        paramsBuilder.putLong(FirebaseAnalytics.Param.LEVEL, level);
        if(mFirebaseAnalytics!=null){
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, paramsBuilder);
        }
    }

    /**
     * params must not be null, because params.length() runs outside the try block. It is parsed as
     * a JSON object whose keys become event parameters.
     */
    public void logEvent(String eventName,String params) {
        if (!this._isInit) {
            Debug.Log("1 FirebasePlugin logEvent::");
            return;
        }

        Debug.Log("FirebasePlugin logEventExt0 evtName::" + eventName + ",logEventExt params::" + params);

        Bundle bundle = new Bundle();
        // Strings of two characters or fewer, such as "{}" or "", are not parsed, and the event is
        // logged with no parameters.
        if (params.length() > 2) {
            try{
                // A parse error throws here, before any key is added, so the event is still logged
                // below with an empty bundle.
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);
                    // Only String, Integer and Double values are copied. With org.json,
                    // {"n":5,"big":3000000000,"ok":true} keeps n as an int but drops big (parsed
                    // as Long) and ok (Boolean); nested objects and arrays are dropped too.
                    if (value instanceof String) {
                        bundle.putString(key, String.valueOf(value));
                        Debug.Log("FirebasePlugin logEventExt1 String key::" + key + " value:" + value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                        Debug.Log("FirebasePlugin logEventExt2 Integer key::" + key + " value:" + value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                        Debug.Log("FirebasePlugin logEventExt3 Double key::" + key + " value:" + value);
                    }
                }
            }catch (Exception e){
                Debug.Log(e.getMessage());
                Debug.Log("FirebasePlugin logEvent error::" + e.getMessage());
            }
        }

        // The event name is passed as given; if analytics was never created, only a failure line
        // is logged.
        if(mFirebaseAnalytics!=null){
            mFirebaseAnalytics.logEvent(eventName, bundle);
            Debug.Log("FirebasePlugin logEvent OK::>>" + eventName);
        }else{
            Debug.Log("FirebasePlugin logEvent fail::>>" + eventName);
        }
    }

    /**
     * Logs prediction_payer with no parameters when the will_pay value is exactly the string "1".
     * Any other text, such as "1.0" or "true", takes the else branch.
     */
    private void willpayLogEvent(Map.Entry<String, FirebaseRemoteConfigValue> entry,Context context) {
        if(entry.getKey()!=null){
            if(entry.getKey().equals("will_pay")){
                String value=entry.getValue().asString();
                Debug.Log("FirebasePlugin will_pay:" + value);
                if(value.equals(Integer.toString(1))){
                    Debug.Log("will_pay == 1");
                    // Once initialized, launchFirebaseAnalytics returns at once, so this call does
                    // not change mFirebaseAnalytics; the null check below is what guards logEvent.
                    if(this.mFirebaseAnalytics==null){
                        launchFirebaseAnalytics();
                    }

                    Bundle bundle = new Bundle();
                    if(mFirebaseAnalytics!=null) {
                        mFirebaseAnalytics.logEvent("prediction_payer", bundle);
                    }
                }else{
                    Debug.Log("FirebasePlugin will_pay == 0");
                }
            }
        }
    }

    /**
     * Same pattern as willpayLogEvent: will_initial equal to "1" logs prediction_initial with an
     * empty bundle.
     */
    private void willinitialLogEvent(Map.Entry<String, FirebaseRemoteConfigValue> entry,Context context) {
        if(entry.getKey()!=null){
            if(entry.getKey().equals("will_initial")){
                String value=entry.getValue().asString();
                Debug.Log("FirebasePlugin will_initial:" + value);
                if(value.equals(Integer.toString(1))){
                    Debug.Log("FirebasePlugin will_initial == 1");
                    if(this.mFirebaseAnalytics==null){
                        launchFirebaseAnalytics();
                    }

                    Bundle bundle = new Bundle();

                    if(mFirebaseAnalytics!=null) {
                        mFirebaseAnalytics.logEvent("prediction_initial", bundle);
                    }
                }else{
                    Debug.Log("FirebasePlugin will_initial == 0");
                }
            }
        }
    }

    /**
     * will_passfive equal to "1" logs prediction_passfive; the exact string match and the
     * null-guarded logging follow willpayLogEvent.
     */
    private void willpassfiveLogEvent(Map.Entry<String, FirebaseRemoteConfigValue> entry,Context context) {
        if(entry.getKey()!=null){
            if(entry.getKey().equals("will_passfive")){
                String value=entry.getValue().asString();
                Debug.Log("FirebasePlugin will_passfive:" + value);
                if(value.equals(Integer.toString(1))){
                    Debug.Log("FirebasePlugin will_passfive == 1");
                    if(this.mFirebaseAnalytics==null){
                        launchFirebaseAnalytics();
                    }

                    Bundle bundle = new Bundle();

                    if(mFirebaseAnalytics!=null) {
                        mFirebaseAnalytics.logEvent("prediction_passfive", bundle);
                    }
                }else{
                    Debug.Log("FirebasePlugin will_passfive == 0");
                }
            }
        }
    }

    /**
     * The key is spelled will_comsumetwospins, and it must match that spelling exactly. The value
     * "1" logs the prediction_spintwo event.
     */
    private void willcomsumetwospins(Map.Entry<String, FirebaseRemoteConfigValue> entry,Context context){
        if(entry.getKey()!=null){
            if(entry.getKey().equals("will_comsumetwospins")){
                String value=entry.getValue().asString();
                if(value.equals(Integer.toString(1))){
                    Debug.Log("FirebasePlugin will_comsumetwospins == 1:" + value);
                    if(this.mFirebaseAnalytics==null){
                        launchFirebaseAnalytics();
                    }

                    Bundle bundle = new Bundle();

                    if(mFirebaseAnalytics!=null) {
                        mFirebaseAnalytics.logEvent("prediction_spintwo", bundle);
                    }
                }else{
                    Debug.Log("FirebasePlugin will_comsumetwospins == 0 :" + value);
                }
            }
        }
    }

    /**
     * will_daytworet equal to "1" logs prediction_daytwo. Like the other four handlers, it ignores
     * every other key, so each call acts on at most one entry.
     */
    private void willdaytworetLogEvent(Map.Entry<String, FirebaseRemoteConfigValue> entry,Context context) {
        if(entry.getKey()!=null){
            if(entry.getKey().equals("will_daytworet")){
                String value=entry.getValue().asString();
                if(value.equals(Integer.toString(1))){
                    Debug.Log("FirebasePlugin will_daytworet == 1 :" + value);
                    if(this.mFirebaseAnalytics==null){
                        launchFirebaseAnalytics();
                    }

                    Bundle bundle = new Bundle();

                    if(mFirebaseAnalytics!=null) {
                        mFirebaseAnalytics.logEvent("prediction_daytwo", bundle);
                    }
                }else{
                    Debug.Log("FirebasePlugin will_daytworet == 0 : " + value);
                }
            }
        }
    }
}
