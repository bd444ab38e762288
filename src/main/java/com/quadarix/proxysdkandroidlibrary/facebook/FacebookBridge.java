/*
 * Routes host requests to one lazily created FacebookPlugin and sends results back to one
 * registered FacebookListener. Most calls into the plugin are posted to mHandler and run later on
 * the thread that created the bridge. isFacebookLogined, fetchDeferredAppLinkData and
 * GotoPlayStoreByMessenger run directly on the caller's thread instead. The callJavascript methods
 * and callbackToUnityFBAdsDeepLink carry results the other way: they post to the same handler
 * thread, then pass each result to the listener or write it to the log. track decodes an event key
 * and a JSON string on a new worker thread. It then calls the matching plugin logging method,
 * taking each argument from the JSON or from a default. The state all of this shares is the
 * singleton, its plugin and its listener.
 */
package com.quadarix.proxysdkandroidlibrary.facebook;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

import org.json.JSONObject;

public class FacebookBridge {
    /**
     * These are the keys track accepts. Each constant's value equals its own name. track compares
     * the incoming key with exact, case-sensitive equals, so a key that differs in case or
     * spelling matches no branch.
     */
    public static final String logEvent = "logEvent";

    public static final String logCompleteTutorialEvent = "logCompleteTutorialEvent";

    public static final String logInitiateCheckoutEvent = "logInitiateCheckoutEvent";

    public static final String purchaseEvent = "purchaseEvent";

    public static final String logSubscribeEvent = "logSubscribeEvent";

    public static final String logStartTrialEvent = "logStartTrialEvent";

    public static final String logSpendCreditsEvent = "logSpendCreditsEvent";

    public static final String logAchieveLevelEvent = "logAchieveLevelEvent";


    public static final String logAdClickEvent = "logAdClickEvent";

    public static final String logSearchEvent = "logSearchEvent";

    public static final String logUnlockAchievementEvent = "logUnlockAchievementEvent";

    public static final String logAddToWishlistEvent = "logAddToWishlistEvent";

    public static final String logCompleteRegistrationEvent = "logCompleteRegistrationEvent";

    public static final String logAddPaymentInfoEvent = "logAddPaymentInfoEvent";

    public static final String logRateEvent = "logRateEvent";

    public static final String logViewContentEvent = "logViewContentEvent";

    public static final String logAddToCartEvent = "logAddToCartEvent";

    /**
     * getPlugin creates this on first use and reuses it afterwards, so every forwarded call
     * reaches the same plugin object.
     */
    FacebookPlugin plugin=null;
    /**
     * This is the single receiver for the results that the callback methods post. While it is
     * null, those results are only logged or dropped.
     */
    private FacebookListener facebookListener = null;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * bridge, which is the first caller of getInstance. Every Runnable posted below runs on that
     * thread. Constructing it on a thread without a Looper throws a RuntimeException.
     */
    Handler mHandler=new Handler();

    private static FacebookBridge instance = null;

    /**
     * The first call creates the bridge and every later call returns that same object. Because
     * construction builds mHandler, the thread of this first call decides where posted work runs.
     */
    public static FacebookBridge getInstance() {
        if (instance == null) {
            instance = new FacebookBridge();
        }
        return instance;
    }
    /**
     * Builds the plugin on first use and returns the stored one on every later call, so it never
     * returns null.
     */
    public FacebookPlugin getPlugin(){
            if (plugin==null){
             plugin=new FacebookPlugin();
        }
        return plugin;
    }
    /**
     * Only the first non-null listener is kept. Once one is stored, later calls are ignored, and
     * nothing here replaces or clears it. Passing null leaves the slot open for a later call.
     */
    public void setFacebookListener(FacebookListener listener) {
        if (facebookListener == null) {
            facebookListener = listener;
        }
    }
    /**
     * Becomes true once a non-null listener has been stored and never turns false again, because
     * nothing clears the field.
     */
    public boolean isSetFacebookListener() {
        return facebookListener != null;
    }
    /**
     * Returns at once with nothing. The plugin call runs later on mHandler's thread, using the
     * context captured by the Runnable.
     */
    public void getRequestId(final Context context){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() !=null) {
                    getPlugin() .getRequestId(context);
                }
            }
        });
      }
    }
    /**
     * Posted to mHandler's thread, so the login starts only after this method has returned. The
     * Runnable holds the context until it runs.
     */
    public void login(final Context context){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() !=null) {
                    getPlugin() .login(context);
                }
            }
        });
      }
    }
    /**
     * Also posted. isFacebookLogined is not posted, so it can still report the old state until
     * this task has run.
     */
    public void logout(){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() !=null) {
                    getPlugin() .logout();
                }
            }
        });
      }
    }
    /**
     * params is passed through unchanged as a string. share, shareByMessenger, shareByFacebook and
     * shareBySystem differ only in which plugin method the posted task calls.
     */
    public void share(final Context context,final String params){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() !=null) {
                    getPlugin() .share(context,params);
                }
            }
        });
      }
    }
    public void shareByMessenger(final Context context,final String params){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() !=null) {
                    getPlugin() .shareByMessenger(context,params);
                }
            }
        });
        }
    }
    public void shareByFacebook(final Context context,final String params){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() !=null) {
                    getPlugin() .shareByFacebook(context,params);
                }
            }
        });
      }
    }
    public void shareBySystem(final Context context,final String param){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() !=null) {
                    getPlugin() .shareBySystem(context,param);
                }
            }
        });
      }
    }
    /**
     * Unlike the other share methods this one takes no params, and the posted task passes only the
     * context.
     */
    public void shareImageByMessenger(final Context context){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() !=null) {
                    getPlugin() .shareImageByMessenger(context);
                }
            }
        });
      }
    }
    /**
     * The id reaches the plugin unchanged on mHandler's thread; null and empty ids are not
     * filtered here.
     */
    public void deleteRequestId(final String requestId){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
              if (getPlugin() !=null) {
                getPlugin() .deleteRequestId(requestId);
                }
            }
        });
      }
    }
   /**
    * Runs synchronously on the caller's thread and returns the plugin's own answer, so it does not
    * wait behind tasks queued on mHandler.
    */
   public boolean isFacebookLogined(){
        FacebookPlugin plugin=getPlugin();
        if (plugin!=null) {
            return plugin. isFacebookLogined();
        }
        return false;
    }
  /**
   * Logs on the caller's thread, then posts the plugin call to mHandler's thread.
   */
  public void fbAdsDeepLink() {
        Debug.Log("[FacebookBridge] onDeferredAppLinkDataFetched fbAdsDeepLink:");
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
              if (getPlugin() !=null) {
                getPlugin() .fbAdsDeepLink();
                }
            }
        });
      }
   }
  /**
   * Not posted: the plugin runs this on the caller's thread with the Application passed in.
   */
  public void fetchDeferredAppLinkData(Application application){
        if (getPlugin() !=null) {
            getPlugin() .fetchDeferredAppLinkData(application);
      }
  }
  /**
   * Also called directly on the caller's thread rather than through mHandler.
   */
  public void GotoPlayStoreByMessenger(Context context){
        if (getPlugin() !=null) {
            getPlugin().GotoPlayStoreByMessenger(context);
        }
  }
    /**
     * On mHandler's thread the result goes to the listener if one is set and is only logged
     * otherwise. A result that arrives before setFacebookListener is therefore not kept for later.
     */
    public void callbackToUnityFBAdsDeepLink(final String result) {
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (facebookListener != null) {
                    Debug.Log("onDeferredAppLinkDataFetched callbackToUnityFBAdsDeepLink1: " + result);
                    facebookListener.fbAdsDeepLinkCallback(result);
                    Debug.Log("onDeferredAppLinkDataFetched callbackToUnityFBAdsDeepLink2: " + result);
                } else {
                    Debug.Log("onDeferredAppLinkDataFetched callbackToUnityFBAdsDeepLink3: " + result);
                }
            }
        });
     }
    }
    /**
     * The token reaches the listener only when a listener exists and the token is neither null nor
     * empty. A null or empty token is only logged, so the listener never hears about that case.
     */
    public void callJavascriptLogin(final String accessToken, boolean isComplete) {
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.Log("loginCallback: " + accessToken);
                if (facebookListener != null && accessToken != null && !accessToken.equals("")) {
                    facebookListener.loginCallback(accessToken);
                }
            }
        });
       }
    }
    /**
     * The posted task only writes result to the debug log; nothing reaches the listener.
     */
    public void callJavascriptInvite(final String result, boolean isComplete){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.Log("sendInvitesCallback: " + result);
            }
        });
       }
    }
   /**
    * Unlike callJavascriptLogin, this passes result to the listener as it is, including null or
    * empty values.
    */
   public void callJavascriptGetRequestId(final String result, boolean isComplete){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.Log("getRequestIdCallback: " + result);
                if (facebookListener != null ) {
                    facebookListener.getRequestIdCallback(result);
                }
            }
        });
      }
    }
  /**
   * Forwards result to shareCallback on mHandler's thread without filtering. With no listener set,
   * it is only logged.
   */
  public void callJavascriptShare(final String result, boolean isComplete){
        if (mHandler!=null){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.Log("shareCallback: " + result);
                if (facebookListener != null ) {
                    facebookListener.shareCallback(result);
                }
            }
        });
      }
 }
 /**
  * The posted task only logs; no value reaches the listener.
  */
 public void callJavascriptMessengerShare(boolean isComplete){
        if (mHandler!=null){
            mHandler.post(new Runnable() {
                 @Override
                public void run() {
                    Debug.Log("messengerShareCallback:");
                 }
           });
    }
 }
  /**
   * Returns right after starting a worker thread, so callers get no result or error back. A null
   * or empty key returns before any thread is created. The getPlugin check also creates the plugin
   * if it does not exist yet.
   */
  public void track(final String key, final String json) {
        Debug.Log("track start");
        if (key == null || key.isEmpty()) {
            Debug.Log("track key=null");
            return;
        }
        if (getPlugin()==null){
          Debug.Log("track getPlugin()=null");
            return;
        }
        // Each call starts its own thread, so events from separate calls may reach the plugin in
        // any order.
        new Thread(() -> {
            // Gives the worker thread its own Looper. Code run here that needs one on the current
            // thread, such as building a no-argument Handler, then does not throw.
            Looper.prepare();
            try {
                // The key and the raw JSON are logged before parsing, so an unknown key or bad
                // JSON still leaves a trace. A key that matches none of the branches below calls
                // nothing on the plugin.
                Debug.Log("track key " + key);
                Debug.Log("track json " + json);
                // Malformed JSON throws here and jumps to the catch below, so no plugin method is
                // called for that event.
                JSONObject jsonObject = new JSONObject(json);
                // This key hands an event name and its parameters' JSON to the plugin.
                if (key.equals(FacebookBridge.logEvent)) {
                    Debug.Log("============>" + key);
                    String evtName = "";
                    if (jsonObject.has("evtName")) {
                        evtName = jsonObject.getString("evtName");
                    }
                    String params = "";
                    if (jsonObject.has("params")) {
                        params = jsonObject.getString("params");
                    }
                    // Missing fields become empty strings. For example, {"evtName":"boss_win"}
                    // gives logEvent("boss_win", "").
                    getPlugin().logEvent(evtName, params);
                } else if (key.equals(FacebookBridge.logAchieveLevelEvent)) {
                    Debug.Log("============>" + key);
                    String level = "";
                    if (jsonObject.has("level")) {
                        level = jsonObject.getString("level");
                    }
                    getPlugin().logAchieveLevelEvent(level);
                } else if (key.equals(FacebookBridge.logAdClickEvent)) {
                    Debug.Log("============>" + key);
                    String adType = "";
                    if (jsonObject.has("adType")) {
                        adType = jsonObject.getString("adType");
                    }
                    getPlugin().logAdClickEvent(adType);
                } else if (key.equals(FacebookBridge.logCompleteTutorialEvent)) {
                    Debug.Log("============>" + key);
                    String contentData="";
                    if (jsonObject.has("contentData")) {
                        contentData= jsonObject.getString("contentData");
                    }
                    String contentId="";
                    if (jsonObject.has("contentId")) {
                        contentId= jsonObject.getString("contentId");
                    }
                    // success defaults to 0 here and in the add-payment-info branch, but to 1 in
                    // the search branch. An omitted flag therefore means different things for
                    // different events.
                    int success=0;
                    if (jsonObject.has("success")) {
                        success=jsonObject.getInt("success");
                    }
                    getPlugin().logCompleteTutorialEvent( contentData,  contentId,  success);
                } else if (key.equals(FacebookBridge.logInitiateCheckoutEvent)) {
                    Debug.Log("============>" + key);

                    String contentData = "";
                    if (jsonObject.has("contentData")) {
                        contentData = jsonObject.getString("contentData");
                    }

                    String contentId = "";
                    if (jsonObject.has("contentId")) {
                        contentId = jsonObject.getString("contentId");
                    }
                    String contentType = "";
                    if (jsonObject.has("contentType")) {
                        contentType = jsonObject.getString("contentType");
                    }

                    // When absent, numItems and paymentInfoAvailable default to 1, currency to USD
                    // and totalPrice to "0.0". For example, {"contentId":"sku1"} yields
                    // logInitiateCheckoutEvent("", "sku1", "", 1, 1, "USD", "0.0").
                    int numItems = 1;
                    if (jsonObject.has("numItems")) {
                        // getInt throws a JSONException if the value cannot be read as an integer,
                        // and the catch below then abandons the whole event.
                        numItems = jsonObject.getInt("numItems");
                    }

                    int paymentInfoAvailable = 1;
                    if (jsonObject.has("paymentInfoAvailable")) {
                        paymentInfoAvailable = jsonObject.getInt("paymentInfoAvailable");
                    }
                    String currency = "USD";
                    if (jsonObject.has("currency")) {
                        currency = jsonObject.getString("currency");
                    }
                    // Prices stay strings and are passed on without parsing or range checks.
                    String totalPrice = "0.0";
                    if (jsonObject.has("totalPrice")) {
                        totalPrice = jsonObject.getString("totalPrice");
                    }
                    getPlugin().logInitiateCheckoutEvent(contentData, contentId, contentType,
                            numItems, paymentInfoAvailable, currency, totalPrice);
                }else if (key.equals(FacebookBridge.purchaseEvent)) {
                    Debug.Log("============>" + key);
                    String currency="USD";
                    if (jsonObject.has("currency")) {
                        currency=jsonObject.getString("currency");
                    }
                    String totalPrice="0.0";
                    if (jsonObject.has("totalPrice")) {
                        totalPrice=jsonObject.getString("totalPrice");
                    }
                    String sku="";
                    if (jsonObject.has("sku")) {
                        sku=jsonObject.getString("sku");
                    }
                    // For example, {"currency":"EUR","sku":"gem_pack"} becomes
                    // purchaseEvent("EUR", "0.0", "gem_pack"), with the missing price falling back
                    // to "0.0".
                    getPlugin().purchaseEvent(currency,totalPrice,sku);
                } else if (key.equals(FacebookBridge.logSubscribeEvent)) {
                    Debug.Log("============>" + key);
                    String orderId="";
                    if (jsonObject.has("orderId")) {
                        orderId=jsonObject.getString("orderId");
                    }
                    String currency="USD";
                    if (jsonObject.has("currency")) {
                        currency=jsonObject.getString("currency");
                    }
                    String price="0.0";
                    if (jsonObject.has("price")) {
                        price=jsonObject.getString("price");
                    }
                    // The subscribe and start-trial branches read the same three fields with the
                    // same defaults and differ only in the plugin method they call.
                    getPlugin().logSubscribeEvent( orderId,currency,price);
                } else if (key.equals(FacebookBridge.logStartTrialEvent)) {
                    Debug.Log("============>" + key);
                    String orderId="";
                    if (jsonObject.has("orderId")) {
                        orderId=jsonObject.getString("orderId");
                    }
                    String currency="USD";
                    if (jsonObject.has("currency")) {
                        currency=jsonObject.getString("currency");
                    }
                    String price="0.0";
                    if (jsonObject.has("price")) {
                        price=jsonObject.getString("price");
                    }
                    getPlugin().logStartTrialEvent( orderId,currency,price);
                } else if (key.equals(FacebookBridge.logSpendCreditsEvent)) {
                    Debug.Log("============>" + key);

                    String contentData="";
                    if (jsonObject.has("contentData")) {
                        contentData= jsonObject.getString("contentData");
                    }
                    String contentId="";
                    if (jsonObject.has("contentId")) {
                        contentId=jsonObject.getString("contentId");
                    }
                    String contentType="";
                    if (jsonObject.has("contentType")) {
                        contentType=jsonObject.getString("contentType");
                    }
                    String totalValue="0.0";
                    if (jsonObject.has("totalValue")) {
                        totalValue=jsonObject.getString("totalValue");
                    }
                    getPlugin().logSpendCreditsEvent( contentData,  contentId,  contentType,
                             totalValue);
                } else if (key.equals(FacebookBridge.logSearchEvent)) {
                    Debug.Log("============>" + key);

                    String contentType="";
                    if (jsonObject.has("contentType")) {
                        contentType=jsonObject.getString("contentType");
                    }
                    String contentData="";
                    if (jsonObject.has("contentData")) {
                        contentData=jsonObject.getString("contentData");
                    }
                    String contentId="";
                    if (jsonObject.has("contentId")) {
                        contentId=jsonObject.getString("contentId");
                    }
                    // searchString defaults to "0.0" rather than an empty string when the field is
                    // absent.
                    String searchString="0.0";
                    if (jsonObject.has("searchString")) {
                        searchString=jsonObject.getString("searchString");
                    }
                    int success=1;
                    if (jsonObject.has("success")) {
                        success=jsonObject.getInt("success");
                    }
                    getPlugin().logSearchEvent( contentType,  contentData,  contentId,  searchString,
                             success);
                } else if (key.equals(FacebookBridge.logRateEvent)) {
                    Debug.Log("============>" + key);
                    String contentType="";
                    if (jsonObject.has("contentType")) {
                        contentType=jsonObject.getString("contentType");
                    }
                    String contentData="";
                    if (jsonObject.has("contentData")) {
                        contentData=jsonObject.getString("contentData");
                    }
                    String contentId="";
                    if (jsonObject.has("contentId")) {
                        contentId=jsonObject.getString("contentId");
                    }

                    // maxRatingValue is read as an int and defaults to 0, while ratingGiven stays
                    // a string that defaults to empty.
                    int maxRatingValue=0;
                    if (jsonObject.has("maxRatingValue")) {
                        maxRatingValue=jsonObject.getInt("maxRatingValue");
                    }
                   String ratingGiven="";
                    if (jsonObject.has("ratingGiven")) {
                        ratingGiven=jsonObject.getString("ratingGiven");
                    }
                    getPlugin().logRateEvent( contentType,  contentData,  contentId,  maxRatingValue,
                             ratingGiven);
                } else if (key.equals(FacebookBridge.logViewContentEvent)) {
                    Debug.Log("============>" + key);
                    String contentType="";
                    if (jsonObject.has("contentType")) {
                        contentType=jsonObject.getString("contentType");
                    }
                    String contentData="";
                    if (jsonObject.has("contentData")) {
                        contentData=jsonObject.getString("contentData");
                    }
                    String contentId="";
                    if (jsonObject.has("contentId")) {
                        contentId=jsonObject.getString("contentId");
                    }
                    // In the view-content, wishlist and cart branches, currency and price default
                    // to empty strings. The checkout, purchase, subscribe and trial branches use
                    // USD and "0.0" instead.
                    String currency="";
                    if (jsonObject.has("currency")) {
                        currency=jsonObject.getString("currency");
                    }
                    String price="";
                    if (jsonObject.has("price")) {
                        price=jsonObject.getString("price");
                    }
                    getPlugin().logViewContentEvent( contentType,  contentData,  contentId,  currency,
                           price);
                } else if (key.equals(FacebookBridge.logCompleteRegistrationEvent)) {
                    Debug.Log("============>" + key);

                    String registrationMethod="";
                    if (jsonObject.has("registrationMethod")) {
                        registrationMethod=jsonObject.getString("registrationMethod");
                    }
                    getPlugin().logCompleteRegistrationEvent( registrationMethod);
                } else if (key.equals(FacebookBridge.logAddToWishlistEvent)) {
                    Debug.Log("============>" + key);
                    String contentData="";
                    if (jsonObject.has("contentData")) {
                        contentData=jsonObject.getString("contentData");
                    }
                    String contentId="";
                    if (jsonObject.has("contentId")) {
                        contentId=jsonObject.getString("contentId");
                    }
                    String contentType="";
                    if (jsonObject.has("contentType")) {
                        contentType=jsonObject.getString("contentType");
                    }
                    String currency="";
                    if (jsonObject.has("currency")) {
                        currency=jsonObject.getString("currency");
                    }
                    String price="";
                    if (jsonObject.has("price")) {
                        price=jsonObject.getString("price");
                    }
                    getPlugin().logAddToWishlistEvent( contentData,  contentId,  contentType,
                         currency, price);
                } else if (key.equals(FacebookBridge.logAddToCartEvent)) {
                    Debug.Log("============>" + key);
                    String contentData="";
                    if (jsonObject.has("contentData")) {
                        contentData=jsonObject.getString("contentData");
                    }
                    String contentId="";
                    if (jsonObject.has("contentId")) {
                        contentId=jsonObject.getString("contentId");
                    }
                    String contentType="";
                    if (jsonObject.has("contentType")) {
                        contentType=jsonObject.getString("contentType");
                    }
                    String currency="";
                    if (jsonObject.has("currency")) {
                        currency=jsonObject.getString("currency");
                    }
                    String price="";
                    if (jsonObject.has("price")) {
                        price=jsonObject.getString("price");
                    }
                    getPlugin().logAddToCartEvent( contentData,  contentId,  contentType,
                            currency,  price);
                } else if (key.equals(FacebookBridge.logAddPaymentInfoEvent)) {
                    Debug.Log("============>" + key);

                    int success=0;
                    if (jsonObject.has("success")) {
                        success=jsonObject.getInt("success");
                    }
                    // Only success is read; any other field in the JSON is ignored.
                    getPlugin().logAddPaymentInfoEvent(  success);
                }  else if (key.equals(FacebookBridge.logUnlockAchievementEvent)) {
                    Debug.Log("============>" + key);
                    String description="";
                    if (jsonObject.has("description")) {
                        description=jsonObject.getString("description");
                    }
                    getPlugin().logUnlockAchievementEvent(  description);
                }
            } catch (Exception e) {
                // Any exception lands here and is logged, whether it comes from parsing, a type
                // mismatch or the plugin call itself. It does not reach the caller, and the thread
                // still ends through the Looper steps below.
                e.printStackTrace();
                Debug.Log("FacebookBridge track error:" + e.getMessage());
            }
            // The Looper is quit first, so Looper.loop runs the messages already due and returns:
            // the thread ends after the event has been sent.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();

     }
}
