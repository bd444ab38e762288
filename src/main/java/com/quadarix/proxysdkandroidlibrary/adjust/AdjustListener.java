/*
 * Callback interface whose two methods each deliver a single string to implementers.
 */
package com.quadarix.proxysdkandroidlibrary.adjust;

public interface AdjustListener {
    public void advertisingIdCallback(String adId);


    public void getAdjustAttributtionCallback(String attributtionJson);
}
