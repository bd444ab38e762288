package com.unity3d.player;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class CrazyFoxUnityPlayer extends UnityPlayer {
    public CrazyFoxUnityPlayer(Context context) {
        super(context);
    }

    @Override
    protected void addPhoneCallListener() {
        Log.d("CrazyFoxUnityPlayer", "CrazyFoxUnityPlayer onCreate:");
        // On API level 31 and above the base phone call listener is never added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        super.addPhoneCallListener();
    }
}
