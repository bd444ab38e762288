/*
 * Holds the single bridge between the game and billing. Requests go to a plugin that is created on
 * first use. Results given to the callJavascript* methods are posted to the main looper, where
 * they reach the one registered listener or are dropped when none is set. Only the posted task
 * touches the listener, so callers may report results from any thread.
 */
package com.quadarix.proxysdkandroidlibrary.iab;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.quadarix.proxysdkandroidlibrary.iab.billing.InAppBillingPlugin;
import com.quadarix.proxysdkandroidlibrary.util.Debug;

public class InAppBillingBridge {

    private static InAppBillingBridge instance = null;

    private InAppBillingInterface plugin = null;

    private InAppBillingListener billingListener = null;

    /**
     * Bound to the main looper when the bridge is built, so every callback runs on the main thread
     * whatever thread posts it.
     */
    private Handler _mHandler = new Handler(Looper.getMainLooper());

    public static InAppBillingBridge getInstance() {
        if (instance == null) {
            instance = new InAppBillingBridge();
        }
        return instance;
    }

    /**
     * Created on first use; operations the bridge does not forward, such as makePurchase, are
     * called on the object getPlugin() returns.
     */
    public InAppBillingInterface getPlugin() {
        if (plugin == null) {
            plugin = new InAppBillingPlugin();
        }
        return plugin;
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setListener(InAppBillingListener listener) {
        // Once a listener is set, nothing here can replace or clear it.
        if (billingListener == null) {
            billingListener = listener;
        }
    }

    public void initializeSDK(Application application) {
        getPlugin().initializeSDK(application);
    }

    public void initialize(Activity activity) {
        getPlugin().initialize(activity);
    }

    public void onResume() {
        getPlugin().onResume();
    }

    public String getCountryCode() {
        return getPlugin().getCountryCode();
    }

    public void callJavascriptLoadProductsComplete(final String productsJson) {
        _mHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.Log("InAppBillingBridge loadProductsComplete: " + productsJson);
                // The listener is read when the task runs, not when it is posted, so a listener
                // set in between still receives the result.
                if (billingListener != null) {
                    billingListener.loadProductsCompleteCallback(productsJson);
                }
            }
        });
    }

    public void callJavascriptPurchaseStart() {
        _mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (billingListener != null) {
                    billingListener.purchaseStartCallback();
                }
            }
        });
    }

    public void callJavascriptPurchaseComplete(final String result) {
        _mHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.Log("InAppBillingBridge purchaseComplete: " + result);
                if (billingListener != null) {
                    billingListener.purchaseCompleteCallback(result);
                }
            }
        });
    }

    public void callJavascriptPatchDelivery(final String purchaseJson) {
        _mHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.Log("InAppBillingBridge patchDelivery: " + purchaseJson);
                if (billingListener != null) {
                    billingListener.patchDeliveryCallback(purchaseJson);
                }
            }
        });
    }
}
