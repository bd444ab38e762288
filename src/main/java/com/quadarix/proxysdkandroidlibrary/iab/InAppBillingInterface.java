/*
 * Operations that InAppBillingBridge reaches through getPlugin(); the bridge itself forwards only
 * initializeSDK, initialize, onResume and getCountryCode, so the rest are called on the plugin
 * object.
 */
package com.quadarix.proxysdkandroidlibrary.iab;

import android.app.Activity;
import android.app.Application;

/**
 * What the game reaches of a billing plugin through InAppBillingBridge.
 */
public interface InAppBillingInterface {
    void initializeSDK(Application application);

    void initialize(Activity activity);

    void makePurchase(String sku, String itemType);

    void subscription(String sku, String itemType);

    void consume(String sku, String productId);

    /**
     * In-app and subscription SKUs arrive as two separate strings.
     */
    void loadInappAllProduct(String inappSkuStr, String subsSkuStr);

    void restoreOrder();

    boolean isSetupComplete();

    boolean isSupported();

    String getGooglePlayServicesVersion();

    void login();

    void onDestroy();

    void onResume();

    void showInAppMessages();

    String getCountryCode();
}
