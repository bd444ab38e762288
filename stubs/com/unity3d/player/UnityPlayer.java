// Stand-in for the Unity engine's player view (the engine is the host and is not rebuilt here):
// a plain view that the activity shows; no engine runs inside it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        addPhoneCallListener();
    }

    /**
     * The engine pauses its audio during calls; here the listener is only registered.
     */
    protected void addPhoneCallListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void quit() {
        currentActivity = null;
    }
}
