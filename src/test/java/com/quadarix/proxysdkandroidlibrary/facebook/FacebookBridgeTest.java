/*
 * Checks FacebookBridge against the real Facebook SDK inside Robolectric. Login, logout and the
 * share paths are checked through started intents and game messages; app event tracking and Graph
 * requests through the SDK's debug log; the deferred app link through a shadow that captures the
 * server callback. Work that finishes on other threads is waited for with await, which polls a
 * condition between idle runs. signIn puts a valid current access token in place for tests that
 * need a logged-in user.
 */
package com.quadarix.proxysdkandroidlibrary.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.unity3d.player.HostedTest;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class FacebookBridgeTest extends HostedTest {
    /**
     * Market page that every Messenger share opens when Messenger is not installed.
     */
    private static final String MESSENGER_STORE = "market://details?id=com.facebook.orca";
    private final FacebookBridge bridge = FacebookBridge.getInstance();

    /** The deferred app link request goes to Facebook's servers: the test holds its answer. */
    @Implements(AppLinkData.class)
    public static class ShadowAppLinkData {
        static AppLinkData.CompletionHandler handler;

        @Implementation
        protected static void fetchDeferredAppLinkFromServer(Context context, String appId, AppLinkData.CompletionHandler completionHandler) {
            handler = completionHandler;
        }
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 100 rounds of idle(100) plus a 50 ms sleep and stops early once the
        // condition holds. It never fails on its own, so callers assert the condition afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(50);
        }
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private JSONObject json(String message) throws Exception {
        // Takes the text from the first '{' up to, but not including, the last character. For
        // "FacebookListener.loginCallback[{...}]" that drops the closing ']' and leaves the JSON.
        return new JSONObject(message.substring(message.indexOf('{'), message.length() - 1));
    }

    private void signIn() {
        // Token "tok" for user u1, with email and public_profile permissions, expiring one hour
        // from now.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", FacebookSdk.getApplicationId(), "u1", Arrays.asList("email", "public_profile"),
                null, null, null, new Date(System.currentTimeMillis() + 3_600_000L), new Date(), null));
    }

    @Test
    public void loginWithoutTokenStartsFacebookLogin() {
        start(null);
        assertFalse(bridge.isFacebookLogined());
        bridge.login(activity);
        idle(0);
        // Without a token, login starts FacebookActivity and sends no listener message.
        assertEquals(FacebookActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(messages("FacebookListener").isEmpty());
    }

    @Test
    public void loginWithCurrentTokenReturnsItAndLogoutEndsIt() throws Exception {
        start(null);
        signIn();
        assertTrue(bridge.isFacebookLogined());
        bridge.login(activity);
        idle(0);
        List<String> login = messages("FacebookListener.loginCallback");
        assertEquals(1, login.size());
        JSONObject token = json(login.get(0));
        assertEquals("tok", token.getString("Token"));
        assertEquals("u1", token.getString("UserId"));
        // With a current token, login answers at once with one callback holding the token and user
        // id, and starts no activity.
        assertNull(nextStarted());

        bridge.logout();
        idle(0);
        // Logout clears the current token, so the bridge no longer reports a login.
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(bridge.isFacebookLogined());
    }

    @Test
    public void shareAndShareBySystemStartTheirIntents() {
        start(null);
        signIn();
        bridge.share(activity, "{\"title\":\"#fox\",\"desc\":\"Spin with me\",\"link\":\"https://example.com/fox\"}");
        idle(0);
        Intent dialog = nextStarted();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // The share dialog carries the link in the params bundle of the platform METHOD_ARGS
        // extra.
        assertEquals("https://example.com/fox", dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));

        bridge.shareBySystem(activity, "{\"title\":\"Fox\",\"desc\":\"Spin with me \",\"link\":\"https://example.com/fox\"}");
        idle(0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The system share wraps ACTION_SEND in a chooser. The text is the desc "Spin with me "
        // followed by the link with a single space between, and the title becomes the subject.
        assertEquals("Spin with me https://example.com/fox", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Fox", send.getStringExtra(Intent.EXTRA_SUBJECT));

        bridge.shareBySystem(activity, "{\"desc\":\"Spin\",\"picture\":\"" + new File(activity.getFilesDir(), "shot.png") + "\"}");
        idle(0);
        Intent image = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // A picture path under the files dir is shared as a content URI from the file provider,
        // with read permission granted to the receiver.
        assertEquals("content://com.quadarix.crazyspin.fileProvider/files/shot.png", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void messengerSharesWithoutMessengerOpenItsStorePage() {
        start(null);
        bridge.shareByMessenger(activity, "{\"desc\":\"Spin\",\"link\":\"https://example.com/fox\"}");
        idle(0);
        // Messenger is not installed, so the text share, the image share and the
        // CC_GOTO_PlayStore_Messenger message each open its store page.
        assertEquals(MESSENGER_STORE, nextStarted().getDataString());
        bridge.shareImageByMessenger(activity);
        idle(0);
        assertEquals(MESSENGER_STORE, nextStarted().getDataString());
        BaseJavaWrapper.getInstance().UnitySendMessage("CC_GOTO_PlayStore_Messenger", "");
        idle(0);
        assertEquals(MESSENGER_STORE, nextStarted().getDataString());
    }

    private void assertSendsTextTo(String app) {
        idle(0);
        Intent send = nextStarted();
        assertEquals(app, send.getPackage());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With the app installed, the share goes straight to it as ACTION_SEND whose text is desc,
        // then a newline, then link.
        assertEquals("Spin\nhttps://example.com/fox", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesByInstalledFacebookAndMessengerSendTheText() {
        start(null);
        for (String app : new String[]{"com.facebook.katana", "com.facebook.orca"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // Both apps are marked installed, so neither share falls back to a store page.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        String share = "{\"desc\":\"Spin\",\"link\":\"https://example.com/fox\"}";
        bridge.shareByFacebook(activity, share);
        assertSendsTextTo("com.facebook.katana");
        bridge.shareByMessenger(activity, share);
        assertSendsTextTo("com.facebook.orca");
    }

    @Test
    public void trackLogsTheAppEventOfEachKey() throws Exception {
        start(null);
        // Debug mode makes the SDK log each created app event under FacebookSDK.AppEvents, which
        // is what the checks read.
        FacebookSdk.setIsDebugEnabled(true);
        // Each pair is a track key and the event name it must produce.
        String[][] events = {{"logAchieveLevelEvent", "fb_mobile_level_achieved"}, {"logAdClickEvent", "AdClick"},
                {"logCompleteTutorialEvent", "fb_mobile_tutorial_completion"}, {"logInitiateCheckoutEvent", "fb_mobile_initiated_checkout"},
                {"purchaseEvent", "fb_mobile_purchase"}, {"logSubscribeEvent", "Subscribe"}, {"logStartTrialEvent", "StartTrial"},
                {"logSpendCreditsEvent", "fb_mobile_spent_credits"}, {"logSearchEvent", "fb_mobile_search"}, {"logRateEvent", "fb_mobile_rate"},
                {"logViewContentEvent", "fb_mobile_content_view"}, {"logCompleteRegistrationEvent", "fb_mobile_complete_registration"},
                {"logAddToWishlistEvent", "fb_mobile_add_to_wishlist"}, {"logAddToCartEvent", "fb_mobile_add_to_cart"},
                {"logAddPaymentInfoEvent", "fb_mobile_add_payment_info"}, {"logUnlockAchievementEvent", "fb_mobile_achievement_unlocked"}};
        // One set of parameters holds the fields every listed event reads, so the same JSON serves
        // each key.
        String params = "{\"level\":\"3\",\"adType\":\"rewarded\",\"contentId\":\"c1\",\"totalPrice\":\"4.99\",\"price\":\"1.5\",\"currency\":\"USD\","
                + "\"totalValue\":\"2\",\"ratingGiven\":\"4\",\"maxRatingValue\":5,\"success\":1,\"sku\":\"s1\",\"description\":\"d\"}";
        for (String[] event : events) {
            bridge.track(event[0], params);
        }
        // A custom event: its evtName becomes the event name, and its nested params are logged as
        // strings, so coins 50 shows as "50".
        bridge.track("logEvent", "{\"evtName\":\"spin_won\",\"params\":{\"coins\":50,\"mode\":\"daily\"}}");
        BooleanSupplier allLogged = () -> Arrays.stream(events).allMatch(event -> ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .anyMatch(item -> item.msg.startsWith("Created app event '{\"_eventName\":\"" + event[1] + "\"")))
                && ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().anyMatch(item -> item.msg.startsWith("Created app event '{\"_eventName\":\"spin_won\"")
                        && item.msg.contains("\"coins\":\"50\"") && item.msg.contains("\"mode\":\"daily\""));
        await(allLogged);
        assertTrue(allLogged.getAsBoolean());
        // Tracking runs on threads other than the test's, so the test also waits until no thread
        // has a FacebookBridge track frame on its stack, meaning no track work is still running
        // when the test ends.
        BooleanSupplier trackThreadsEnded = () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(FacebookBridge.class.getName()) && frame.getMethodName().contains("track"));
        await(trackThreadsEnded);
        assertTrue(trackThreadsEnded.getAsBoolean());
    }

    @Test
    public void requestIdFailsWithoutServerAndDeleteSendsItsRequest() throws Exception {
        start(null);
        FacebookSdk.setIsDebugEnabled(true);
        signIn();
        // With no server to answer, the request id callback reports failed. The delete is checked
        // through the debug log line of a DELETE request for /req-7.
        bridge.getRequestId(activity);
        bridge.deleteRequestId("req-7");
        BooleanSupplier deleteSent = () -> ShadowLog.getLogsForTag("FacebookSDK.Request").stream()
                .anyMatch(item -> item.msg.contains("/req-7?") && item.msg.contains("Method:\tDELETE"));
        // Waits for both results, since they arrive independently.
        await(() -> !messages("FacebookListener").isEmpty() && deleteSent.getAsBoolean());
        assertEquals("[FacebookListener.getRequestIdCallback[failed]]", messages("FacebookListener").toString());
        assertTrue(deleteSent.getAsBoolean());
    }

    @Test
    @Config(shadows = ShadowAppLinkData.class)
    public void deferredAppLinkReachesGameAfterFbAdsDeepLink() throws Exception {
        start(null);
        // Start triggers the deferred link fetch; the handler appears once the shadow has captured
        // it.
        await(() -> ShadowAppLinkData.handler != null);
        AppLinkData link = ReflectionHelpers.callStaticMethod(AppLinkData.class, "createFromJson", ClassParameter.from(String.class,
                "{\"version\":\"2\",\"bridge_args\":{\"method\":\"applink\"},\"method_args\":{\"ref\":\"ad_42\","
                        + "\"target_url\":\"crazyfox://promo?gift=1\",\"extras\":{\"deeplink_context\":{\"promo_code\":\"SPRING\"}}}}"));
        ShadowAppLinkData.handler.onDeferredAppLinkDataFetched(link);
        idle(0);
        // Delivering the link sends nothing to the game by itself.
        assertTrue(messages("FacebookListener").isEmpty());

        // Only fbAdsDeepLink hands the stored link over: code 0, with ref, targetUri and
        // promotionCode copied from the link.
        bridge.fbAdsDeepLink();
        idle(0);
        List<String> deepLink = messages("FacebookListener.fbAdsDeepLinkCallback");
        assertEquals(1, deepLink.size());
        JSONObject answer = json(deepLink.get(0));
        assertEquals(0, answer.getInt("code"));
        assertEquals("ad_42", answer.getString("ref"));
        assertEquals("crazyfox://promo?gift=1", answer.getString("targetUri"));
        assertEquals("SPRING", answer.getString("promotionCode"));
    }
}
