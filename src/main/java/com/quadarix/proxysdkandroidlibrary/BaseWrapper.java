/*
 * Base for SDK wrappers that keeps the context, saved state and two init flags for subclasses; its
 * lifecycle hooks do nothing here.
 */
package com.quadarix.proxysdkandroidlibrary;

import android.content.Context;
import android.os.Bundle;

public class BaseWrapper {

    /**
     * Nothing in this class sets this to true, so isSDKInited stays false unless a subclass
     * changes it.
     */
    protected boolean _isSDKInited = false;
    protected boolean _isJniInit = false;
    protected Context _context = null;
    protected Bundle _savedInstanceState = null;

    /**
     * Only stores the references and sets neither init flag.
     */
    public void init(Context context, Bundle savedInstanceState) {
        _context = context;
        _savedInstanceState = savedInstanceState;
    }

    public void onDestroy() {

    }

    public void onResume() {

    }

    protected boolean isSDKInited() {
        return _isSDKInited;
    }

    protected boolean isJniInited() {
        return _isJniInit;
    }

    public void onJniInit(){
        _isJniInit = true;
    }
}
