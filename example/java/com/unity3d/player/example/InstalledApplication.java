package com.unity3d.player.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.unity3d.player.CrazyFoxApplication;

/**
 * The app as a device runs it: the manifest's normal permissions are granted at install, before
 * the process starts. Named in robolectric.properties.
 */
public class InstalledApplication extends CrazyFoxApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE, "com.android.vending.BILLING");
        // The package names the manifest's application class, as on a device, not this one.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.className =
                CrazyFoxApplication.class.getName();
        super.onCreate();
    }
}
