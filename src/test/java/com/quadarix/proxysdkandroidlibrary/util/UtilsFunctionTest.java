/*
 * Calls UtilsFunction against a hosted activity and checks each result in Robolectric's shadows.
 * The shadows cover the package manager, started activities, clipboard, permission requests and
 * fragments. The helpers install fake packages and pop the intents of started activities. The last
 * test starts the host without start() to show how print and report logs behave before a listener
 * is set.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.quadarix.proxysdkandroidlibrary.core.NativeToolListener;
import com.unity3d.player.HostedTest;
import com.unity3d.player.example.GameHost;

import java.io.File;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class UtilsFunctionTest extends HostedTest {
    /**
     * Registers a package with a long version code in the shadow package manager, so existence
     * checks and the Play services version can see it.
     */
    private void install(String packageName, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(version);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Pops the next recorded started activity, or null if none is left.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void reportsAppAndDeviceFacts() {
        // Set before start so the activity gets the zh-Hant-TW locale, reported as "zh,TW,TW".
        RuntimeEnvironment.setQualifiers("b+zh+Hant+TW");
        start(null);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        install("com.facebook.orca", 1);
        // This version code is what getGooglePlayServicesVersion returns as text.
        install("com.google.android.gms", 243731037);
        UtilsFunction utils = UtilsFunction.getInstance();
        assertEquals("2.1.77.0", utils.getAppVersion(activity));
        assertEquals("a1b2c3", utils.getUDID(activity));
        assertEquals("google", utils.getChannelId(activity));
        assertEquals("zh,TW,TW", utils.getSystemLanguage(activity));
        assertEquals("", utils.getMacAddress(activity));
        assertTrue(utils.checkPackageExist(activity, "com.facebook.orca"));
        assertFalse(utils.checkPackageExist(activity, "com.missing.app"));
        assertEquals("243731037", utils.getGooglePlayServicesVersion());
        // The installed package still yields SERVICE_INVALID, and the boolean check reports false.
        assertEquals(ConnectionResult.SERVICE_INVALID, utils.isGooglePlayServicesAvailable());
        assertFalse(utils.isGooglePlayServiceAvailable(activity));
        TimeZone zone = TimeZone.getDefault();
        // Kolkata's +5:30 comes out as "5", so the half hour is dropped. The saved default is
        // restored so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("5", utils.getTimeZone(activity));
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals("-5", utils.getTimeZone(activity));
        TimeZone.setDefault(zone);
    }

    @Test
    public void startsStoreAndSettingsScreens() {
        start(null);
        UtilsFunction utils = UtilsFunction.getInstance();
        utils.GotoSetting("com.quadarix.crazyspin");
        Intent details = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The app's package goes in as a "package:" URI on the details-settings intent.
        assertEquals("package:com.quadarix.crazyspin", details.getDataString());
        utils.GotoSysSetting();
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        utils.GotoSettingAction(Settings.ACTION_WIFI_SETTINGS);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());

        utils.openGooglePlay(activity, "com.facebook.orca");
        // Without activity checks, the Play Store intent is recorded as started, aimed at
        // com.android.vending.
        Intent market = next();
        assertEquals("market://details?id=com.facebook.orca", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        String web = "https://play.google.com/store/apps/details?id=com.facebook.orca";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checks on, the Play Store intent no longer resolves. openGooglePlay then falls back
        // to the web URL, which resolves to the registered browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        utils.openGooglePlay(activity, "com.facebook.orca");
        assertEquals(web, next().getDataString());
    }

    @Test
    public void copiesTextSharesFilesAsksPermissionsAndShowsPlayServicesDialog() throws Exception {
        start(null);
        UtilsFunction utils = UtilsFunction.getInstance();
        utils.copyText(activity, "invite-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clip may be set off the test thread, so this polls up to 100 times, 20 ms apart.
        for (int i = 0; i < 100 && !clipboard.hasPrimaryClip(); i++) {
            Thread.sleep(20);
        }
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The path goes through the app's FileProvider authority, with the file under its files
        // root.
        assertEquals("content://com.quadarix.crazyspin.fileProvider/files/shots/a.png",
                UtilsFunction.getFileUri(activity, new File(activity.getFilesDir(), "shots/a.png")).toString());

        utils.requestStoragePermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both storage permissions are asked in one request with code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertFalse(utils.requestBillingPermission(activity));

        utils.alertGoogleApiTips(ConnectionResult.SERVICE_MISSING);
        idle(0);
        // Found after idle(0) under the tag GoogleApiAvailability uses for its error dialog.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog"));
    }

    @Test
    public void printLogIsHeldUntilListenerAndReportLogIsDroppedWithout() {
        // The host is started directly and the NativeToolListener is only set later, so the first
        // two calls run with no listener.
        controller = GameHost.startApp(null);
        activity = controller.get();
        UtilsFunction utils = UtilsFunction.getInstance();
        utils.callJavascriptPrintLog("early-1");
        utils.callJavascriptReportLog("early-report");
        utils.setListener(GameHost.listener(NativeToolListener.class, messages::add));
        utils.callJavascriptPrintLog("late-1");
        idle(0);
        utils.callJavascriptPrintLog("late-2");
        utils.callJavascriptReportLog("late-report");
        idle(0);
        // Firebase's start may print and report too, from its own threads: only this test's lines count.
        List<String> printed = messages("NativeToolListener.printLogCallback").stream()
                .filter(m -> m.contains("early-") || m.contains("late-")).collect(Collectors.toList());
        assertEquals(3, printed.size());
        // The early print is delivered first, with its held text ending in "\r\n". The early
        // report does not appear at all.
        assertTrue(printed.get(0).contains("early-1\r\n"));
        assertEquals("NativeToolListener.printLogCallback[late-1]", printed.get(1));
        assertEquals("NativeToolListener.printLogCallback[late-2]", printed.get(2));
        assertEquals(List.of("NativeToolListener.reportLogCallback[late-report]"), messages("NativeToolListener.reportLogCallback")
                .stream().filter(m -> m.contains("-report")).collect(Collectors.toList()));
    }
}
