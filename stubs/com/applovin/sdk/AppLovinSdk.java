// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One SDK instance per application. It keeps the settings it was made from, the mediation
 * provider and user id the code sets, and answers initializeSdk on the main looper with a
 * configuration worked out from the settings and the device (no network).
 */
public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk sInstance;

    private final Context appContext;
    private final AppLovinSdkSettings settings;
    private final AppLovinCmpService cmpService;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String mediationProvider;
    private String userIdentifier;
    private AppLovinSdkConfiguration configuration;

    /** Called once initialization is done, on the main looper. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(AppLovinSdkSettings settings, Context appContext) {
        this.appContext = appContext;
        this.settings = settings;
        this.cmpService = new AppLovinCmpService();
    }

    /** The instance of this application, made with default settings when there is none yet. */
    public static AppLovinSdk getInstance(Context context) {
        return getInstance(null, context);
    }

    /**
     * The instance of this application. It is made from these settings when there is none yet (or
     * the one there is belongs to another application); an existing instance keeps its settings.
     */
    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new AppLovinSdk(settings != null ? settings : new AppLovinSdkSettings(context), appContext);
        }
        return sInstance;
    }

    /** Whether the application of the instance has a connected network; ads need one to load. */
    public static synchronized boolean isNetworkConnected() {
        if (sInstance == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) sInstance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /**
     * Builds the configuration when the posted task runs (so settings changed right after this
     * call still count) and hands it to the listener. A second call answers with the same one.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        mainHandler.post(() -> {
            if (configuration == null) {
                configuration = new AppLovinSdkConfiguration(appContext, settings);
                Log.i(TAG, "initialized: provider=" + mediationProvider + ", ad units="
                        + settings.getInitializationAdUnitIds() + ", geography="
                        + configuration.getConsentFlowUserGeography() + ", country="
                        + configuration.getCountryCode() + ", muted=" + settings.isMuted());
            }
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    /** There is no debugger UI here: the request is only logged. */
    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger: no mediation debugger in the stand-in SDK");
    }
}
