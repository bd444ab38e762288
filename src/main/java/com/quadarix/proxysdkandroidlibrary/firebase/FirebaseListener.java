/*
 * Declares a listener with three callbacks, each receiving one string.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

public interface FirebaseListener {
    void registerCallback(String string);
    void remoteConfigCallback(String string);
    void remoteMessageCallback(String data);
}
