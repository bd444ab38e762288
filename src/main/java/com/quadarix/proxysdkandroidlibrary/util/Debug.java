/*
 * Static wrappers pass messages to JavaDebug's Log and error methods, always under one shared tag.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import com.quadarix.proxysdkandroidlibrary.JavaDebug;

public class Debug {

    public static void Log(String info) {
        JavaDebug.Log("CrazyFox:", info);
    }

    public static void e(String info) {
        JavaDebug.error("CrazyFox:", info);
    }
}
