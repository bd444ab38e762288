/*
 * Drives AppLovin MAX ads and the Google UMP consent flow through one shared instance, reporting
 * results back with BaseJavaWrapper.JavaSendUnityMessage. createRewardedAd parses a JSON config
 * into the fields, builds the AppLovin SDK settings and starts SDK initialization. The completion
 * callback stores the configuration, applies privacy flags, creates the rewarded and interstitial
 * ad objects and sends geography data. isReady, loadAds and showAds then route each call by
 * comparing the given unit id with the interstitial id. showAdsUMPConsent runs on its own and
 * forwards the consent status to AdjustBridge and to the message channel.
 */
package com.quadarix.proxysdkandroidlibrary.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.BaseWrapper;
import com.quadarix.proxysdkandroidlibrary.JavaDebug;
import com.quadarix.proxysdkandroidlibrary.adjust.AdjustBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in instance fields that createRewardedAd fills from JSON, so
 * config-dependent calls only work after that method has run. _context is cast to Activity in
 * several places, so it must hold an Activity.
 */
public class AdsWrapper extends BaseWrapper {
    private String TAG = "AdsWrapper";
    /**
     * Created lazily on the first getInstance call and never replaced, so every caller shares the
     * same SDK, ad objects and flags.
     */
    private static AdsWrapper _instance = null;

    private AppLovinSdk _appLovinSdk;
    private AppLovinSdkSettings _settings;
    private Application _application = null;
    private AppLovinSdkConfiguration _config;

    private com.google.android.ump.ConsentInformation consentInformation;
    private ConsentForm _consentForm = null;
    private boolean _isLoading = false;
    private String _adsRewardUnitId = "";
    private String _adsInterstitialUnitId = "";
    private String _mediationProviderName = "max";
    /**
     * The flag fields below are changed only in one direction by createRewardedAd, from their
     * defaults. For example, DoNotSell 0 turns _isDoNotSell off, and any other value leaves it
     * true.
     */
    private boolean _isDoNotSell = true;
    private boolean _isAgeRestrictedUser = false;//是否是13岁以下的用户
    private boolean _isNeedShowAdsConsent = true;
    private boolean _isTagForUnderAgeOfConsent = false;
    private String _revenueSourceName = "applovin_max_sdk";
    private String _userId = "";
    private String _termsUrl = "https://publisher.example/policy.html";
    private String _privacyUrl = "https://publisher.example/privacy.html";
    private int _muted = 0;//1 true 2 false 
    private boolean _isReportAdjust = true;
    private boolean _isInitLoadAd = false;
    private String _testDeviceHashedId = "";
    private boolean _isConsentFailLoad = true;
    private boolean _isVerboseLoggingEnabed = false;
    private boolean _isDefaultPersonalization = true;
    private AdsMaxInterstitial _adsMaxInterstitial;
    private AdsMaxReward _adsMaxReward;
    private String _waitCreateRewardedAdParam = null;

    public AdsWrapper() {super();}

    public static AdsWrapper getInstance() {
        if (null == _instance) {
            _instance = new AdsWrapper();
        }
        return _instance;
    }

    @Override
    public void init(Context context, Bundle bundle) {
        super.init(context, bundle);
    }

    public void initApplication(Application app) {
        _application = app;
    }



    /**
     * Builds UMP request parameters, then asks UMP for a consent update and shows the form if one
     * is needed. Each outcome is mapped to three flags for AdjustBridge, and an
     * NC_SHOW_UMP_CONSENT message is sent. The method returns early when _context is null.
     */
    public void showAdsUMPConsent() {
        if(null == _context){
            Log.e(TAG, "AdsWrapper showAdsUMPConsent null == _context");
            return;
        }
        ConsentRequestParameters params = null;
        // A non-empty test device id resets the stored consent and forces the EEA debug geography,
        // so the form can be shown again on that device. An empty id sends only the under-age tag.
        if(_testDeviceHashedId.length()>0) {
            consentInformation = UserMessagingPlatform.getConsentInformation(_context);
            consentInformation.reset();

            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(_context)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(_testDeviceHashedId)
                    .build();
             params = new ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(debugSettings)
                    .setTagForUnderAgeOfConsent(_isTagForUnderAgeOfConsent)
                    .build();
            JavaDebug.Log(TAG, "AdsWrapper showAdsUMPConsent _testDeviceHashedId1:" + _testDeviceHashedId);
        }
        else{
            params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(_isTagForUnderAgeOfConsent).build();
            JavaDebug.Log(TAG, "AdsWrapper showAdsUMPConsent _testDeviceHashedId2:" + _testDeviceHashedId);
        }
        // This cast fails unless _context is an Activity. The same Activity hosts both the request
        // and the form.
        Activity activity = (Activity) _context;
        consentInformation = UserMessagingPlatform.getConsentInformation(_context);
        // Both callbacks run later, after the request completes. The success path loads the form
        // and shows it when one is required, then reads the final status.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    String errMsg = String.format(
                                            "%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()
                                    );
                                    JavaDebug.error(TAG, "AdsWrapper showAdsUMPConsent loadAndShowError:" + errMsg);
                                }
                                JavaDebug.Log(TAG, "AdsWrapper OnConsentFormDismissedListener canRequestAds:" + consentInformation.canRequestAds() + ",getConsentStatus:" + consentInformation.getConsentStatus() + ",isConsentFormAvailable:" + consentInformation.isConsentFormAvailable());
                                // 判断情况上报
                                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED
                                        || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                                    AdjustBridge.getInstance().SetAdjustDigitalMarketsAct(false, true,true);
                                }
                                else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                    // Consent has been obtained either in a previous session or as a part of this one.
                                    AdjustBridge.getInstance().SetAdjustDigitalMarketsAct(true, true,true);
                                }
                                else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                    // 判断是否出form 来收集确认用户隐私策略
                                    if (consentInformation.isConsentFormAvailable()) {
                                        AdjustBridge.getInstance().SetAdjustDigitalMarketsAct(true, true,true);
                                    }
                                    else {
                                        AdjustBridge.getInstance().SetAdjustDigitalMarketsAct(true, false,true);
                                    }
                                }

                                // The status is sent as its text form whether or not the form step
                                // reported an error.
                                BaseJavaWrapper.getInstance().JavaSendUnityMessage("NC_SHOW_UMP_CONSENT", "" + consentInformation.getConsentStatus());
                            }
                    );
                },
                formError -> {
                    String errMsg = String.format(
                            "%s: %s",
                            formError.getErrorCode(),
                            formError.getMessage()
                    );
                    JavaDebug.Log(TAG, "AdsWrapper requestConsentError canRequestAds::" + consentInformation.canRequestAds() + ",getConsentStatus:" + consentInformation.getConsentStatus() + ",isConsentFormAvailable:" + consentInformation.isConsentFormAvailable() + ",errMsg:" + errMsg);
                    AdjustBridge.getInstance().SetAdjustDigitalMarketsAct(false, false,false);
                    BaseJavaWrapper.getInstance().JavaSendUnityMessage("NC_SHOW_UMP_CONSENT", "4");
                }
        );
        consentInformation.canRequestAds();
        consentInformation.getConsentStatus();
        // This runs right after the request is issued, not after its callbacks, so it logs the
        // state held at that moment.
        JavaDebug.error(TAG, "AdsWrapper showAdsUMPConsent canRequestAds:" + consentInformation.canRequestAds() + ",getConsentStatus:" + consentInformation.getConsentStatus() + ",isConsentFormAvailable:" + consentInformation.isConsentFormAvailable());
    }

    /**
     * A value of 1 mutes and 2 unmutes. Any other value leaves the SDK setting unchanged, as does
     * a null SDK.
     */
    public void SetMuted(int muted) {
        if (null != _appLovinSdk) {
            if(1 == muted) {
                _appLovinSdk.getSettings().setMuted(true);
            }
            else if(2 == muted) {
                _appLovinSdk.getSettings().setMuted(false);
            }
        }
    }

    /**
     * Requires _isSDKInited, which becomes true only in the initializeSdk callback. A call made
     * before that does nothing except log.
     */
    public void showAppLovinConsentFlow() {
        if (!_isSDKInited) {
            Log.d(TAG, "AdsWrapper showAppLovinConsentFlow _isSDKInited == FALSE");
            return;
        }
        final AppLovinCmpService cmpService = AppLovinSdk.getInstance(_context).getCmpService();
        // call this when you want to show CMP to an existing user
        cmpService.showCmpForExistingUser((Activity) _context, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(final AppLovinCmpError error) {
                // A non-null error skips the geography report, and nothing else is sent in that
                // case.
                if (null == error) {
                    // The CMP alert was shown successfully.
                    GDPRToClient();
                }
            }
        });
    }

    /**
     * Opens the AppLovin mediation debugger. The param is only logged.
     */
    public void lauchTest(String param) {
        JavaDebug.Log(TAG, "AdsWrapper lauchTest:" + param);
        AppLovinSdk.getInstance(_context).showMediationDebugger();
    }

    /**
     * A param equal to the interstitial id selects the interstitial, and any other string selects
     * the rewarded ad. For example, with no interstitial configured the id is "", so a call with
     * "" checks the missing interstitial and returns false. A missing ad object always yields
     * false.
     */
    public boolean isReady(String param) {
        if(_adsInterstitialUnitId.equals(param)) {
            boolean result = null != _adsMaxInterstitial && _adsMaxInterstitial.isReady();
            JavaDebug.Log(TAG, "AdsWrapper Interstitial isReady param::" + param + ",result:" + result);
            return result;
        }
        else{
            boolean result = null != _adsMaxReward && _adsMaxReward.isReady();
            JavaDebug.Log(TAG, "AdsWrapper Reward isReady param::" + param + ",result:" + result);
            return result;
        }
    }

    /**
     * Routes the same way as isReady. If the matching ad object has not been created yet, the call
     * only logs.
     */
    public void loadAds(String param) {
        if(_adsInterstitialUnitId.equals(param)) {
            if(null != _adsMaxInterstitial) {
                _adsMaxInterstitial.loadAd();
            }
            JavaDebug.Log(TAG, "AdsWrapper loadRewardAd _adsMaxInterstitial.loadAd()::" + param);
        }
        else{
            if(null != _adsMaxReward) {
                _adsMaxReward.loadAd();
            }
            JavaDebug.Log(TAG, "AdsWrapper loadRewardAd _adsMaxReward.loadAd()::" + param);
        }
    }

    /**
     * Shows the ad only when its object exists and reports ready. Otherwise it logs which check
     * failed, and the caller is not notified.
     */
    public void showAds(String param) {
        if(_adsInterstitialUnitId.equals(param)) {
            if(null != _adsMaxInterstitial) {
                if (_adsMaxInterstitial.isReady()) {
                    _adsMaxInterstitial.showAds(param);
                }
                else {
                    JavaDebug.Log(TAG, "AdsWrapper showAds _adsMaxInterstitial.isReady()=false::" + param);
                }
            }
            else {
                JavaDebug.Log(TAG, "AdsWrapper showAds null == _adsMaxInterstitial::" + param);
            }
        }
        else{
            if(null != _adsMaxReward) {
                if (_adsMaxReward.isReady()) {
                    _adsMaxReward.showAds(param);
                }
                else {
                    JavaDebug.Log(TAG, "AdsWrapper showAds _adsMaxReward.isReady()=false::" + param);
                }
            }
            else {
                JavaDebug.Log(TAG, "AdsWrapper showAds null == _adsMaxReward::" + param);
            }
        }
    }

    /**
     * Runs only once per process. Once _appLovinSdk is set, both guards return early, so later
     * configs are ignored and the parsed values stay fixed.
     */
    public void createRewardedAd(String param) {
        if(null != _appLovinSdk){
            JavaDebug.Log(TAG, "AdsWrapper createRewardedAd null != _appLovinSdk");
            return;
        }
        JavaDebug.Log(TAG, "AdsWrapper createRewardedAd param:" + param);
        try {
            // Keys that are absent keep their defaults. If parsing throws partway, for example on
            // bad JSON or a non-integer where getInt is used, the values read so far stay set and
            // setup continues.
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("InterstitialUnitId")) {
                _adsInterstitialUnitId = jsonObject.getString("InterstitialUnitId");
            }
            if (jsonObject.has("RewardUnitId")) {
                _adsRewardUnitId = jsonObject.getString("RewardUnitId");
            }
            if (jsonObject.has("MediationProvide")) {
                _mediationProviderName = jsonObject.getString("MediationProvide");
            }
            if (jsonObject.has("DoNotSell") && jsonObject.getInt("DoNotSell") == 0) {
                _isDoNotSell = false;
            }
            if (jsonObject.has("AgeRestrictedUser") && 1 == jsonObject.getInt("AgeRestrictedUser")) {
                _isAgeRestrictedUser = true;
            }
            if (jsonObject.has("NeedShowAdsConsent") && jsonObject.getInt("NeedShowAdsConsent") == 0) {
                _isNeedShowAdsConsent = false;
            }
            if (jsonObject.has("RevenueSourceName")) {
                _revenueSourceName = jsonObject.getString("RevenueSourceName");
            }
            if (jsonObject.has("TestDeviceHashedId")) {
                _testDeviceHashedId = jsonObject.getString("TestDeviceHashedId");
            }
            if (jsonObject.has("ConsentFailLoad") && jsonObject.getInt("ConsentFailLoad") == 0) {
                _isConsentFailLoad = false;
            }
            if (jsonObject.has("TagForUnderAgeOfConsent") && 1 == jsonObject.getInt("TagForUnderAgeOfConsent") ) {
                _isTagForUnderAgeOfConsent = true;
            }
            if (jsonObject.has("UserId")) {
                _userId = jsonObject.getString("UserId");
            }
            if (jsonObject.has("TermsUrl")) {
                _termsUrl = jsonObject.getString("TermsUrl");
            }
            if (jsonObject.has("PrivacyUrl")) {
                _privacyUrl = jsonObject.getString("PrivacyUrl");
            }
            if (jsonObject.has("Muted")) {
                _muted = jsonObject.getInt("Muted");
            }

            // Any value under this key, including 0, turns off reporting for the ad objects,
            // because only its presence is tested.
            if (jsonObject.has("NoReportAdjust")) {
                _isReportAdjust = false;
            }


            if (jsonObject.has("IsInitLoadAd") && 1 == jsonObject.getInt("IsInitLoadAd") ) {
                _isInitLoadAd = true;
            }
            if (jsonObject.has("VerboseLoggingEnabed") && 1 == jsonObject.getInt("VerboseLoggingEnabed") ) {
                _isVerboseLoggingEnabed = true;
            }

            if (jsonObject.has("DefaultPersonalization") && jsonObject.getInt("DefaultPersonalization") == 0) {
                _isDefaultPersonalization = true;
            }


        } catch (Exception e) {
            JavaDebug.error(TAG, "AdsWrapper createRewardedAd error:" + e.getMessage());
        }

        JavaDebug.Log(TAG, "AdsWrapper createRewardedAd _isNeedShowAdsConsent:" + _isNeedShowAdsConsent);
       if (null != _appLovinSdk) {
            Log.e(TAG, "AdsWrapper initApplication null != _appLovinSdk");
            return;
        }

        // The terms and privacy flow settings must be in place before AppLovinSdk.getInstance
        // builds the SDK from these settings.
        _settings = new AppLovinSdkSettings(_context);
        _settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(_isNeedShowAdsConsent);
        _settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(_privacyUrl));
        _settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse(_termsUrl));
        // Only non-empty unit ids are passed for initialization. For example, a config with just
        // RewardUnitId yields a one-element list.
        List<String> urList = new ArrayList<>();
        if(_adsInterstitialUnitId.length() > 0 ) {
            urList.add(_adsInterstitialUnitId);
            JavaDebug.Log(TAG, "AdsWrapper onSdkInitialized _adsInterstitialUnitId:" + _adsInterstitialUnitId);
        }
        if(_adsRewardUnitId.length() > 0) {
            urList.add(_adsRewardUnitId);
            JavaDebug.Log(TAG, "AdsWrapper onSdkInitialized _adsRewardUnitId:" + _adsRewardUnitId);
        }
        _settings.setInitializationAdUnitIds(urList);


        // The mediation provider, user id and mute state are applied after the instance is created
        // and before initializeSdk is called. An empty UserId is skipped.
        _appLovinSdk = AppLovinSdk.getInstance(_settings, _context);
        _appLovinSdk.setMediationProvider(_mediationProviderName);

       if(_userId.length()>0) {
           _appLovinSdk.setUserIdentifier(_userId);
       }
       // _muted defaults to 0, so the SDK mute setting stays untouched unless the config gave 1 or
       // 2.
       SetMuted(_muted);
        // The callback marks the SDK as initialized and stores the configuration that GDPRToClient
        // reads, then finishes setup. Ad objects therefore exist only after this callback has
        // fired.
        _appLovinSdk.initializeSdk(configuration -> {
            Log.d(TAG, "AdsWrapper onSdkInitialized OK!!!");
            _isSDKInited = true;
            _config = configuration;
            initAdsInitialize();
        });

        // Verbose logging is set on the live SDK settings after initialization has been requested,
        // not through the settings object built above.
        _appLovinSdk.getSettings().setVerboseLogging(_isVerboseLoggingEnabed);
    }

    /**
     * Applies the age-restricted and do-not-sell flags first, then creates the ad objects, then
     * reports geography, so the privacy settings are in place before any ad object is built.
     */
    private void initAdsInitialize() {
        JavaDebug.Log(TAG, "AdsWrapper onSdkInitialized _isAgeRestrictedUser:" + _isAgeRestrictedUser);
        // 设置是否为年龄受限用户
        AppLovinPrivacySettings.setIsAgeRestrictedUser(_isAgeRestrictedUser, _context);
        // 设置用户是否选择退出数据出售
        JavaDebug.Log(TAG, "AdsWrapper onSdkInitialized _isDoNotSell:" + _isDoNotSell);
        AppLovinPrivacySettings.setDoNotSell(_isDoNotSell, _context);

        initMaxAds();
        GDPRToClient();


        JavaDebug.Log(TAG, "AdsWrapper initAdsInitialize sdk.initializeSdk end:" + _isVerboseLoggingEnabed);

    }

    /**
     * Does nothing while _config is null, meaning before the SDK callback. Otherwise it sends
     * geography, country code and test mode as JSON under CC_ADS_GDPR_DATA.
     */
    private void GDPRToClient() {
        if(null != _config) {
            try {
                JSONObject requestJSONObject = new JSONObject();
                requestJSONObject.put("Geography", _config.getConsentFlowUserGeography().toString());
                requestJSONObject.put("CountryCode", _config.getCountryCode());
                requestJSONObject.put("IsTest", _config.isTestModeEnabled());

                String jsonB = requestJSONObject.toString();
                BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_ADS_GDPR_DATA", jsonB);
                JavaDebug.Log(TAG, "AdsWrapper AdsMaxReward GDPRToClient::" + jsonB);
            } catch (JSONException e) {
                JavaDebug.Log(TAG, "AdsWrapper AdsMaxReward GDPRToClient e:" + e.getMessage());
            }
        }
    }

    /**
     * Each ad object is created at most once and only for a non-empty unit id. Both get the
     * revenue source name, the Adjust reporting flag and the initial-load flag from the parsed
     * config.
     */
    private void initMaxAds() {
        JavaDebug.Log(TAG, "AdsWrapper initMaxAds _adsRewardUnitId:" + _adsRewardUnitId+",_adsInterstitialUnitId:"+_adsInterstitialUnitId+",_revenueSourceName:"+_revenueSourceName);
        if(_adsRewardUnitId.length()>0) {
            if (null == _adsMaxReward) {
                JavaDebug.Log(TAG, "AdsWrapper initMaxAds _adsRewardUnitId.length() > 0:");
                _adsMaxReward = new AdsMaxReward((Activity) _context, _adsRewardUnitId, _revenueSourceName, _isReportAdjust,_isInitLoadAd);
            }
        }
        if(_adsInterstitialUnitId.length()>0) {
            if (null == _adsMaxInterstitial) {
                JavaDebug.Log(TAG, "AdsWrapper initMaxAds _adsInterstitialUnitId.length() > 0:");
                _adsMaxInterstitial = new AdsMaxInterstitial((Activity) _context, _adsInterstitialUnitId, _revenueSourceName, _isReportAdjust,_isInitLoadAd);
            }
        }
    }

}
