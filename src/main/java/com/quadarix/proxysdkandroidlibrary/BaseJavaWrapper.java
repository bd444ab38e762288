/*
 * Connects a Unity C# layer to the Android ad, analytics, Facebook, Aliyun and Play review
 * wrappers through string keys. Unity calls UnitySendMessage with a key and a parameter, and the
 * switch runs later on the handler thread. GetBoolean, GetString and GetInt answer at once, on the
 * calling thread. Java sends messages back to C# through the BaseJavaJni set by
 * setJavaToCSharpBridge, posted to the main thread. A single instance holds the activity from
 * onCreate, which the review and Messenger paths use, so onCreate must run before those keys
 * arrive.
 */
package com.quadarix.proxysdkandroidlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.quadarix.proxysdkandroidlibrary.ads.AdsWrapper;
import com.quadarix.proxysdkandroidlibrary.aliyun.AliyunWrapper;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookBridge;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;

public class BaseJavaWrapper {
    private String TAG = "BaseJavaWrapper";

    /**
     * Created by the no-argument Handler constructor, so it runs work on the looper of the thread
     * that built this instance.
     */
    private Handler _mHandler = null;

    /**
     * Null until onCreate runs. The review flow casts it to Activity.
     */
    private Context _context = null;
    private BaseJavaJni _baseJavaJni = null;

    private static BaseJavaWrapper _instance;

    /**
     * new Handler() throws a RuntimeException on a thread without a Looper, so the first
     * getInstance call must come from a looper thread such as the main thread.
     */
    public BaseJavaWrapper() {
        this._mHandler = new Handler();
    }

    /**
     * The activity is stored before the ad and Aliyun wrappers start, so it is available to later
     * key handling.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this._context = activity;
        //广告segement 注册
        AdsWrapper.getInstance().init(activity, savedInstanceState);
        AliyunWrapper.getInstance().init(activity, savedInstanceState);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Lazy singleton with no locking. The first caller's thread decides which looper _mHandler
     * uses.
     */
    public static BaseJavaWrapper getInstance() {
        if (null == _instance) {
            _instance = new BaseJavaWrapper();
        }
        return _instance;
    }

    /**
     * The bridge is stored before onJniInit runs, so any message that call sends through
     * JavaSendUnityMessage reaches C# instead of being dropped.
     */
    public void setJavaToCSharpBridge(BaseJavaJni baseJavaJni) {
        this._baseJavaJni = baseJavaJni;

        //某些初始化业务需要调用Jni的回调
        AdsWrapper.getInstance().onJniInit();
    }

    /**
     * Silently does nothing until a bridge is set. Work is posted to the main looper, so C# always
     * gets the message on the main thread, whatever thread calls this.
     */
    public void JavaSendUnityMessage(final String key, final String param) {
        if (_baseJavaJni != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the task runs, because it may have changed
                    // between posting and running.
                    if (null != _baseJavaJni) {
                        _baseJavaJni.JavaSendUnityMessage(key, param);
                    }
                    if (JavaDebug.IsDebug()) {
                        JavaDebug.Log(TAG, "[BaseJavaWrapper] JavaSendUnityMessage key:" + key + " param:" + param);
                    }
                }
            });
        }
    }

    /**
     * Only the log happens at call time. Dispatch is deferred to _mHandler, and a key with no
     * matching case does nothing and sends no reply.
     */
    public void UnitySendMessage(final String key, final String param) {
        JavaDebug.Log(TAG, String.format("UnitySendMessage key:%s  param:%s", key, param));
        this._mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (key) {
                    case Const.CF_Native_Log_ON: {
                        JavaDebug.setDebug(true);
                        Log.d(TAG, "UnitySendMessage CF_Native_Log_ON:>>>");
                    }
                    break;
                    case Const.CF_Native_Log_OFF: {
                        JavaDebug.setDebug(false);
                        Log.d(TAG, "UnitySendMessage CF_Native_Log_OFF:>>>");
                    }
                    break;
                    case Const.NC_ADS_Create_ADS:
                        AdsWrapper.getInstance().createRewardedAd(param);
                        break;
                    case Const.NC_ADS_Load_ADS:
                    case Const.NC_ADS_Load_ADS2:
                        AdsWrapper.getInstance().loadAds(param);
                        break;
                    case Const.NC_ADS_Show_ADS:
                        AdsWrapper.getInstance().showAds(param);
                        break;
                    case Const.NS_Set_Firebase_Log:
                        FirebaseBridge.getInstance().setLog(param);
                        break;
                    case Const.NS_Set_Firebase_UseId:
                        FirebaseBridge.getInstance().setUserId(param);
                        break;
                    // A literal key with no matching constant in Const.
                    case "NS_Test_Firebase_Crash":
                        FirebaseBridge.getInstance().testCrash();
                        break;
                    case Const.CC_GOTO_PlayStore_Messenger://from messenger goto app installed
                        FacebookBridge.getInstance().GotoPlayStoreByMessenger(_context);
                        break;
                    case Const.NC_ADS_Lauch_TEST:
                        AdsWrapper.getInstance().lauchTest(param);
                        break;
                    case Const.NC_ADS_MUTED:
                        // "1" becomes 1. Any other text, such as "0" or "true", becomes 2.
                        AdsWrapper.getInstance().SetMuted(param.equals("1") ? 1 : 2);
                        break;
                    case Const.CC_OPEN_GOOGLE_PLAY_APP_REVIEW:
                        openGooglePlayAppReview();
                        break;
                    case Const.NC_ADS_CONSENT_FLOW:
                        AdsWrapper.getInstance().showAppLovinConsentFlow();
                        break;
                    case Const.NC_SHOW_UMP_CONSENT:
                        AdsWrapper.getInstance().showAdsUMPConsent();
                        break;
                    case Const.NC_ALIYUN_REPORT:
                        AliyunWrapper.getInstance().ReportAction(param);
                        break;
                }
            }
        });
    }

    /**
     * Answers synchronously on the caller's thread. Unknown keys give false, and the test key
     * gives true without reading param.
     */
    public boolean GetBoolean(String key, String param) {
        //布尔类型
        JavaDebug.Log(TAG, "GetBoolean key" + key + " param:" + param);
        boolean result = false;
        switch (key) {
            case Const.TEST_GET_BOOL_VALUE:
                return true;
            case Const.NC_ADS_ISReady:
                result = AdsWrapper.getInstance().isReady(param);
                break;
        }
        return result;
    }

    /**
     * Unknown keys give "". The test key and the country-code key return at once without using
     * param.
     */
    public String GetString(String key, String param) {
        JavaDebug.Log(TAG, "GetString key:" + key + " param:" + param);
        //字符串类型
        String result = "";
        switch (key) {
            case Const.TEST_GET_STRING_VALUE:
                return "CrazyFox";
            case Const.CC_GET_GooglePlayCountryCode://get goole play`s region
                return InAppBillingBridge.getInstance().getCountryCode();
        }
        return result;
    }

    /**
     * Every key except the test key gives 0, and the test key gives 999.
     */
    public int GetInt(String key, String param) {
        JavaDebug.Log(TAG, "[BaseJavaWrapper] GetInt key" + key + " param:" + param);
        //数字类型
        switch (key) {
            case Const.TEST_GET_INT_VALUE: {
                return 999;
            }
        }
        return 0;
    }

    /**
     * Null, non-numeric, whitespace-padded or out-of-range text returns defaultValue. For example,
     * "42" gives 42 but "3000000000" gives defaultValue.
     */
    public int StringToInt(String value, int defaultValue) {
        int result = 0;
        try {
            result = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            // The stack trace is printed before the default is used, so a bad value shows in the
            // log but never reaches the caller as an error.
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    private void openGooglePlayAppReview() {
        // Runs 500 ms later on _mHandler. _context must already be the Activity from onCreate, or
        // the cast below fails.
        _mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReviewManager manager = ReviewManagerFactory.create(_context);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    // If the request fails, nothing is shown and nothing is reported back to C#.
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow((Activity) _context, reviewInfo);
                        // Completion only logs. The listener cannot tell whether the user actually
                        // rated.
                        flow.addOnCompleteListener(task2 -> {
                            JavaDebug.Log(TAG, "showRatingUserInterface::");
                        });
                    }
                });
            }
        }, 500);

    }
}
