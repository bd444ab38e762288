/*
 * Sets up the whole process: multidex is installed first, then onCreate initializes several SDK
 * bridges in a fixed order and exposes the instance through a static getInstance, which the
 * activity uses to store push and deep-link payloads. verifyAPKValidate compares the application
 * class name declared for this package with this class's name and raises the static IsSpeedUser
 * flag when they differ. isApkInDebug reads the debuggable flag from the application info.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.applinks.AppLinkData;
import com.quadarix.proxysdkandroidlibrary.adjust.AdjustBridge;
import com.quadarix.proxysdkandroidlibrary.ads.AdsWrapper;
import com.quadarix.proxysdkandroidlibrary.aihelp.AIHelpBridge;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.ta.TaBridge;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class CrazyFoxApplication extends Application {
    
    /**
     * Assigned in onCreate; null until then.
     */
    private static CrazyFoxApplication context;
    /**
     * Start empty and are overwritten by the activity; deeplinkData can become null.
     */
    public String pushData = "";
    public String deeplinkData = "";
    private static boolean isSendAdjust = false;
    /**
     * False by default; only verifyAPKValidate sets it, and nothing here resets it.
     */
    public static boolean IsSpeedUser = false;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext lets classes from secondary dex files load before
        // onCreate or anything else needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/player/CrazyFoxApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        Debug.Log("CrazyFoxApplication onCreate:");
        super.onCreate();
        // Set after super.onCreate and before the bridges start, so getInstance called during
        // their initialization already returns this object.
        CrazyFoxApplication.context = this;
        AdsWrapper.getInstance().initApplication(this);
        FacebookBridge.getInstance().fetchDeferredAppLinkData(this);
        // Runs before the Adjust, billing and later bridges start, so IsSpeedUser is already
        // decided when they initialize.
        verifyAPKValidate();
        AdjustBridge.getInstance().initAdjust(this);
        InAppBillingBridge.getInstance().initializeSDK(this);

        initAIHelp();

        TaBridge.getInstance().initialize(this);
    }

    /**
     * Still returns null after logging, so callers must check the result, as the activity does.
     */
    public static CrazyFoxApplication getInstance() {
        if (CrazyFoxApplication.context == null) {
            Log.e("CrazyFoxApplication", "CrazyFoxApplication getInstance is null");
        }
        return CrazyFoxApplication.context;
    }

    /**
     * Enables auto init, advertiser ID collection and automatic event logging, fully initializes
     * the SDK with debug and app-event logging on, then requests deferred app link data
     * asynchronously.
     */
    private void testFacebookDeferrend() {
        Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onCreate:AppLinkData.fetchDeferredAppLinkData::1");
        FacebookSdk.setAutoInitEnabled(true);//启用自动初始化
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);//设置广告ID
        FacebookSdk.setAutoLogAppEventsEnabled(true);//设置自动记录事件
        FacebookSdk.fullyInitialize();
        FacebookSdk.setIsDebugEnabled(true);//设置Debug模式
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);//启用记录事件


        // The handler only logs the fetched fields and stores nothing; the log after this call
        // usually prints before the handler runs.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onDeferredAppLinkDataFetched: appLinkData != null");
                            Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onDeferredAppLinkDataFetched appLinkData.toString():" + appLinkData.toString());
                            Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onDeferredAppLinkDataFetched appLinkData.getTargetUri():" + appLinkData.getTargetUri().toString());
                            Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onDeferredAppLinkDataFetched appLinkData.getRefererData():" + appLinkData.getRefererData().toString());
                            Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onDeferredAppLinkDataFetched appLinkData.getAppLinkData():" + appLinkData.getAppLinkData().toString());
                            Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onDeferredAppLinkDataFetched appLinkData.getRef():" + appLinkData.getRef());
                            Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onDeferredAppLinkDataFetched appLinkData.isAutoAppLink():" + appLinkData.isAutoAppLink());
                        } else {
                            Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onDeferredAppLinkDataFetched: appLinkData == null");
                        }
                    }
                }
        );
        Log.d("CrazyFoxApplication", "CrazyFoxApplication FacebookPlugin onCreate:AppLinkData.fetchDeferredAppLinkData::2");
    }

    public boolean isApkInDebug() {
        try {
            ApplicationInfo info = getApplicationContext().getApplicationInfo();
            Debug.Log("initTa info.flags::" + info.flags);
            // Only the debuggable bit is tested: any flags value with FLAG_DEBUGGABLE set returns
            // true, and any exception returns false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Debug.Log("initTa info.flags::error" + e.getMessage());
            return false;
        }

    }

    private void initAIHelp() {
        AIHelpBridge.getInstance().getPlugin().initialize(this);
    }

    //检测是否是加速器 -- 检查启动类的名字
    private void verifyAPKValidate() {
        // A failed lookup leaves packageInfo null, so the check is skipped and IsSpeedUser stays
        // false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // The literal is compared first, so a null className also counts as a mismatch and
            // sets the flag.
            if (!"com.unity3d.player.CrazyFoxApplication".equals(packageInfo.applicationInfo.className)) {
                //加速器
                Log.w("CrazyFoxApplication", "[CrazyFoxApplication] verifyAPKValidate1::" + packageInfo.applicationInfo.className);
                IsSpeedUser = true;
            } else { //正常的启动类
                Log.w("CrazyFoxApplication", "[CrazyFoxApplication] verifyAPKValidate2::" + packageInfo.applicationInfo.className);
            }
        }
    }
}
