/*
 * Tests run the billing bridge against Store, a BillingClient subclass that answers each call at
 * once, on the caller's thread, with fixed results. ShadowBillingClientBuilder intercepts
 * BillingClient.Builder.build, takes the PurchasesUpdatedListener the app registered and wraps it
 * in a new Store kept in the static field store. Tests then push purchase updates through
 * store.listener and fill store.owned for restores. Results come back as Unity messages recorded
 * by the host, and json pulls the object out of one. The tests cover product and country lookup,
 * paid and cancelled purchases, restore until consume, and reconnect back-off.
 */
package com.quadarix.proxysdkandroidlibrary.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.LaunchExternalLinkResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.unity3d.player.HostedTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The game's billing calls with a Play Store that answers: the store's side is given by the test. */
@Config(shadows = InAppBillingBridgeTest.ShadowBillingClientBuilder.class)
public class InAppBillingBridgeTest extends HostedTest {
    private static final String FOOD = "com.quadarix.cc.food01";
    /**
     * Tests derive an acknowledged copy with replace("false", "true"), which only works because
     * "false" appears just once, in the acknowledged field.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.quadarix.crazyspin\",\"productId\":\"" + FOOD
            + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"ptok\",\"acknowledged\":false}";

    /** The app builds its client from this builder: it gets the test's store, which answers to the app's listener. */
    @Implements(BillingClient.Builder.class)
    public static class ShadowBillingClientBuilder {
        /**
         * The real Builder behind this shadow, whose private fields hold what the app configured.
         */
        @RealObject
        private BillingClient.Builder builder;

        @Implementation
        protected BillingClient build() throws IllegalAccessException {
            // The listener field is found by its type, not its name. If no field has that type,
            // store keeps its previous value and that is returned.
            for (Field field : BillingClient.Builder.class.getDeclaredFields()) {
                if (field.getType() == PurchasesUpdatedListener.class) {
                    field.setAccessible(true);
                    store = new Store((PurchasesUpdatedListener) field.get(builder));
                }
            }
            return store;
        }
    }

    /**
     * Static and shared by all tests; each build replaces it, so every start gets a fresh Store.
     */
    static Store store;

    static class Store extends BillingClient {
        final PurchasesUpdatedListener listener;
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Kept so a test can call the app's onBillingServiceDisconnected. connects counts
         * startConnection calls, and failingConnects is how many of the next connects fail.
         */
        BillingClientStateListener state;
        boolean connected;
        int connects;
        int failingConnects;

        Store(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        @Override
        public void startConnection(BillingClientStateListener state) {
            this.state = state;
            connects++;
            // Post-decrement: with failingConnects 1, the next call sees 1 > 0 and fails, leaving
            // 0. The call after sees 0 and succeeds, and every later one succeeds as the counter
            // goes negative.
            connected = failingConnects-- <= 0;
            state.onBillingSetupFinished(result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED));
        }

        @Override
        public int getConnectionState() {
            return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        @Override
        public boolean isReady() {
            return connected;
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener answer) {
            // Built reflectively from its JSON form. priceAmountMicros 4990000 is 4.99 USD,
            // formatted "$4.99", which the bridge reports as priceNum "4.99" and priceDollar "$".
            ProductDetails food = ReflectionHelpers.callConstructor(ProductDetails.class, ClassParameter.from(String.class,
                    "{\"productId\":\"" + FOOD + "\",\"type\":\"inapp\",\"title\":\"Food\",\"name\":\"Food\",\"description\":\"Snack\","
                            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\"}}"));
            // The second list, of products that could not be fetched, is empty.
            answer.onProductDetailsResponse(result(BillingResponseCode.OK), QueryProductDetailsResult.create(List.of(food), List.of()));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            return result(BillingResponseCode.OK);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener answer) {
            answer.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener answer) {
            // A copy is returned, so a later consumeAsync removal does not change a list the app
            // already holds.
            answer.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
            // Removal by token means a later restore no longer returns the consumed purchase.
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
            answer.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
        }

        @Override
        public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener answer) {
            // The country "DE" is what GetString("CC_GET_GooglePlayCountryCode") is expected to
            // return after setup.
            answer.onBillingConfigResponse(result(BillingResponseCode.OK),
                    ReflectionHelpers.callConstructor(BillingConfig.class, ClassParameter.from(String.class, "{\"countryCode\":\"DE\"}")));
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(BillingResponseCode.OK);
        }

        @Override
        public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener answer) {
            return result(BillingResponseCode.OK);
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        /**
         * From here down, the dialog calls report FEATURE_NOT_SUPPORTED and the async calls never
         * invoke their listener.
         */
        @Override
        public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener l) {
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener l) {
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        }

        @Override
        public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams p, BillingProgramReportingDetailsListener l) {
        }

        @Override
        public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
        }

        @Override
        public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        }

        @Override
        public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener l) {
        }

        @Override
        public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
        }

        @Override
        public void launchExternalLink(Activity activity, LaunchExternalLinkParams p, LaunchExternalLinkResponseListener l) {
        }
    }

    /**
     * Takes from the first '{' up to, but not including, the message's last character, the ']'
     * that closes "Listener.callback[...]".
     */
    private static JSONObject json(String message) throws Exception {
        return new JSONObject(message.substring(message.indexOf('{'), message.length() - 1));
    }

    @Test
    public void connectedStoreGivesCountryAndProducts() throws Exception {
        start(null);
        // failingConnects starts at 0, so the first connection at start succeeds.
        assertTrue(InAppBillingBridge.getInstance().getPlugin().isSetupComplete());
        assertEquals("DE", BaseJavaWrapper.getInstance().GetString("CC_GET_GooglePlayCountryCode", ""));

        InAppBillingBridge.getInstance().getPlugin().loadInappAllProduct(FOOD, "");
        idle(0);
        List<String> products = messages("InAppBillingListener.loadProductsCompleteCallback");
        assertTrue(products.size() > 0);
        // The message ends in "[[...]]"; cutting from the second '[' to before the final ']'
        // leaves the JSON array of products.
        JSONObject food = new JSONArray(products.get(0).substring(products.get(0).indexOf("[[") + 1, products.get(0).length() - 1)).getJSONObject(0);
        assertEquals(FOOD, food.getString("sku"));
        assertEquals("4.99", food.getString("priceNum"));
        assertEquals("$", food.getString("priceDollar"));
    }

    @Test
    public void paidPurchaseCompletesAndCancelFails() throws Exception {
        start(null);
        InAppBillingInterface plugin = InAppBillingBridge.getInstance().getPlugin();
        plugin.makePurchase(FOOD, "inapp");
        idle(0);
        // launchBillingFlow only returns OK, so at this point just the start callback has been
        // sent.
        assertEquals("[InAppBillingListener.purchaseStartCallback()]", messages("InAppBillingListener").toString());

        messages.clear();
        // Plays the Play Store reporting a paid purchase to the listener the app registered.
        store.listener.onPurchasesUpdated(Store.result(BillingClient.BillingResponseCode.OK), List.of(new Purchase(PURCHASE, "sig")));
        idle(0);
        List<String> complete = messages("InAppBillingListener.purchaseCompleteCallback");
        assertEquals(1, complete.size());
        JSONObject purchase = json(complete.get(0));
        assertEquals(FOOD, purchase.getString("sku"));
        assertEquals("ptok", purchase.getString("token"));
        assertEquals("GPA.1", purchase.getString("orderId"));
        assertEquals("4.99", purchase.getString("priceNum"));

        // The paid flow has ended: a resume restores the owned, unconsumed purchase again.
        store.owned.add(new Purchase(PURCHASE.replace("false", "true"), "sig"));
        controller.pause().resume();
        idle(0);
        // Messages were not cleared after the purchase, so a count of one shows a single delivery,
        // from the resume's query.
        assertEquals(1, messages("InAppBillingListener.patchDeliveryCallback").size());

        messages.clear();
        plugin.makePurchase(FOOD, "inapp");
        // A cancel arrives with a null purchase list.
        store.listener.onPurchasesUpdated(Store.result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        idle(0);
        complete = messages("InAppBillingListener.purchaseCompleteCallback");
        assertEquals(1, complete.size());
        // The text carries response code 1 (USER_CANCELED) and the sku. The message itself is the
        // assertion text, so a mismatch shows what arrived.
        assertTrue(complete.get(0), complete.get(0).matches(".*\\[failed:1_-?\\d+_0_true " + FOOD + " purchase null]"));
    }

    @Test
    public void restoreDeliversOwnedPurchasesUntilConsumed() throws Exception {
        start(null);
        // The acknowledged copy is owned before restore, so restore should deliver it as a patch.
        store.owned.add(new Purchase(PURCHASE.replace("false", "true"), "sig"));
        InAppBillingInterface plugin = InAppBillingBridge.getInstance().getPlugin();
        plugin.restoreOrder();
        idle(0);
        List<String> patches = messages("InAppBillingListener.patchDeliveryCallback");
        assertEquals(1, patches.size());
        assertEquals("ptok", json(patches.get(0)).getString("token"));

        // Store consumes synchronously, so the second restore finds nothing. Messages were not
        // cleared, so the count stays one.
        plugin.consume(FOOD, "ptok");
        plugin.restoreOrder();
        idle(0);
        assertEquals(1, messages("InAppBillingListener.patchDeliveryCallback").size());
    }

    @Test
    public void lostConnectionReconnectsWithBackOff() {
        start(null);
        // The next connect fails and the one after succeeds.
        store.failingConnects = 1;
        store.connected = false;
        // Calls the disconnect handler the app registered, with the store already marked
        // disconnected.
        store.state.onBillingServiceDisconnected();
        // Still only the connect from start: no retry happens at once.
        assertEquals(1, store.connects);
        // The first retry comes exactly 15 s after the disconnect: none at 14,999 ms, one at
        // 15,000.
        idle(14_999);
        assertEquals(1, store.connects);
        idle(1);
        assertEquals(2, store.connects);
        // The second retry waits 30 s, double the first delay, and succeeds.
        idle(29_999);
        assertEquals(2, store.connects);
        idle(1);
        assertEquals(3, store.connects);
        // After the successful connect no more attempts happen in 300 s, and setup counts as
        // complete.
        idle(300_000);
        assertEquals(3, store.connects);
        assertTrue(InAppBillingBridge.getInstance().getPlugin().isSetupComplete());
    }
}
