/*
 * Static logger that writes tagged debug and error lines under Const.TAG, only while a shared flag
 * is on.
 */
package com.quadarix.proxysdkandroidlibrary;

import android.util.Log;

public class JavaDebug {

    /**
     * Defaults to false, so nothing logs before setDebug(true).
     */
    private static boolean _isDebug;
    public static void Log(String tag, String info) {
        if(_isDebug) {
        	// Tag "Net" with info "ok" logs "[Net] ok".
        	Log.d(Const.TAG,
                    String.format("[%s] %s", tag,info));
        }
    }

    public static void error(String tag, String info) {
        if(_isDebug) {
        	Log.e(Const.TAG,
                    String.format("[%s] %s", tag,info));
        }
    }

    public static void setDebug(boolean flag) {
        _isDebug = flag;
    }

    public static boolean IsDebug() {
        return _isDebug;
    }
}
