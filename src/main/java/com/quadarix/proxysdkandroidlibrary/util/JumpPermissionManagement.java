/*
 * Builds settings intents and starts them from the given activity, which needs no new-task flag.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the settings screens that the game sends the player to.
 */
public class JumpPermissionManagement {

    public static void GotoSetting(Activity activity, String packageName) {
        // A package: URI opens the details screen of that one app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }

    public static void SystemConfig(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    public static void SettingAction(Activity activity, String action) {
        // The action is used as given; if no activity matches, startActivity throws
        // ActivityNotFoundException to the caller.
        activity.startActivity(new Intent(action));
    }
}
