/*
 * Checks NativeTool's device helpers on a Robolectric activity: vibration, the in-app review flow,
 * opening a fans page, notification state and its settings screen, and the device info strings.
 * Results are read from Robolectric shadows: the vibrator time, the next started activity, and the
 * manager state and Build fields set up before start. The review factory is replaced by
 * PlayStoreReview for every test in the class, so a review flow can be launched and recorded.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.unity3d.player.HostedTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = NativeToolTest.PlayStoreReview.class)
public class NativeToolTest extends HostedTest {
    /**
     * The Play Store's answer. Here the real library answers ReviewException -1 (no official Play
     * Store); the test answers as the store does, with a ReviewInfo, and records the flows launched.
     */
    @Implements(ReviewManagerFactory.class)
    public static class PlayStoreReview {
        /**
         * Collects the activity passed to each launchReviewFlow call, so a test can count launches
         * and check their timing.
         */
        static final List<Activity> launched = new ArrayList<>();

        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context) {
                @Override
                public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                    launched.add(activity);
                    return super.launchReviewFlow(activity, info);
                }
            };
        }
    }

    @Test
    public void vibratorVibratesForTheGivenMillisAndRejectsText() {
        start(null);
        // The text "250" becomes 250 ms of vibration. Text that is not a number makes the call
        // throw NumberFormatException.
        assertTrue(NativeTool.getInstance().vibrator(activity, "250"));
        assertEquals(250, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertThrows(NumberFormatException.class, () -> NativeTool.getInstance().vibrator(activity, "long"));
    }

    @Test
    public void inAppReviewAndGameKeyLaunchReviewFlowHalfASecondLater() {
        start(null);
        // Both paths, the direct call and the CC_OPEN_GOOGLE_PLAY_APP_REVIEW message, launch
        // nothing after idle(499) and launch once each after one more idle(1).
        NativeTool.getInstance().inAppReview(activity);
        BaseJavaWrapper.getInstance().UnitySendMessage("CC_OPEN_GOOGLE_PLAY_APP_REVIEW", "");
        idle(499);
        assertTrue(PlayStoreReview.launched.isEmpty());
        idle(1);
        assertEquals(List.of(activity, activity), PlayStoreReview.launched);
    }

    private String openFans(String json) {
        NativeTool.getInstance().openFansUrl(activity, json);
        // Returns the data URI of the intent that openFansUrl started, or null if nothing was
        // started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    private void install(String url) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "app.for." + Uri.parse(url).getScheme();
        app.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), app);
    }

    @Test
    public void openFansUrlPrefersAppThenWebAndIgnoresBadJson() {
        start(null);
        // With activity checking on, an intent that no registered app handles is not recorded as
        // started, which is what lets an app URL without an app fall back to the web URL.
        shadowOf(activity.getApplication()).checkActivities(true);
        install("https://example.com/fans");
        String both = "{\"appFansUrl\":\"fb://page/1\",\"webFansUrl\":\"https://example.com/fans\"}";
        assertEquals("https://example.com/fans", openFans(both));
        install("fb://page/1");
        assertEquals("fb://page/1", openFans(both));
        assertEquals("https://example.com/fans", openFans("{\"webFansUrl\":\"https://example.com/fans\"}"));
        assertNull(openFans("not json"));
    }

    @Test
    public void notificationStateAndItsSettingsScreen() {
        start(null);
        assertTrue(NativeTool.getInstance().isNotificationEnabled(activity));
        // Notifications are enabled by default; turning them off in the shadow manager makes the
        // check return false.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(NativeTool.getInstance().isNotificationEnabled(activity));
        NativeTool.getInstance().goSetNotification(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings screen opens as the app notification settings for this package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void deviceInfosJoinBuildFieldsAndMccMnc() {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("M1");
        ShadowBuild.setVersionRelease("15");
        ReflectionHelpers.setStaticField(Build.class, "HOST", "builder");
        // Build fields and MCC/MNC qualifiers are set before start, so the activity is created
        // with them.
        RuntimeEnvironment.setQualifiers("mcc310-mnc260");
        start(null);
        // Fields are joined with "|", and two of them come out empty. The Android variant adds MCC
        // 310 and MNC 260 from the qualifiers.
        assertEquals("Maker|M1|35|15|||builder", NativeTool.getInstance().getDeviceInfos());
        assertEquals("Maker|M1|35|15|||builder|310|260", NativeTool.getInstance().getDeviceInfosAndroid(activity));
    }
}
