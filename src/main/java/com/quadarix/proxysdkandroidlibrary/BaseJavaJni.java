/*
 * Declares one callback that passes a key and parameter string onward to Unity.
 */
package com.quadarix.proxysdkandroidlibrary;

/**
 * Java层封装后的函数 供Java进行调用
 */
public interface BaseJavaJni {
    void JavaSendUnityMessage(String key, String param);
}
