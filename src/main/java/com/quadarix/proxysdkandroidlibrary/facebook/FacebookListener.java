/*
 * Callbacks through which FacebookBridge delivers login, request-id, share and deep-link results.
 */
package com.quadarix.proxysdkandroidlibrary.facebook;

public interface FacebookListener {
    void loginCallback(String errorStr);
    void getRequestIdCallback (String requestId);
    void shareCallback(String errorStr);
    void fbAdsDeepLinkCallback(String errorStr);
}
