/*
 * Drives the ads wrapper through the game's message keys and checks four things: the CC_ADS
 * replies recorded from the game's bridge, GetBoolean's readiness answers, AppLovin's settings,
 * and what was handed to Adjust. ShadowAdjust records the ad-revenue and third-party-sharing
 * objects passed to Adjust; its list is static, so tests that inspect it clear it first. send
 * delivers one message and runs the main looper, so the replies posted there are recorded before
 * the next assertion.
 */
package com.quadarix.proxysdkandroidlibrary.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.applovin.sdk.AppLovinSdk;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.unity3d.player.HostedTest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@Config(shadows = AdsWrapperTest.ShadowAdjust.class)
public class AdsWrapperTest extends HostedTest {
    /**
     * Left without its closing brace, so each test either appends fields, as in UNITS +
     * ",\"Muted\":1}", or closes it with "}".
     */
    private static final String UNITS = "{\"RewardUnitId\":\"r\",\"InterstitialUnitId\":\"i\"";

    @Implements(Adjust.class)
    public static class ShadowAdjust {
        static final List<Object> tracked = new ArrayList<>();

        @Implementation
        protected static void trackAdRevenue(AdjustAdRevenue adRevenue) {
            tracked.add(adRevenue);
        }

        @Implementation
        protected static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
            tracked.add(sharing);
        }
    }

    private void send(String key, String param) {
        BaseJavaWrapper.getInstance().UnitySendMessage(key, param);
        idle(0);
    }

    private List<String> adsMessages() {
        // Example: a Loaded_Succ reply whose JSON holds "AdUnitId":"r" becomes "CC_ADS_Loaded_Succ
        // r"; a reply without AdUnitId keeps only its key, such as "CC_ADS_GDPR_DATA", once
        // trimmed.
        return messages("BaseJavaJni.JavaSendUnityMessage[CC_ADS").stream()
                .map(m -> m.replaceAll("\\S+\\[(\\w+), (?:.*\"AdUnitId\":\"(\\w*)\".*|.*)", "$1 $2").trim())
                .collect(Collectors.toList());
    }

    @Test
    public void createLoadAndShowRewardedAndInterstitial() {
        ShadowAdjust.tracked.clear();
        start(null);
        send("NC_ADS_Create_ADS", UNITS + "}");
        // Create alone replies only with the GDPR data, and nothing is ready before a load.
        assertEquals(Arrays.asList("BaseJavaJni.JavaSendUnityMessage[CC_ADS_GDPR_DATA, {\"Geography\":\"OTHER\",\"CountryCode\":\"US\",\"IsTest\":false}]"),
                messages("BaseJavaJni.JavaSendUnityMessage[CC_ADS"));
        assertFalse(BaseJavaWrapper.getInstance().GetBoolean("NC_ADS_ISReady", "r"));

        // "r" and "i" are the reward and interstitial unit ids from UNITS, loaded through two
        // different keys.
        send("NC_ADS_Load_ADS", "r");
        send("NC_ADS_Load_ADS2", "i");
        assertTrue(BaseJavaWrapper.getInstance().GetBoolean("NC_ADS_ISReady", "r"));
        assertTrue(BaseJavaWrapper.getInstance().GetBoolean("NC_ADS_ISReady", "i"));
        send("NC_ADS_Show_ADS", "r");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Clicks the most recently added child of the content view; the expected list below
        // records a click on r.
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle(1000);
        send("NC_ADS_Show_ADS", "i");
        idle(1000);
        // For r, the reward, revenue, click and close follow the display in this order; the
        // interstitial has no reward and no click.
        assertEquals(Arrays.asList("CC_ADS_GDPR_DATA", "CC_ADS_Loaded_Succ r", "CC_ADS_Loaded_Succ i",
                "CC_ADS_Display_Succ r", "CC_ADS_UserEarnedReward r", "CC_ADS_Revenue_Reward r", "CC_ADS_Click_Reward r",
                "CC_ADS_Close_Reward r", "CC_ADS_Display_Succ i", "CC_ADS_Revenue_Reward i", "CC_ADS_Close_Reward i"), adsMessages());
        assertFalse(BaseJavaWrapper.getInstance().GetBoolean("NC_ADS_ISReady", "r"));
        // One AdjustAdRevenue for each displayed ad, in display order.
        assertEquals(2, ShadowAdjust.tracked.size());
        AdjustAdRevenue reward = (AdjustAdRevenue) ShadowAdjust.tracked.get(0);
        assertEquals(Arrays.asList("applovin_max_sdk", "r", "AppLovin", "USD"),
                Arrays.asList(reward.getSource(), reward.getAdRevenueUnit(), reward.getAdRevenueNetwork(), reward.getCurrency()));
        assertEquals("i", ((AdjustAdRevenue) ShadowAdjust.tracked.get(1)).getAdRevenueUnit());
    }

    @Test
    public void showOnFinishingActivityFailsAndReloads() {
        start(null);
        send("NC_ADS_Create_ADS", UNITS + "}");
        send("NC_ADS_Load_ADS", "r");
        // A show on a finishing activity fails, and r is loaded again at once, which gives the
        // second Loaded_Succ.
        activity.finish();
        send("NC_ADS_Show_ADS", "r");
        assertEquals(Arrays.asList("CC_ADS_GDPR_DATA", "CC_ADS_Loaded_Succ r", "CC_ADS_Display_Fail r", "CC_ADS_Loaded_Succ r"),
                adsMessages());
    }

    @Test
    public void failedLoadRetriesWithBackOff() {
        start(null);
        send("NC_ADS_Create_ADS", UNITS + "}");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Timeline: with no active network, the load at 0 ms fails and a retry within 2000 ms
        // fails too; the network returns at 2000 ms, nothing more arrives by 5999 ms, and success
        // arrives when the clock reaches 6000 ms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send("NC_ADS_Load_ADS", "r");
        idle(2000);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        idle(3999);
        assertEquals(Arrays.asList("CC_ADS_GDPR_DATA", "CC_ADS_Loaded_Fail r", "CC_ADS_Loaded_Fail r"), adsMessages());
        idle(1);
        assertEquals("CC_ADS_Loaded_Succ r", adsMessages().get(3));
    }

    @Test
    public void mutedFollowsCreateSettingAndGame() {
        start(null);
        // Muted 1 in the create settings mutes the SDK; NC_ADS_MUTED then sets it from "0" or "1".
        send("NC_ADS_Create_ADS", UNITS + ",\"Muted\":1}");
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().isMuted());
        send("NC_ADS_MUTED", "0");
        assertFalse(AppLovinSdk.getInstance(activity).getSettings().isMuted());
        send("NC_ADS_MUTED", "1");
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().isMuted());
    }

    @Test
    public void mediationDebuggerIsShown() {
        start(null);
        send("NC_ADS_Create_ADS", UNITS + "}");
        send("NC_ADS_Lauch_TEST", "");
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(l -> l.msg.startsWith("showMediationDebugger")));
    }

    @Test
    public void consentFlowWaitsForSdkThenResendsGdprData() {
        start(null);
        send("NC_ADS_CONSENT_FLOW", "");
        send("NC_ADS_Create_ADS", UNITS + "}");
        send("NC_ADS_CONSENT_FLOW", "");
        // Three sends yield only two GDPR messages, and create accounts for one of them, as the
        // first test shows.
        assertEquals(Arrays.asList("CC_ADS_GDPR_DATA", "CC_ADS_GDPR_DATA"), adsMessages());
    }

    @Test
    public void consentFlowIsOffWhenGameSaysNoConsent() {
        start(null);
        // NeedShowAdsConsent 0 turns Geography into UNKNOWN.
        send("NC_ADS_Create_ADS", UNITS + ",\"NeedShowAdsConsent\":0}");
        assertEquals(Arrays.asList("BaseJavaJni.JavaSendUnityMessage[CC_ADS_GDPR_DATA, {\"Geography\":\"UNKNOWN\",\"CountryCode\":\"US\",\"IsTest\":false}]"),
                messages("BaseJavaJni.JavaSendUnityMessage[CC_ADS"));
    }

    private static String dma(Object sharing) {
        // TreeMap sorts the keys, so the string always compares in the order ad_personalization,
        // ad_user_data, eea.
        return new TreeMap<>(((AdjustThirdPartySharing) sharing).getGranularOptions().get("google_dma")).toString();
    }

    private String hashedDeviceId(String androidId) throws Exception {
        // The id is written first so the app reads this value; the hash is the id's MD5 as 32
        // uppercase hex digits, with the leading zeros that BigInteger drops padded back.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(androidId.getBytes())));
    }

    @Test
    public void umpConsentOnTestDeviceIsObtainedElsewhereNotRequired() throws Exception {
        ShadowAdjust.tracked.clear();
        start(null);
        // The device's own hashed id is named as the test device; the second request runs after
        // ANDROID_ID changes, so the device no longer matches.
        send("NC_ADS_Create_ADS", UNITS + ",\"TestDeviceHashedId\":\"" + hashedDeviceId("0123456789abcdef") + "\"}");
        send("NC_SHOW_UMP_CONSENT", "");
        hashedDeviceId("fedcba9876543210");
        send("NC_SHOW_UMP_CONSENT", "");
        // The reply is 3 while the device matches and 1 after it changes, and eea in the data sent
        // to Adjust goes from 1 to 0.
        assertEquals(Arrays.asList("BaseJavaJni.JavaSendUnityMessage[NC_SHOW_UMP_CONSENT, 3]",
                "BaseJavaJni.JavaSendUnityMessage[NC_SHOW_UMP_CONSENT, 1]"), messages("BaseJavaJni.JavaSendUnityMessage[NC_SHOW"));
        assertEquals(2, ShadowAdjust.tracked.size());
        assertEquals("{ad_personalization=1, ad_user_data=1, eea=1}", dma(ShadowAdjust.tracked.get(0)));
        assertEquals("{ad_personalization=1, ad_user_data=1, eea=0}", dma(ShadowAdjust.tracked.get(1)));
    }

    @Test
    public void umpConsentRequiredWithoutFormForUnderAge() throws Exception {
        ShadowAdjust.tracked.clear();
        start(null);
        // With TagForUnderAgeOfConsent 1 on a matching device, the reply is 2 and
        // ad_personalization is 0.
        send("NC_ADS_Create_ADS", UNITS + ",\"TagForUnderAgeOfConsent\":1,\"TestDeviceHashedId\":\"" + hashedDeviceId("0123456789abcdef") + "\"}");
        send("NC_SHOW_UMP_CONSENT", "");
        assertEquals(Arrays.asList("BaseJavaJni.JavaSendUnityMessage[NC_SHOW_UMP_CONSENT, 2]"),
                messages("BaseJavaJni.JavaSendUnityMessage[NC_SHOW"));
        assertEquals("{ad_personalization=0, ad_user_data=1, eea=1}", dma(ShadowAdjust.tracked.get(0)));
    }
}
