/*
 * Wraps the Google Play Billing client for a game-facing bridge. initializeSDK builds one shared
 * BillingClient with a purchase listener and starts connecting. The connection callbacks then load
 * product details and the billing country, or schedule reconnects with growing delays. Product
 * details are cached in a static list and sent as JSON through InAppBillingBridge once
 * loadInappAllProduct marks the client ready. makePurchase queries one product and launches the
 * billing flow on the Activity stored by initialize, and the listener acknowledges and reports
 * paid purchases or sends an error string. restoreOrder and onResume re-query owned purchases and
 * deliver them through the patch-delivery callback, and purchase calls need initializeSDK and
 * initialize to have run first.
 */
package com.quadarix.proxysdkandroidlibrary.iab.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.collect.ImmutableList;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingInterface;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;
import com.unity3d.player.CrazyFoxApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *InAppBillingPlugin IAB插件
 */
public class InAppBillingPlugin implements InAppBillingInterface, BillingClientStateListener {

    public static final String TAG = "InAppBillingPlugin";

    private static final String SHARED_PREFERENCES_FILE_NAME = "superant_xkjdjaashcax";
    private static final String SHARED_PREFERENCES_FILE_IAPPSKU = "superant_sku_inapp";
    private static final String SHARED_PREFERENCES_FILE_SUBSSKU;
    private static final int ERROR_RESOLUTION_REQUEST_CODE;
    /**
     * The reconnect delay starts here and doubles after each scheduled attempt, up to the 60000 ms
     * cap below: 15000, 30000, 60000, 60000 and so on. A successful setup puts it back to this
     * value.
     */
    private static final int RECONNECT_DEFUALT_TIME_MILLISECONDS = 15000;
    private static final int RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000 * 60;

    static {
        ERROR_RESOLUTION_REQUEST_CODE = 2;
        SHARED_PREFERENCES_FILE_SUBSSKU = "superant_sku_subs";
    }

    /**
     * Set by initialize and used by launchBillingFlow, showInAppMessages and the Play services
     * checks. It stays null until initialize runs.
     */
    private static Activity _activity;
    /**
     * Built once in initializeSDK. It is static, so every instance method and the static error
     * reporter share the same client. It stays null if building it threw.
     */
    private static BillingClient _billingClient;
    /**
     * Cache of product details with at most one entry per product id, because addSkuDetail keeps
     * the first entry for an id and nothing here replaces or removes entries.
     */
    private static List<ProductDetails> _queryedSkuDetails = new ArrayList<>();
    /**
     * Gate for sendSkuDetailToClient. It is false until loadInappAllProduct runs, so details that
     * arrive earlier are only cached and are resent from the cache later.
     */
    private static boolean _isClientReady = false;
    private boolean _billingSetupComplete = false; // IAB service connect success
    /**
     * Set true only after launchBillingFlow returns OK, and cleared by the purchase listener.
     * While it is true, the reconnect runnable does not connect and onResume does not call
     * restoreOrder.
     */
    private boolean _billingInProcess = false; // IAB is  in purchase process

    /**
     * Last sku passed to makePurchase. The listener appends it to its error strings, so every
     * error is tagged with the most recently requested sku.
     */
    private static String _currentSku = "";
    /**
     * Filled asynchronously by GetGooglePlayCountryCode after a successful setup. It keeps its
     * initial value until then, or if that query fails.
     */
    private static String _countryCode = "";

    private static List<Purchase> _queryPurchasesResponseList = new ArrayList<>();

    /**
     * Main-looper handler, so reconnect attempts run on the main thread whatever thread invoked
     * the billing callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once and reused. Because it is the same object, removeCallbacks in
     * onBillingSetupFinished can cancel an attempt that is still pending.
     */
    private Runnable reconnectRunalbe;
    private int reconnectGoogleDelay = RECONNECT_DEFUALT_TIME_MILLISECONDS;
    /**
     * True while a reconnect is posted or started. retryConnectToGooglePlayBilling returns early
     * while it is set, so at most one attempt is pending at a time.
     */
    private boolean _isStartConnect = false;
    /**
     * Holds the last onBillingSetupFinished result. querySkuDetails and restoreOrder proceed only
     * when it equals OK, and alertTips and the error strings include it. Its initial value blocks
     * both until the first setup result arrives.
     */
    private static int _connectRespCode = PURCHASE_ERROR_CODE.CONNECTING_GOOGPLAY_BILLING; // -20:InitFail
    private static String _mGoogleVersionCode = ""; //google版本

    /**
     * Plugin-specific negative codes that are passed to alertTips and returnErrorCodeToClient
     * alongside the billing library's own response codes.
     */
    public static class PURCHASE_ERROR_CODE {
        public static final int ERROR_PURCHASE_DATA = -10;
        public static final int CONNECTING_GOOGPLAY_BILLING = -20;
        public static final int QUERYING_GOOGLEPLAY_BILLING = -15;
        public static final int FIND_SKU_FAIL = -21;
    }

    /**
     * Makes restoreOrder query subscriptions only on its first run after an OK setup. In-app
     * purchases are queried on every run.
     */
    private boolean _isQuerySubs = true;

    // for skures
    //所有商品的ids
    List<String> INAPP_SKUS = null;
    /**
     * Both lists are assigned in initializeSDK. isSkuSubscribe and excuteWaitingQuery read them,
     * so calls made before initializeSDK meet a null list.
     */
    List<String> SUBS_SKUS = null;

    /**
     * Linear equality scan over SUBS_SKUS. makePurchase uses the answer to choose the SUBS product
     * type, so a subscription id missing from the list is queried as INAPP. Needs initializeSDK to
     * have set SUBS_SKUS.
     */
    private boolean isSkuSubscribe(String sku) {
        for (int i = 0; i < SUBS_SKUS.size(); i++) {
            if (sku.equals(SUBS_SKUS.get(i))) {
                return true;
            }
        }
        return false;
    }

    // for sdk
    private static Application _application;

    /**
     * Sets the catalog lists, reads the Play services version, builds the shared client and starts
     * connecting. Connection progress then continues in onBillingSetupFinished or
     * onBillingServiceDisconnected on this instance.
     */
    @Override
    public void initializeSDK(Application application) {
        Log.d(TAG, "InAppBillingPlugin initializeSDK::Billing.8.0.0");

        _application = application;

        //初始化客户端使用的商品ids
        List<String> inapp_skus = Arrays.asList(
                "com.quadarix.cc.food01",
                "com.quadarix.cc.food02",
                "com.quadarix.cc.food03",
                "com.quadarix.cc.food05",
                "com.quadarix.cc.food06",
                "com.quadarix.cc.gift24.99",
                "com.quadarix.cc.wheel06",
                "com.quadarix.cc.elitepass",
                "com.quadarix.cc.pass01",
                "com.quadarix.cc.pass02",
                "com.quadarix.cc.pass03",
                "com.quadarix.cc.gift02",
                "com.quadarix.cc.wheel04",
                "com.quadarix.cc.festival01",
                "com.quadarix.cc.xp05",
                "com.quadarix.cc.luckydraw02",
                "com.quadarix.cc.power02",
                "com.quadarix.cc.power01",
                "com.quadarix.cc.coins05",
                "com.quadarix.cc.gift03",
                "com.quadarix.cc.festival04",
                "com.quadarix.cc.power06",
                "com.quadarix.cc.xp03",
                "com.quadarix.cc.power04",
                "com.quadarix.cc.bless01",
                "com.quadarix.cc.pass",
                "com.quadarix.cc.festival03",
                "com.quadarix.cc.xp02",
                "com.quadarix.cc.gift29.99",
                "com.quadarix.cc.xp06",
                "com.quadarix.cc.wheel02",
                "com.quadarix.cc.power03",
                "com.quadarix.cc.gift09",
                "com.quadarix.cc.gift01",
                "com.quadarix.cc.xp01",
                "com.quadarix.cc.wheel01",
                "com.quadarix.cc.coins02",
                "com.quadarix.cc.firstpay2",
                "com.quadarix.cc.gift07",
                "com.quadarix.cc.gift05",
                "com.quadarix.cc.gift3.99",
                "com.quadarix.cc.coins06",
                "com.quadarix.cc.monthly01",
                "com.quadarix.cc.coins03",
                "com.quadarix.cc.xp04",
                "com.quadarix.cc.gift04",
                "com.quadarix.cc.power05",
                "com.quadarix.cc.luckydraw01",
                "com.quadarix.cc.wheel03",
                "com.quadarix.cc.monthly02",
                "com.quadarix.cc.cards04",
                "com.quadarix.cc.power07",
                "com.quadarix.cc.wheel05",
                "com.quadarix.cc.gift08",
                "com.quadarix.cc.coins04",
                "com.quadarix.cc.coins01",
                "com.quadarix.cc.coins07",
                "com.quadarix.cc.gift7.99",
                "com.quadarix.cc.festival02",
                "com.quadarix.cc.bless02",
                "com.quadarix.cc.firstpay",
                "com.quadarix.cc.gift5.99",
                "com.quadarix.cc.gift8.99",
                "com.quadarix.cc.gift11.99",
                "com.quadarix.cc.gift10.99",
                "com.quadarix.cc.gift39.99",
                "com.quadarix.cc.gift59.99",
                "com.quadarix.cc.gift79.99",
                "com.quadarix.cc.gift.149.99"
        );

        // These fixed ids are what excuteWaitingQuery requests after every successful setup.
        // loadInappAllProduct can query extra ids sent by the client, but it does not add them to
        // these lists.
        INAPP_SKUS = inapp_skus;
        List<String> subs_skus = Arrays.asList(
                "com.quadarix.cc.subscription01"
        );
        SUBS_SKUS = subs_skus;

        try {
            // Read before the client is built, so the version string is ready for every product
            // JSON and every setup log line.
            _mGoogleVersionCode = getGooglePlayServicesVersion();

            // Receives every billing-flow result. An OK result handles each purchase by its state.
            // The failure codes listed below leave errorToClient true and so reach the error
            // report at the end. Codes not listed send nothing.
            final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "InAppBillingPlugin initializeSDK onPurchasesUpdated::" + responseCode);
                String message = "";
                boolean errorToClient = true;
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:

                        // A null purchase list with OK still clears errorToClient, so the client
                        // gets neither a success nor an error for that result.
                        if (purchases != null) {
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                int purchaseState = purchase.getPurchaseState();
                                switch (purchaseState) {
                                    // Unspecified and pending purchases are each reported with
                                    // SERVICE_UNAVAILABLE, once per such purchase, so one batch
                                    // can send several error strings. Nothing is delivered for
                                    // them here.
                                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                                        printLog("[InAppBillingPlugin] Purchase UNSPECIFIED_STATE");
                                        returnErrorCodeToClient(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, _currentSku);
                                        break;
                                    // Acknowledges the purchase if needed, then reports it through
                                    // the normal purchase-complete callback rather than patch
                                    // delivery.
                                    case Purchase.PurchaseState.PURCHASED:
                                        printLog("[InAppBillingPlugin] Purchase PURCHASED success");
                                        handlePurchase(purchase, false, "onPurchasesUpdated::0");
                                        break;
                                    case Purchase.PurchaseState.PENDING:
                                        printLog("[InAppBillingPlugin] Purchase PENDING, need to check");
                                        returnErrorCodeToClient(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, _currentSku);
                                        break;
                                    default:
                                        printLog("[InAppBillingPlugin] Purchase else");
                                        break;
                                }
                            }
                        }
                        // Cleared even when some purchases were pending, because their errors were
                        // already sent inside the loop.
                        errorToClient = false;
                        break;
                    // A cancel with no purchases also sends a report log and appends " purchase
                    // null" to the sku in the error string. Either way, the cancel code is
                    // reported to the client.
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        long connectTime = 0;
                        if (null == purchases || purchases.isEmpty()) {
                            connectTime = (System.currentTimeMillis() - startBillingTime) / 1000;
                            isGooglePlayServicesAvailable();
                            reportLog("PurchasesUpdated fail USER_CANCELED, Purchase is null");
                            message = " purchase null";
                        } else {
                            message = "";
                            printLog("[InAppBillingPlugin] onPurchasesUpdated fail, USER_CANCELED ");
                        }
                        break;
                    // Both service-level failures schedule a reconnect as well as reporting the
                    // error. The other listed codes only log before reporting.
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, SERVICE_UNAVAILABLE ");
                        retryConnectToGooglePlayBilling();
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, BILLING_UNAVAILABLE ");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, ITEM_UNAVAILABLE ");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, DEVELOPER_ERROR ");
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, ERROR ");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, ITEM_ALREADY_OWNED ");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, ITEM_NOT_OWNED ");
                        break;
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, FEATURE_NOT_SUPPORTED ");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        printLog("[InAppBillingPlugin] onPurchasesUpdated fail, SERVICE_DISCONNECTED ");
                        retryConnectToGooglePlayBilling();
                        break;
                    // An unlisted response code produces no error report.
                    default:
                        errorToClient = false;
                        break;
                }
                // Any result, paid or not, ends the in-progress state. This lets the reconnect
                // runnable and onResume restore run again.
                _billingInProcess = false;
                if (errorToClient) {
                    returnErrorCodeToClient(billingResult.getResponseCode(), _currentSku + message);
                }
            };
            // Enables pending purchases for one-time products. Such purchases then arrive with
            // PENDING state in the listener above.
            PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
            _billingClient = BillingClient.newBuilder(application).setListener(purchasesUpdatedListener).enablePendingPurchases(pendingPurchasesParams).build();
            // This call is asynchronous. Its result arrives in onBillingSetupFinished on this
            // object, which is why the class implements BillingClientStateListener.
            _billingClient.startConnection(this);
            Log.d(TAG, "[InAppBillingPlugin] initialize _billingClient.startConnection:");

        } catch (Exception e) {
            // After a failure, _billingClient may stay null. isSupported and isSetupComplete then
            // return false, and makePurchase shows the connecting alert.
            Log.e(TAG, "[InAppBillingPlugin] initialize e:" + e.getMessage());
            return;
        }


    }

    private long startBillingTime;
    private boolean _isAlert = false;

    /**
     * Stores the Activity needed to launch purchase flows and dialogs. The billing client itself
     * is built from the Application in initializeSDK.
     */
    @Override
    public void initialize(Activity activity) {
        UtilsFunction.getInstance().requestBillingPermission(activity);
        _activity = activity;


    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "InAppBillingPlugin onBillingServiceDisconnected:: ts:" + System.currentTimeMillis());
        // _connectRespCode is not changed here, so code gated on it keeps seeing the last setup
        // result while the reconnect is pending.
        _billingSetupComplete = false;
        retryConnectToGooglePlayBilling();
    }

    /**
     * Clears _isStartConnect first, so a retry requested from the SERVICE_DISCONNECTED branch can
     * be scheduled.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        _isStartConnect = false;
        _connectRespCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (_connectRespCode) {
            // OK cancels any pending reconnect, resets the delay, marks setup complete, queries
            // the fixed catalog and then fetches the country code. The catalog query passes its
            // own check because _connectRespCode was set to OK just above.
            case BillingClient.BillingResponseCode.OK:
                mHandler.removeCallbacks(reconnectRunalbe);
                reconnectGoogleDelay = RECONNECT_DEFUALT_TIME_MILLISECONDS;
                _billingSetupComplete = true;
                excuteWaitingQuery();
                GetGooglePlayCountryCode();
                break;
            // Only this failure code retries here. Other failures leave the client unconnected
            // until something else calls retryConnectToGooglePlayBilling, such as the purchase
            // listener on SERVICE_UNAVAILABLE.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                String errorMessage = "[InAppBillingPlugin] onBillingSetupFinished SERVICE_TIMEOUT: " + _connectRespCode + ",mGoogleVersionCode:" + _mGoogleVersionCode;
                Log.d(TAG, errorMessage);
                retryConnectToGooglePlayBilling();
                break;
            default:
                String errorMessage2 = "[InAppBillingPlugin] onBillingSetupFinished default: " + _connectRespCode + ",mGoogleVersionCode:" + _mGoogleVersionCode;
                Log.d(TAG, errorMessage2);
                break;
        }
    }

    /**
     * Schedules one delayed reconnect and is called from the disconnect callback, setup failure
     * and the purchase listener. While an attempt is pending, the flag check stops repeated calls
     * from stacking attempts or doubling the delay again.
     */
    private void retryConnectToGooglePlayBilling() {
        if (_isStartConnect) {
            return;
        }
        if (reconnectRunalbe == null) {
            reconnectRunalbe = new Runnable() {
                @Override
                public void run() { //多个地方调用，不能重入
                    // Does not connect while a purchase flow is open or while the client is
                    // already connected with an OK setup. In that case it clears the flag so later
                    // calls can schedule again.
                    if (!_billingInProcess &&
                            !(_billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED && _connectRespCode == BillingClient.BillingResponseCode.OK)) {
                        _billingClient.startConnection(InAppBillingPlugin.this);
                    } else {
                        _isStartConnect = false;
                    }

                }
            };
        }
        // After startConnection the flag stays true until onBillingSetupFinished clears it.
        _isStartConnect = true;
        mHandler.postDelayed(reconnectRunalbe, reconnectGoogleDelay);
        // Doubling happens after posting, so the first wait is 15000 ms, the next 30000 ms, and
        // every later one 60000 ms until a successful setup resets it.
        reconnectGoogleDelay = Math.min(reconnectGoogleDelay * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);//1分钟
    }

    /**
     * Requests details for the fixed in-app and subscription lists as two separate queries.
     * Results are cached, and sent only when the client is ready.
     */
    private void excuteWaitingQuery() {
        {
            querySkuDetails(INAPP_SKUS, BillingClient.ProductType.INAPP);
        }
        {
            querySkuDetails(SUBS_SKUS, BillingClient.ProductType.SUBS);
        }

    }

    /**
     * Returns without querying when the list is null, the last setup result was not OK, or there
     * is no client. Callers get no signal in any of these cases.
     */
    private void querySkuDetails(List<String> skus, @NonNull String skuType) {
        if (skus == null) {
            return;
        }
        if (_connectRespCode != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "[InAppBillingPlugin] querySkuDetails _connectBillingResponseCode:" + _connectRespCode);
            return;
        }
        if (_billingClient == null)
            return;

        // One request holds every id in the list. For the fixed in-app list, that is a single
        // query with all its ids.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (int i = 0; i < skus.size(); i++) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(skus.get(i)).setProductType(skuType).build();
            products.add(product);
        }
        if (products.size() > 0) {
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            // The callback caches every returned detail, with the first one per id kept. It then
            // sends the whole returned list, including ids that were already cached.
            _billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult skuDetailsList) {
                            List<ProductDetails> result = skuDetailsList.getProductDetailsList();
                            // An empty result is only logged, whatever the response code, and
                            // nothing is sent to the client.
                            if (!result.isEmpty()) {
                                for (int i = 0; i < result.size(); i++) {
                                    ProductDetails productDetails = result.get(i);
                                    addSkuDetail(productDetails);
                                }
                                sendSkuDetailToClient(result);
                            } else {
                                String errMsg = "ResponseCode:" + billingResult.getResponseCode() + ", message:";
                                Log.d(TAG, "[InAppBillingPlugin] onSkuDetailsResponse::fail " + errMsg);
                            }
                        }
                    });
        }

    }

    /**
     * Resends the entire cache. It does nothing when the cache is empty or the client is not ready
     * yet.
     */
    private void resetAllSkuDetailToClient() {
        if (!_queryedSkuDetails.isEmpty()) {
            sendSkuDetailToClient(_queryedSkuDetails);
        }
    }

    /**
     * Builds one JSON array of price and text fields and passes it to the bridge. One-time
     * products take their single offer, and subscriptions read the first pricing phase of each
     * offer.
     */
    private void sendSkuDetailToClient(List<ProductDetails> list) {
        if (!_isClientReady) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            JSONArray listObject = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                ProductDetails details = list.get(i);
                if (details == null) {
                    continue;
                }
                JSONObject skuDetailObject = new JSONObject();

                // A non-null one-time offer identifies a one-time product. Otherwise the
                // subscription offers are used.
                ProductDetails.OneTimePurchaseOfferDetails priceOfferDetails = details.getOneTimePurchaseOfferDetails();

                if (priceOfferDetails != null) {
                    String priceCurrencyCode = priceOfferDetails.getPriceCurrencyCode();
                    // Currency.getInstance throws on a code it does not know. The catch below then
                    // drops the whole batch, not only this product.
                    String currencySymbol = Currency.getInstance(priceCurrencyCode).getSymbol();
                    skuDetailObject.put("priceCurrencyCode", priceCurrencyCode);
                    skuDetailObject.put("priceDollar", currencySymbol);
                    // Converts micros to units: 1990000 micros gives "1.99", while priceNumLong
                    // keeps the exact 1990000.
                    skuDetailObject.put("priceNum", Double.toString(priceOfferDetails.getPriceAmountMicros() * 1.0 / 1000000));
                    skuDetailObject.put("priceNumLong", priceOfferDetails.getPriceAmountMicros());
                    skuDetailObject.put("price", priceOfferDetails.getFormattedPrice());
                    skuDetailObject.put("description", details.getDescription());
                    skuDetailObject.put("sku", details.getProductId());
                    skuDetailObject.put("title", details.getTitle());
                    skuDetailObject.put("type", details.getProductType());
                    skuDetailObject.put("GoogleVersionCode", _mGoogleVersionCode);
                    listObject.put(skuDetailObject);
                } else {
                    List<ProductDetails.SubscriptionOfferDetails> SubsDetailList = details.getSubscriptionOfferDetails();
                    if (SubsDetailList != null) {
                        for (ProductDetails.SubscriptionOfferDetails SubsDetail : SubsDetailList) {
                            ProductDetails.PricingPhases phases = SubsDetail.getPricingPhases();
                            // Only the first pricing phase of each offer is read, and get(0)
                            // requires the phase list to be non-empty.
                            ProductDetails.PricingPhase phase = phases.getPricingPhaseList().get(0);

                            String priceCurrencyCode = phase.getPriceCurrencyCode();
                            String currencySymbol = Currency.getInstance(priceCurrencyCode).getSymbol();
                            skuDetailObject.put("priceCurrencyCode", priceCurrencyCode);
                            skuDetailObject.put("priceDollar", currencySymbol);
                            skuDetailObject.put("priceNum", Double.toString(phase.getPriceAmountMicros() * 1.0 / 1000000));
                            skuDetailObject.put("priceNumLong", phase.getPriceAmountMicros());
                            skuDetailObject.put("price", phase.getFormattedPrice());
                            skuDetailObject.put("description", details.getDescription());
                            skuDetailObject.put("sku", details.getProductId());
                            skuDetailObject.put("title", details.getTitle());
                            skuDetailObject.put("type", details.getProductType());
                            skuDetailObject.put("GoogleVersionCode", _mGoogleVersionCode);
                            listObject.put(skuDetailObject);
                        }
                    }
                }
            }
            // An array left empty, for example because every detail was null, is only logged and
            // the bridge is not called.
            if (listObject.length() > 0) {
                String jsonStr = listObject.toString();
                InAppBillingBridge.getInstance().callJavascriptLoadProductsComplete(jsonStr);
            } else {
                Log.d(TAG, "[InAppBillingPlugin] sendSkuDetailToClient len==0 jsonStr:" + null);
            }
        } catch (Exception e) {
            Log.d(TAG, "[InAppBillingPlugin] sendSkuDetailToClient error:" + e.getMessage());
            return;
        }

    }

    /**
     * Appends only when no cached detail has the same product id. Returns true only for a new
     * entry, which makePurchase uses to decide whether to resend the list.
     */
    private static boolean addSkuDetail(ProductDetails skuDetails) {
        if (skuDetails == null) {
            return false;
        }
        ProductDetails details = findSkuDetail(skuDetails.getProductId());
        if (details == null) {
            _queryedSkuDetails.add(skuDetails);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear search by product id. It returns null on a miss, on an empty cache, or when any
     * exception is caught.
     */
    private static ProductDetails findSkuDetail(String sku) {
        try {
            if (_queryedSkuDetails != null && !_queryedSkuDetails.isEmpty()) {
                for (int i = 0; i < _queryedSkuDetails.size(); i++) {
                    ProductDetails details = _queryedSkuDetails.get(i);
                    if (sku.equals(details.getProductId())) {
                        return details;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "InAppBillingPlugin findSkuDetail e:" + e.getMessage());
            return null;
        }
    }

    //获取商品信息
    private JSONObject GetProductDetailsJSONObject(String sku) {
        // Always returns an object, which is empty when the sku is not cached or building fails.
        // Callers cannot rely on any price key being present.
        JSONObject skuDetailObject = new JSONObject();
        ProductDetails details = findSkuDetail(sku);
        if (details != null) {
            try {
                ProductDetails.OneTimePurchaseOfferDetails priceOfferDetails = details.getOneTimePurchaseOfferDetails();
                if (priceOfferDetails != null) {
                    String priceCurrencyCode = priceOfferDetails.getPriceCurrencyCode();
                    String currencySymbol = Currency.getInstance(priceCurrencyCode).getSymbol();
                    skuDetailObject.put("priceCurrencyCode", priceCurrencyCode);
                    skuDetailObject.put("priceDollar", currencySymbol);
                    skuDetailObject.put("priceNum", Double.toString(priceOfferDetails.getPriceAmountMicros() * 1.0 / 1000000));
                    skuDetailObject.put("priceNumLong", priceOfferDetails.getPriceAmountMicros());
                    skuDetailObject.put("price", priceOfferDetails.getFormattedPrice());
                    skuDetailObject.put("description", details.getDescription());
                    skuDetailObject.put("sku", details.getProductId());
                    skuDetailObject.put("title", details.getTitle());
                    skuDetailObject.put("type", details.getProductType());
                    skuDetailObject.put("GoogleVersionCode", _mGoogleVersionCode);
                } else {

                    // For subscriptions every offer writes the same keys, so the object ends up
                    // with the last offer's first-phase values.
                    List<ProductDetails.SubscriptionOfferDetails> SubsDetailList = details.getSubscriptionOfferDetails();
                    if (SubsDetailList != null) {
                        for (ProductDetails.SubscriptionOfferDetails SubsDetail : SubsDetailList) {
                            ProductDetails.PricingPhases phases = SubsDetail.getPricingPhases();
                            ProductDetails.PricingPhase phase = phases.getPricingPhaseList().get(0);

                            String priceCurrencyCode = phase.getPriceCurrencyCode();
                            String currencySymbol = Currency.getInstance(priceCurrencyCode).getSymbol();
                            skuDetailObject.put("priceCurrencyCode", priceCurrencyCode);
                            skuDetailObject.put("priceDollar", currencySymbol);
                            skuDetailObject.put("priceNum", Double.toString(phase.getPriceAmountMicros() * 1.0 / 1000000));
                            skuDetailObject.put("priceNumLong", phase.getPriceAmountMicros());
                            skuDetailObject.put("price", phase.getFormattedPrice());
                            skuDetailObject.put("description", details.getDescription());
                            skuDetailObject.put("sku", details.getProductId());
                            skuDetailObject.put("title", details.getTitle());
                            skuDetailObject.put("type", details.getProductType());
                            skuDetailObject.put("GoogleVersionCode", _mGoogleVersionCode);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "GetProductDetailsJSONObject e:" + e.getMessage());
            }
        }
        return skuDetailObject;
    }

    /**
     * Acknowledges an unacknowledged purchase before reporting it, and reports an acknowledged one
     * straight away. isPathDelivery picks the patch-delivery callback instead of
     * purchase-complete.
     */
    private void handlePurchase(final Purchase purchase, boolean isPathDelivery, String from) {
        if (purchase.isAcknowledged()) {
            purchaseComplete(purchase, isPathDelivery);
        } else {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchaseComplete(purchase, isPathDelivery);
                    } else {
                        Log.d(TAG, "[InAppBillingPlugin] acknowledgePurchase Code:" + billingResult.getResponseCode() + " Message:");
                    }
                }
            };
            _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Merges the cached product JSON with the purchase data (token, signature, order id, raw JSON
     * and payload) and sends it through one of the two bridge callbacks.
     */
    private void purchaseComplete(Purchase purchase, boolean isPatchDelivery) {
        if (purchase != null) {
            try {
                // Only the first product id is used. With an empty product list the id stays
                // empty, and the product lookup finds nothing.
                List<String> products = purchase.getProducts();
                String productId = "";
                if (!products.isEmpty()) {
                    productId = products.get(0);
                }
                JSONObject skuDetail = GetProductDetailsJSONObject(productId);
                // Sets sku explicitly, so the key is present even when no cached detail was found.
                skuDetail.put("sku", productId);
                skuDetail.put("developerPayload", purchase.getDeveloperPayload());
                skuDetail.put("originalJson", purchase.getOriginalJson());
                skuDetail.put("signature", purchase.getSignature());
                skuDetail.put("token", purchase.getPurchaseToken());
                skuDetail.put("orderId", purchase.getOrderId());
                skuDetail.put("PurchaseTime", purchase.getPurchaseTime());
                skuDetail.put("toString", purchase.toString());
                String resultParams = skuDetail.toString();
                if (isPatchDelivery) {
                    InAppBillingBridge.getInstance().callJavascriptPatchDelivery(resultParams);
                } else {
                    InAppBillingBridge.getInstance().callJavascriptPurchaseComplete(skuDetail.toString());
                }
            } catch (JSONException e) {
                Log.d(TAG, "[InAppBillingPlugin] purchaseComplete JSONException: ts:" + System.currentTimeMillis());
                if (!isPatchDelivery) {
                    returnErrorCodeToClient(PURCHASE_ERROR_CODE.ERROR_PURCHASE_DATA, _currentSku);
                }
            }
        }

    }

    /**
     * Fetches the currently owned purchases of one type and passes each to handlePurchase in patch
     * mode, which acknowledges unacknowledged ones first. It needs a built client, which
     * restoreOrder's OK-setup check implies.
     */
    private void queryAndPatchDelivery(String skuType) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(skuType).build();
        _billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase item : list) {
                        handlePurchase(item, true, "onQueryPurchasesResponse::0");
                        _queryPurchasesResponseList.add(item);
                    }
                }
            }
        });
    }

    /**
     * Asks Play to show transactional in-app messages over the stored Activity. The outcome is
     * only logged.
     */
    @Override
    public void showInAppMessages() {
        InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL).build();
        InAppMessageResponseListener inAppMessageResponseListener = new InAppMessageResponseListener() {
            @Override
            public void onInAppMessageResponse(InAppMessageResult inAppMessageResult) {
                if (inAppMessageResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //The flow has finished and there is no action needed from developers.
                    Log.d(TAG, "[InAppBillingPlugin] The flow has finished and there is no action needed from developers.");

                } else {
                    //The subscription status changed. For example, a subscription
                    Log.d(TAG, "[InAppBillingPlugin] The subscription status changed. For example, a subscription");

                }
            }
        };

        _billingClient.showInAppMessages(_activity, inAppMessageParams, inAppMessageResponseListener);
    }

    @Override
    public void makePurchase(String sku, String itemType) {
        // Stored before anything else, so the purchase listener can tag errors with this sku.
        _currentSku = sku;
        if (_billingClient != null) {
            String skuType = BillingClient.ProductType.INAPP;
            // Uses the subscription type only when the sku appears in SUBS_SKUS.
            if (isSkuSubscribe(sku)) {
                skuType = BillingClient.ProductType.SUBS;
            }

            Log.d(TAG, "[InAppBillingPlugin] makePurchase skuType::::>>>>" + skuType + ",sku:" + sku + " --- ts:" + System.currentTimeMillis());
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(skuType)
                            .build());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            _billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                            String msg = "[InAppBillingPlugin] makePurchase onProductDetailsResponse:" + billingResult.getResponseCode() + " --- ts:" + System.currentTimeMillis();
                            Log.d(TAG, msg);
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                            // A flow is launched only for an OK result with at least one detail.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (!productDetailsList.isEmpty()) {
                                    for (ProductDetails productDetails : productDetailsList) {


                                        List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                        //订阅付费需要选择支付订阅
                                        if (productDetails.getSubscriptionOfferDetails() != null) {
                                            // Subscriptions need an offer token, and the first
                                            // offer is always the one chosen.
                                            productDetailsParamsList.add(
                                                    ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                                            .build()
                                            );
                                        } else {//一次性消费品
                                            productDetailsParamsList.add(
                                                    ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .build()
                                            );
                                        }
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .setObfuscatedAccountId(itemType)
                                                .setObfuscatedProfileId(sku)
                                                .build();
                                        // launchBillingFlow uses the Activity stored by
                                        // initialize.
                                        BillingResult result = _billingClient.launchBillingFlow(_activity, billingFlowParams);
                                        // On success the callback returns at once, skipping the
                                        // caching and the failure alert below. The purchase
                                        // outcome then arrives through the listener built in
                                        // initializeSDK.
                                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            _billingInProcess = true;
                                            InAppBillingBridge.getInstance().callJavascriptPurchaseStart();
                                            return;
                                        } else {
                                            String logF = "[InAppBillingPlugin] makePurchase.querySkuDetailsAsync fail --- sku:" + sku + ",billingResult:" + result.getResponseCode() + " ts:" + System.currentTimeMillis();
                                            Log.d(TAG, logF);
                                        }
                                    }

                                    // Reached only when no launch succeeded. Each newly cached
                                    // detail triggers one resend of the whole list.
                                    for (ProductDetails skuDetails : productDetailsList) {
                                        if (addSkuDetail(skuDetails)) {
                                            sendSkuDetailToClient(productDetailsList);
                                        }
                                    }
                                } else {
                                    String logFail = "[InAppBillingPlugin] makePurchase.querySkuDetailsAsync List<SkuDetails> list is null --- ts:" + System.currentTimeMillis();
                                    Log.d(TAG, logFail);
                                }
                            } else {
                                String errMsg = "[InAppBillingPlugin] makePurchase.querySkuDetailsAsync not OK; billingResult.getResponseCode():" + billingResult.getResponseCode() + " ts:" + System.currentTimeMillis();
                                Log.d(TAG, errMsg);
                            }
                            // Every path that did not launch a flow ends here with the
                            // sku-not-found alert.
                            alertTips(PURCHASE_ERROR_CODE.FIND_SKU_FAIL, sku);
                        }
                    }
            );

        } else {
            String logStr = "[InAppBillingPlugin] makePurchase isReady(): + _billingClient.isReady() +  connection state + _billingClient.getConnectionState()";
            Log.d(TAG, logStr);
            // A missing client shows the connecting alert instead of querying.
            alertTips(PURCHASE_ERROR_CODE.CONNECTING_GOOGPLAY_BILLING, sku);
        }
    }

    /**
     * Same check as isSupported: true only when a client exists and reports ready.
     */
    @Override
    public boolean isSetupComplete() {
        if (_billingClient == null) {
            return false;
        }
        return _billingClient.isReady();
    }

    /**
     * Marks the client ready and queries any extra ids given as comma-separated strings, skipping
     * empty ones. It then sends cached details, or re-queries the fixed lists when none are
     * cached, and finally restores owned purchases.
     */
    @Override
    public void loadInappAllProduct(String inappSkuStr, String subsSkuStr) {
        _isClientReady = true;
        if (!inappSkuStr.isEmpty()) {
            String[] skuList = inappSkuStr.split(",");
            querySkuDetails(Arrays.asList(skuList), BillingClient.ProductType.INAPP);
        }
        if (!subsSkuStr.isEmpty()) {
            String[] skuList = subsSkuStr.split(",");
            querySkuDetails(Arrays.asList(skuList), BillingClient.ProductType.SUBS);
        }
        // The queries above are async, so this check sees only details cached earlier. If none
        // were cached, the fixed lists are queried again, and their callbacks send the results
        // because the client is now ready.
        if (!_queryedSkuDetails.isEmpty()) {
            resetAllSkuDetailToClient();
        } else {
            excuteWaitingQuery();
        }
        restoreOrder();
    }

    /**
     * Does nothing unless the last setup was OK. The first such call queries INAPP and SUBS, and
     * later calls query INAPP only.
     */
    @Override
    public void restoreOrder() {
        if (_connectRespCode == BillingClient.BillingResponseCode.OK) {
            queryAndPatchDelivery(BillingClient.ProductType.INAPP);
            if (_isQuerySubs) {
                queryAndPatchDelivery(BillingClient.ProductType.SUBS);
                _isQuerySubs = false;
            }
        }
    }

    @Override
    public void subscription(String sku, String itemType) {
        makePurchase(sku, itemType);
    }

    /**
     * The second argument is used as the purchase token, and sku is not read.
     */
    @Override
    public void consume(String sku, String productId) {
        consumeByPurchaseToken(productId);
    }

    /**
     * Consumes one purchase by token and only logs the outcome. A null or empty token is logged
     * and skipped.
     */
    public void consumeByPurchaseToken(String productId) {
        if (productId != null && !productId.isEmpty()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(productId)
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "[InAppBillingPlugin] onConsumeResponse.succ:::" + productId + " ts:" + System.currentTimeMillis());
                    } else {
                        String errMsg = "[InAppBillingPlugin] onConsumeResponse.fail:::" + productId + " result:" + billingResult.getResponseCode() + " getDebugMessage: ts:" + System.currentTimeMillis();
                        Log.d(TAG, errMsg);
                    }
                }
            };

            _billingClient.consumeAsync(consumeParams, listener);
        } else {
            String logMessage = "[InAppBillingPlugin] consumeByPurchaseToken::" + productId + " ts:" + System.currentTimeMillis();
            Log.d(TAG, logMessage);
        }
    }

    /**
     * Subscription ids return at once. Otherwise it looks up owned in-app purchases and consumes
     * each one that contains skuId. The break ends only the inner product loop, so several
     * purchases of the same sku are all consumed.
     */
    public void consumeBySku(String skuId) {
        if (isSkuSubscribe(skuId)) {
            return;
        }

        _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                List<String> products = purchase.getProducts();
                                for (String itemsku : products) {
                                    if (itemsku.equals(skuId)) {
                                        consumeByPurchaseToken(purchase.getPurchaseToken());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Returns the Play services status for _activity, SERVICE_UPDATING when the store may be
     * updating, or -1 if the check threw. It is static so the static error reporter can call it.
     */
    public static int isGooglePlayServicesAvailable() {
        int code = -1;
        try {
            code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_activity, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            if (GoogleApiAvailability.getInstance().isPlayStorePossiblyUpdating(_activity, code)) {
                return ConnectionResult.SERVICE_UPDATING;
            }
            return code;
        } catch (Exception e) {
            Log.d(TAG, "[InAppBillingPlugin] isGooglePlayServicesAvailable.paramInt.error:");
            return code;
        }
    }

    /**
     * Returns the version code of the Play services package as a string, or "0" when the lookup
     * fails. API 28 and later read the long version code.
     */
    @Override
    public String getGooglePlayServicesVersion() {
        long version = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = PackageInfoCompat.getLongVersionCode(CrazyFoxApplication.getInstance().getPackageManager().getPackageInfo("com.google.android.gms", 0));
            } else {
                version = CrazyFoxApplication.getInstance().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
            }
        } catch (Exception e) {
            Log.d(TAG, "[InAppBillingPlugin] getGooglePlayServicesVersion error:");
        }
        return String.valueOf(version);
    }

    @Override
    public void login() {
        // no need to login
    }

    @Override
    public boolean isSupported() {
        if (_billingClient == null) {
            return false;
        }
        return _billingClient.isReady();
    }

    /**
     * Ends the connection only when a client exists and reports ready.
     */
    @Override
    public void onDestroy() {
        if (_billingClient != null && _billingClient.isReady()) {
            _billingClient.endConnection();
        }
    }

    /**
     * Restores purchases only after a successful setup and while no purchase flow is open.
     */
    @Override
    public void onResume() {
        if (_billingSetupComplete && !_billingInProcess) {
            restoreOrder();
        }
    }

    /*
     *Shows a Google API tip; for connect results 1, 2, 3 and 9 it alternates between that result and code 2
     */
    public void alertTips(int returnErrorCode, String sku) {
        // Example: with connect result 3, successive calls show 3, then SERVICE_UNAVAILABLE, then
        // 3 again, because _isAlert flips on each call. Any other connect result always shows
        // SERVICE_UNAVAILABLE.
        if (_connectRespCode == 1 || _connectRespCode == 2 || _connectRespCode == 3 || _connectRespCode == 9) {
            _isAlert = !_isAlert;
            if (_isAlert) {
                UtilsFunction.getInstance().alertGoogleApiTips(_connectRespCode);
            } else {
                UtilsFunction.getInstance().alertGoogleApiTips(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            }
        } else {
            UtilsFunction.getInstance().alertGoogleApiTips(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        }
    }

    /*
     *check if Google Play Services available
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int resultCode = gApi.isGooglePlayServicesAvailable(_activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A resolvable problem opens Play's error dialog over _activity. In either failure
            // case the method returns false.
            if (gApi.isUserResolvableError(resultCode)) {
                Objects.requireNonNull(gApi.getErrorDialog(_activity, resultCode, 9000)).show();
            } else {
                Log.i("AndroidNative", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static void printLog(String message) {
        Debug.Log(message);
    }


    /**
     * Forwards the message to the client's report-log channel through UtilsFunction.
     */
    public static void reportLog(String message) {
        UtilsFunction.getInstance().callJavascriptReportLog(message);
    }

    //国家代码
    @Override
    public String getCountryCode() {
        // Returns the value stored by GetGooglePlayCountryCode, so it is only filled after a
        // successful setup and config query.
        return _countryCode;
    }

    //GetGooglePlayCountryCode
    public void GetGooglePlayCountryCode() {
        // Needs a built client and is called right after an OK setup. The result is stored
        // asynchronously, and a failure leaves the previous value in place.
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        _billingClient.getBillingConfigAsync(params, new BillingConfigResponseListener() {
            @Override
            public void onBillingConfigResponse(@NonNull BillingResult billingResult, @Nullable BillingConfig billingConfig) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                    _countryCode = billingConfig.getCountryCode();
                    Log.d(TAG, "GetGooglePlayCountryCode countryCode::::>" + _countryCode);
                } else {
                    String error = "GetGooglePlayCountryCode error";
                    Log.d(TAG, error);
                }
            }
        });
    }


    /**
     * Needs a built _billingClient. The failure goes through the purchase-complete callback as
     * "failed:<result>_<playsvc>_<connect>_<ready> <sku>", for example "failed:1_0_0_true
     * com.quadarix.cc.food01".
     */
    private static void returnErrorCodeToClient(int resultCode, String sku) {
        // Reads Play services availability and client readiness at the moment of failure, so the
        // string records the state at that point. The sku argument may already carry the
        // listener's " purchase null" suffix.
        int playsvcCode = isGooglePlayServicesAvailable();
        boolean isReady = _billingClient.isReady();
        String message = "failed:" + resultCode + "_" + playsvcCode + "_" + _connectRespCode + "_" + isReady + " " + sku;
        String resultStr = "[InAppBillingPlugin] return: " + message;
        printLog(resultStr);
        InAppBillingBridge.getInstance().callJavascriptPurchaseComplete(message);
    }
}
