package com.quadarix.proxysdkandroidlibrary.ta;

import android.app.Application;

import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.unity3d.player.CrazyFoxApplication;

/**
 * Start point of the analytics SDK it is named for. That SDK is not in this build, so it keeps the
 * application and whether the build is debuggable.
 */
public class TaBridge {
    private static TaBridge instance;

    private Application _application;
    private boolean _isDebug = false;

    public static TaBridge getInstance() {
        if (instance == null) {
            instance = new TaBridge();
        }
        return instance;
    }

    public void initialize(Application application) {
        _application = application;
        _isDebug = application instanceof CrazyFoxApplication && ((CrazyFoxApplication) application).isApkInDebug();
        Debug.Log("initTa isDebug::" + _isDebug);
    }
}
