package com.unity3d.player.example;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;


import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.unity3d.player.CrazyFoxActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what a device does around the app before the engine runs: the manifest's content
 * providers, a signed package, then the launcher activity.
 */
public class GameHost {
    public static final String PACKAGE = "com.quadarix.crazyspin";

    public static void prepareDevice() {
        // Normal permissions are granted when a device installs the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.VIBRATE, "com.android.vending.BILLING");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, PACKAGE + ".FacebookInitProvider");
    }

    public static ActivityController<CrazyFoxActivity> startApp(Intent intent) {
        prepareDevice();
        return Robolectric.buildActivity(CrazyFoxActivity.class, intent).setup();
    }
}
