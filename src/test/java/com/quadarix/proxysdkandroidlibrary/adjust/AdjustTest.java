/*
 * Checks AdjustBridge against the real Adjust SDK in the hosted app. InstalledApp keeps Adjust
 * offline so the packages it builds stay queued. queued reads that queue by reflection through the
 * default instance's activityHandler, polling with await. AdjustServers takes over the three calls
 * whose answers come from a server or Play services and keeps their listeners, so a test answers
 * them itself. stopAdjust tears the default instance down after each test.
 */
package com.quadarix.proxysdkandroidlibrary.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.adjust.sdk.Util;
import com.unity3d.player.HostedTest;
import com.unity3d.player.example.InstalledApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Every test here runs with InstalledApp as the application and with AdjustServers in place of
 * those three Adjust calls.
 */
@Config(application = AdjustTest.InstalledApp.class, shadows = AdjustTest.AdjustServers.class)
public class AdjustTest extends HostedTest {
    /** The installed app, kept offline so that Adjust's packages stay in its queue. */
    public static class InstalledApp extends InstalledApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            // Offline mode keeps packages queued instead of sent; it is switched on during
            // application start-up, before the activity launches.
            Adjust.switchToOfflineMode();
        }
    }

    /** What only Adjust's servers (attribution, adid) and Play services (ad id) answer; the test answers. */
    @Implements(Adjust.class)
    public static class AdjustServers {
        /**
         * Each field holds the listener from the latest call, and the next call overwrites it; a
         * test reads it only after the bridge has made that request.
         */
        static OnAttributionReadListener attribution;
        static OnAdidReadListener adid;
        static OnGoogleAdIdReadListener googleAdId;

        @Implementation
        protected static void getAttribution(OnAttributionReadListener listener) {
            attribution = listener;
        }

        @Implementation
        protected static void getAdid(OnAdidReadListener listener) {
            adid = listener;
        }

        @Implementation
        protected static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
            googleAdId = listener;
        }
    }

    @After
    public void stopAdjust() {
        Adjust.getDefaultInstance().teardown();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static Object sdk(String name) throws Exception {
        return field(field(Adjust.getDefaultInstance(), "activityHandler"), name);
    }

    private static <T> T await(Callable<T> probe) throws Exception {
        // Up to 200 probes 25 ms apart, about five seconds, before the wait fails.
        for (int i = 0; i < 200; i++) {
            try {
                T value = probe.call();
                // null and Boolean.FALSE both mean not yet; any other value, such as TRUE or a
                // list, ends the wait and is returned.
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (NullPointerException notYetThere) {
                // Adjust builds its handlers on its own thread
            }
            Thread.sleep(25);
        }
        throw new AssertionError("Adjust did not get there");
    }

    /** The packages of the kind in Adjust's queue (kept there: offline), once there is one. */
    @SuppressWarnings("unchecked")
    private static List<ActivityPackage> queued(ActivityKind kind) throws Exception {
        return await(() -> {
            // The queue is copied before filtering, so the stream works on a snapshot rather than
            // on the live list.
            List<ActivityPackage> all = new ArrayList<>((List<ActivityPackage>) field(sdk("packageHandler"), "packageQueue"));
            List<ActivityPackage> found = all.stream().filter(p -> p.getActivityKind() == kind).collect(Collectors.toList());
            // An empty match becomes null, so await keeps polling until a package of this kind is
            // queued.
            return found.isEmpty() ? null : found;
        });
    }

    @Test
    public void startsAtLaunchAndSessionsFollowResumeAndPause() throws Exception {
        start(null);
        // The launch alone queues the first session, whose session_count is "1".
        assertEquals("1", queued(ActivityKind.SESSION).get(0).getParameters().get("session_count"));
        controller.pause();
        // The probe unboxes the state flag; after pause it waits until the flag reads background,
        // and after resume until it reads foreground.
        await(() -> !(boolean) field(sdk("internalState"), "foregroundOrElseBackground"));
        controller.resume();
        await(() -> field(sdk("internalState"), "foregroundOrElseBackground"));
    }

    @Test
    public void trackEventSendsTokenUserAndParameters() throws Exception {
        start(null);
        // The JSON splits three ways, as asserted below: userId becomes the event callback id,
        // ta_distinctId a callback parameter and partnerId1 a partner parameter.
        AdjustBridge.getInstance().trackEvent("evt001", "{\"userId\":\"u1\",\"ta_distinctId\":\"d1\",\"partnerId1\":\"p1\"}");
        idle(100);
        ActivityPackage event = queued(ActivityKind.EVENT).get(0);
        assertEquals("evt001", event.getParameters().get("event_token"));
        assertEquals("u1", event.getParameters().get("event_callback_id"));
        assertEquals(Map.of("ta_distinctId", "d1"), event.getCallbackParameters());
        assertEquals(Map.of("partnerId1", "p1"), event.getPartnerParameters());
    }

    @Test
    public void trackPurchaseEventSendsRevenueAndSkipsOneWithoutPrice() throws Exception {
        start(null);
        // This event has no price, so only buy001 is queued, as the size check of 1 confirms.
        AdjustBridge.getInstance().trackPurchaseEvent("{\"eventToken\":\"nopric\"}");
        AdjustBridge.getInstance().trackPurchaseEvent("{\"eventToken\":\"buy001\",\"price\":\"1.99\",\"priceDollar\":\"USD\"}");
        idle(0);
        List<ActivityPackage> events = queued(ActivityKind.EVENT);
        assertEquals(1, events.size());
        Map<String, String> parameters = events.get(0).getParameters();
        assertEquals("buy001", parameters.get("event_token"));
        assertEquals(1.99, Double.parseDouble(parameters.get("revenue")), 0);
        assertEquals("USD", parameters.get("currency"));
    }

    @Test
    public void attributionGoesToGameOnceAttributionAdidAndAdIdAreKnown() throws Exception {
        start(null);
        // The bridge's requests land in AdjustServers, which keeps the listeners that the test
        // answers below.
        AdjustBridge.getInstance().getAdjustAttributtion();
        idle(0);
        AdjustAttribution attribution = Util.attributionFromJson(
                new JSONObject("{\"tracker_token\":\"trk001\",\"tracker_name\":\"Organic\",\"network\":\"Organic\"}"), "android");
        attribution.costAmount = null; // cost data not requested
        AdjustServers.attribution.onAttributionRead(attribution);
        AdjustServers.adid.onAdidRead("adid-1");
        idle(0);
        // With attribution and adid known but no ad id yet, nothing under CC_Adjust has reached
        // the game.
        assertTrue(messages("BaseJavaJni.JavaSendUnityMessage[CC_Adjust").isEmpty());
        AdjustServers.googleAdId.onGoogleAdIdRead("gaid-1");
        idle(0);
        List<String> sent = messages("BaseJavaJni.JavaSendUnityMessage[CC_Adjust_Attributton_Changed, ");
        assertEquals(1, sent.size());
        // The recorded form is "BaseJavaJni.JavaSendUnityMessage[KEY, {...}]", so the JSON runs
        // from the first '{' to just before the closing ']'.
        JSONObject json = new JSONObject(sent.get(0).substring(sent.get(0).indexOf('{'), sent.get(0).length() - 1));
        assertEquals("trk001", json.getString("trackerToken"));
        assertEquals("adid-1", json.getString("adid"));
        assertEquals("gaid-1", json.getString("idfa"));
        assertFalse(json.getBoolean("isSpeedUser"));
        assertEquals(0.0, json.getDouble("costAmount"), 0);
        // getAdjustId answers with the ad id given above, not the adid.
        assertEquals("gaid-1", AdjustBridge.getInstance().getAdjustId());
    }

    @Test
    public void pushTokenGoesToAdjustAndAIHelp() throws Exception {
        start(null);
        AdjustBridge.getInstance().setPushNotification("push-tok", activity);
        idle(0);
        assertEquals("push-tok", queued(ActivityKind.INFO).get(0).getParameters().get("push_token"));
        // The same token must also end a log line under this tag.
        assertTrue(ShadowLog.getLogsForTag("AIHelpSupport").stream().anyMatch(log -> log.msg.endsWith(": push-tok")));
    }
}
