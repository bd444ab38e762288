package com.quadarix.proxysdkandroidlibrary.iab;

/**
 * Billing results for the game; InAppBillingBridge calls these on the main thread.
 */
public interface InAppBillingListener {
    void loadProductsCompleteCallback(String productsJson);

    void purchaseStartCallback();

    void purchaseCompleteCallback(String result);

    void patchDeliveryCallback(String purchaseJson);
}
