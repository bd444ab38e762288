/*
 * Wraps the Facebook Android SDK for a game client and reports each outcome as a plain string or
 * JSON through FacebookBridge. onCreate sets up the SDK, one shared CallbackManager, the login,
 * share and game-request callbacks, trackers, the key hash and the static event logger. Flows that
 * need a login share the pendingAction field: an entry point sets it, checkPendingAction either
 * runs it at once or starts a login, and the login callback later calls handlePendingAction, which
 * clears the field and dispatches to the matching do* method. Dialog and login results arrive only
 * because onActivityResult forwards them to the CallbackManager. The login, share, request and
 * system-share entry points return silently until onCreate has set _isInit.
 */
package com.quadarix.proxysdkandroidlibrary.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.internal.BundleJSONConverter;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin {

    // 登录或授权完成后要执行的待办操作
    private enum PendingAction {
        /**
         * Every constant passes null, so permissions stays null for all of them, and the
         * permission helpers below always take their null branches.
         */
        NONE(null),
        LOGIN(null),
        INVITE(null),
        GET_REQUEST_ID(null),
        SHARE(null);

        /**
         * Permission names this action needs, or null when the constructor got an empty or null
         * list.
         */
        private List<String> permissions;

        /**
         * Splits on commas with no trimming. "email,user_friends" becomes two entries, while
         * "email, user_friends" keeps a leading space on the second entry, and that entry would
         * then never match a granted permission.
         */
        PendingAction(String perms) {
            if (!TextUtils.isEmpty(perms)) {
                this.permissions = new ArrayList<String>();
                this.permissions.addAll(Arrays.asList(perms.split(",")));
            }
        }

        /**
         * The do-while checks each listed permission against the token's granted set and leaves
         * the loop early, with allGranted still false, at the first one that is missing. When
         * every one is present, or the list is null, the result depends only on expiry. For
         * example, with [email], a token granting email that is not expired gives true, and one
         * lacking email gives false. The token must be non-null because it is dereferenced on both
         * paths.
         */
        public boolean isAllPermissionGranted(AccessToken accessToken) {
            boolean allGranted = false;
            if (this.permissions != null) {
                Iterator<String> iterator = this.permissions.iterator();

                String p;
                do {
                    if (!iterator.hasNext()) {
                        allGranted = true;
                        break;
                    }

                    p = iterator.next();
                } while (accessToken.getPermissions().contains(p));
                if (!allGranted) {
                    return false;
                }
            }

            return !accessToken.isExpired();
        }

        private boolean hasPublishPermission(AccessToken accessToken) {
            return accessToken.getPermissions().contains("publish_actions");
        }

        /**
         * Collects the listed permissions the token has not granted, or all of them when the token
         * is null. Types 1 and 2 apply the same test, and any other type collects nothing from the
         * list.
         */
        public List<String> getPendingPermissions(AccessToken accessToken, int type) {
            List<String> pendingPermissionsList = new ArrayList<>();

            if (this.permissions != null) {
                Iterator<String> iterator = this.permissions.iterator();
                while (iterator.hasNext()) {
                    String permission = iterator.next();
                    //获取未授权的readPermission
                    if (type == 1) {
                        if (accessToken != null) {
                            if (!accessToken.getPermissions().contains(permission)) {
                                pendingPermissionsList.add(permission);
                            }
                        } else {
                            pendingPermissionsList.add(permission);
                        }
                    } else if (type == 2) {
                        //获取未授权的publishPermission
                        if (accessToken != null) {
                            if (!accessToken.getPermissions().contains(permission)) {
                                pendingPermissionsList.add(permission);
                            }
                        } else {
                            pendingPermissionsList.add(permission);
                        }
                    }
                }
            }

            // Fallback for a missing or expired token: with nothing else pending, the three
            // default read permissions are returned so a fresh login is requested. With the null
            // list every constant has, a null token yields [email, user_friends, public_profile],
            // and a valid token yields an empty list.
            if (pendingPermissionsList.isEmpty() && (accessToken == null || accessToken.isExpired())) {
                pendingPermissionsList.add("email");
                pendingPermissionsList.add("user_friends");
                pendingPermissionsList.add("public_profile");
            }

            return pendingPermissionsList;
        }
    }

    /**
     * Set only by fetchDeferredAppLinkData. manualFetchDeferredAppLinkData returns early while it
     * is null, so the fetch that onCreate starts does nothing unless this was set first.
     */
    private Application _application;


    /**
     * Request code for the activities started by shareByMessenger, shareByFacebook and
     * shareImageByMessenger. onActivityResult matches on it to apply the 3-second rule.
     */
    public static final int REQUEST_CODE_SHARE_TO_MESSENGER = 2105345;
    /**
     * Bundle key holding the enum name of pendingAction across activity recreation. onCreate turns
     * it back into a constant with valueOf.
     */
    private static final String PENDING_ACTION_BUNDLE_KEY = "com.superant.lib.facebook:PendingAction";

    /**
     * The flow waiting on a login result. It is written by the public entry points and by
     * requestLogin, and reset to NONE by handlePendingAction before dispatch. NONE means nothing
     * is waiting.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private GameRequestDialog gameRequestDialog;
    /**
     * JSON text with title, message and data that doInvite turns into game request content. A null
     * or malformed value makes doInvite report "failed".
     */
    private String inviteData;
    /**
     * JSON set by share and read later by doShare, possibly only after a login round trip.
     */
    private String shareData;

    /**
     * Static, so one logger is shared by every instance. It is created once by initAppLog, and all
     * the log* methods and purchaseEvent dereference it, so they need onCreate to have reached
     * initAppLog first.
     */
    private static AppEventsLogger appEventsLogger;

    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    /**
     * Wall-clock milliseconds taken when a share activity or a screenshot capture starts, and 0
     * before any. onActivityResult measures the elapsed time against it.
     */
    private long mShareTime = 0;
    /**
     * Refreshed by isFacebookLogined and set true by the login success callback.
     */
    private boolean isLoggedIn = false;

    /**
     * Base64 SHA digest of the app signing certificate, filled by getKeyHash and sent as "KeyHash"
     * in the login JSON. It stays empty if the lookup fails.
     */
    private String _KeyHash = "";
    /**
     * Set true only after every setup step in onCreate succeeds, and reset to false when any of
     * them throws.
     */
    private boolean _isInit = false;

    /**
     * Makes the deferred app-link fetch run at most once per instance. It is set before the
     * asynchronous call, so a second call made while the first is running also returns early.
     */
    private boolean _isDeferredAppLinkData = false;
    /**
     * Records that the client has asked for the deferred link. The result is delivered only once
     * both this flag is true and _fbAdsDeepLink is non-empty, whichever of the two happens last.
     */
    private boolean _isFBAdsDeepLink = false;
    /**
     * JSON from the deferred app-link fetch. The empty string means the fetch has not completed
     * yet.
     */
    private String _fbAdsDeepLink = "";

    /**
     * The order matters: the SDK is activated before any callbacks are registered, and _isInit
     * becomes true only after the key hash, login check and logger setup. The deferred-link fetch
     * runs last so that its own _isInit guard passes. An exception from any step is logged and
     * leaves the plugin uninitialised.
     */
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        try {
            AppEventsLogger.activateApp(activity.getApplication());
            FacebookSdk.setIsDebugEnabled(false);
            FacebookSdk.fullyInitialize();
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

            // One manager is shared by the login, game-request and share callbacks. It must be the
            // same instance that onActivityResult forwards to, or none of these callbacks fire.
            this.callbackManager = CallbackManager.Factory.create();
            // Every login outcome ends in handlePendingAction, so whichever flow set pendingAction
            // before the login is resumed or failed here.
            LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    getAccessTokenMessage(accessToken);
                    // The token is made current before dispatch, because doLogin →
                    // backFBTokenToClient and doGetRequestId both read
                    // AccessToken.getCurrentAccessToken().
                    AccessToken.setCurrentAccessToken(accessToken);
                    isLoggedIn = true;

                    handlePendingAction(true, null);
                }

                public void onCancel() {
                    printLog("FacebookPlugin LoginManager onCancel");
                    // Cancel and error both report "canceled", so the client cannot tell them
                    // apart. Only the log line carries the error text.
                    handlePendingAction(false, "canceled");
                }

                public void onError(FacebookException e) {
                    String err = e.toString();
                    printLog("FacebookPlugin LoginManager onError: " + err);
                    handlePendingAction(false, "canceled");
                }
            });


            // On success it sends {"requestId": id, "toIds": "a,b"}, with the recipient ids joined
            // by commas and no trailing comma. For example, recipients [111, 222] give "111,222".
            // When the result has no request id, no callback is sent at all.
            FacebookCallback callbackGameRequestDialog = new FacebookCallback<GameRequestDialog.Result>() {

                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    Debug.Log("GameRequestDialog Success!");
                    String id = result.getRequestId();
                    if (id != null) {
                        StringBuilder builder = new StringBuilder();
                        List<String> to = result.getRequestRecipients();
                        for (int i = 0; i < to.size(); i++) {
                            String toId = to.get(i);
                            builder.append(toId);
                            if (i < (to.size() - 1))
                                builder.append(",");
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("requestId", id);
                            json.put("toIds", builder.toString());
                        } catch (Exception e) {
                            Debug.Log(e.getMessage());
                        }
                        FacebookBridge.getInstance().callJavascriptInvite(json.toString(), true);
                    }
                }

                @Override
                public void onCancel() {
                    printLog("GameRequestDialog Canceled");
                    FacebookBridge.getInstance().callJavascriptInvite("canceled", true);
                }

                @Override
                public void onError(FacebookException e) {
                    printLog(String.format("GameRequestDialog Error: %s", e.toString()));
                    // An operation-canceled exception is reported as "canceled", like onCancel.
                    // Every other SDK error is reported as "failed".
                    if (e instanceof FacebookOperationCanceledException) {
                        FacebookBridge.getInstance().callJavascriptInvite("canceled", true);
                    } else {
                        FacebookBridge.getInstance().callJavascriptInvite("failed", true);
                    }
                }
            };
            this.gameRequestDialog = new GameRequestDialog(activity);
            this.gameRequestDialog.registerCallback(this.callbackManager, callbackGameRequestDialog);

            // Maps the three share outcomes onto the "success", "canceled" and "failed" strings
            // sent to the client.
            FacebookCallback callbackShareDialog = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(com.facebook.share.Sharer.Result result) {
                    FacebookBridge.getInstance().callJavascriptShare("success", true);
                }

                @Override
                public void onCancel() {
                    Debug.Log("shareDialogCallback onCancel");
                    FacebookBridge.getInstance().callJavascriptShare("canceled", true);
                }

                @Override
                public void onError(FacebookException e) {
                    printLog("shareDialogCallback onError:" + e.toString());
                    FacebookBridge.getInstance().callJavascriptShare("failed", true);
                }
            };

            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, callbackShareDialog);

            // Restores a flow that was waiting on a login before the activity was recreated. An
            // unknown name makes valueOf throw IllegalArgumentException, which the outer catch
            // turns into an uninitialised plugin.
            if (savedInstanceState != null) {
                String pendingName = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
                if (pendingName != null && !pendingName.isEmpty()) {
                    pendingAction = PendingAction.valueOf(pendingName);
                }
            }

            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                }
            };
            // isTracking is checked first so that startTracking runs only once.
            if (!profileTracker.isTracking()) {
                profileTracker.startTracking();
            }

            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                }
            };
            // The key hash is computed here so it is ready before any login JSON is built.
            // isFacebookLogined refreshes isLoggedIn from a stored token.
            getKeyHash(activity);
            isFacebookLogined();
            initAppLog(activity);
            _isInit = true;
            printLog("FacebookPlugin isInit succ:");

            manualFetchDeferredAppLinkData();
        } catch (Exception ex) {
            printLog("FacebookPlugin onCreater e:" + ex.getMessage());
            _isInit = false;
        }
    }

    /**
     * Only the enum name is saved. shareData and inviteData are not, so a restored SHARE action
     * depends on those fields still being set in this instance.
     */
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (outState != null && this.pendingAction != null) {
            outState.putString(PENDING_ACTION_BUNDLE_KEY, this.pendingAction.name());
        }
    }

    /**
     * The SDK callbacks are fed first, for every request code. The two branches below then handle
     * this class's own request codes.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.callbackManager != null) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        printLog("FacebookPlugin onActivityResult:requestCode " + requestCode);
        if (requestCode == UtilsFunction.REQUEST_MEDIA_SCREENSHOT) {
            // On a successful capture, mShareTime is stamped and capture starts. A denied or
            // failed request still notifies the client through callJavascriptScreenshot.
            if (resultCode == Activity.RESULT_OK && data != null) {
                mShareTime = System.currentTimeMillis();
                UtilsFunction.startScreenshot(resultCode, data);
            } else {
                UtilsFunction.callJavascriptScreenshot();
            }
        } else if (requestCode == REQUEST_CODE_SHARE_TO_MESSENGER) {
            // Success is assumed only when the user spent at least 3000 ms in the share activity.
            // Started at t, a return at t+2500 gives no callback, while a return at t+4000 calls
            // callJavascriptMessengerShare(true). mShareTime is not reset here, and a quick return
            // sends nothing.
            if (mShareTime != 0 && (System.currentTimeMillis() - mShareTime) >= 3 * 1000L) {
                FacebookBridge.getInstance().callJavascriptMessengerShare(true);
            }
        }

    }

    /**
     * Stops both trackers. Each null check covers an onCreate that threw before the tracker was
     * created.
     */
    public void onDestroy() {
        if (this.profileTracker != null)
            this.profileTracker.stopTracking();
        if (this.accessTokenTracker != null)
            this.accessTokenTracker.stopTracking();
    }

    /**
     * On success it sends the full token JSON. Otherwise it forwards the error string ("canceled")
     * as the login result.
     */
    private void doLogin(boolean status, String errorMessage) {
        if (status) {
            printLog("[FacebookPlugin] doLogin:isPermissionUpdated");
            backFBTokenToClient();
        } else {
            FacebookBridge.getInstance().callJavascriptLogin(errorMessage, true);
        }
    }

    /**
     * Ignores the login status entirely, so an INVITE reached through a failed login still opens
     * the dialog when it can. A JSON failure leaves the content null, and that makes the guard
     * below report "failed". The filter limits recipients to people who are not already app users.
     */
    private void doInvite() {
        GameRequestContent gameRequestContent = null;
        try {
            JSONObject json = new JSONObject(this.inviteData);
            String title = json.optString("title");
            String message = json.optString("message");
            String data = json.optString("data");
            GameRequestContent.Builder builder = new GameRequestContent.Builder();
            gameRequestContent = builder.setMessage(message)
                    .setTitle(title)
                    .setData(data)
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();
        } catch (Exception e) {
            Debug.Log(e.getMessage());
        }
        if (GameRequestDialog.canShow() && null != gameRequestContent) {
            this.gameRequestDialog.show(gameRequestContent);
        } else {
            FacebookBridge.getInstance().callJavascriptInvite("failed", true);
        }
    }

    /**
     * mode "1" is NATIVE, "5" is WEB and "6" is FEED. Any other value, including the "" returned
     * for a missing field, is AUTOMATIC. A JSON or builder exception is logged and sent as
     * "failed".
     */
    private void doShare(boolean status, String errorMessage) {
        if (status) {
            try {
                JSONObject json = new JSONObject(this.shareData);
                // optString returns "" for missing fields, so a share without a link parses an
                // empty Uri and relies on the builder and dialog to cope.
                String shareTitle = json.optString("title");
                String shareDesc = json.optString("desc");
                String shareLink = json.optString("link");
                String mode = json.optString("mode");
                Debug.Log("FacebookPlugin doShare title:" + shareTitle + " ,desc:" + shareDesc + " ,link:" + shareLink + " ,mode:" + mode);
                // The title becomes the hashtag and desc becomes the quote. The link is the only
                // content URL.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareLink))
                        .setShareHashtag(new ShareHashtag.Builder()
                                .setHashtag(shareTitle).build())
                        .setQuote(shareDesc)
                        .build();
                // Both an unusable dialog here and any exception below become "failed". Success or
                // cancel arrives later through callbackShareDialog.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    if (mode.equals("1")) {
                        shareDialog.show(content, ShareDialog.Mode.NATIVE);
                    } else if (mode.equals("5")) {
                        shareDialog.show(content, ShareDialog.Mode.WEB);
                    } else if (mode.equals("6")) {
                        shareDialog.show(content, ShareDialog.Mode.FEED);
                    } else {
                        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    }
                } else {
                    FacebookBridge.getInstance().callJavascriptShare("failed", true);
                }
            } catch (Exception e) {
                Debug.Log(e.getMessage());
                FacebookBridge.getInstance().callJavascriptShare("failed", true);
            }
        } else {
            FacebookBridge.getInstance().callJavascriptShare(errorMessage, true);
        }
    }

    /**
     * Asynchronously reads me/apprequests with the current token and sends only the first request.
     * For example, data [{"id":"5","data":"x"}, ...] gives {"requestId":"5","requestData":"x"}, an
     * empty data array gives "{}", and a Graph error or bad JSON gives "failed".
     */
    private void doGetRequestId(boolean status, String errorMessage) {
        if (status) {
            GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/apprequests"
                    , new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                Debug.Log("FacebookPlugin get apprequests error" + error.toString());
                                FacebookBridge.getInstance().callJavascriptGetRequestId("failed", true);
                            } else {
                                String jsonStr = response.getRawResponse();
                                Debug.Log("FacebookPlugin get apprequests ret->" + jsonStr);
                                try {
                                    JSONObject json = new JSONObject(jsonStr);
                                    JSONArray arr = json.getJSONArray("data");
                                    JSONObject info = new JSONObject();
                                    if (arr.length() > 0) {
                                        JSONObject first = arr.getJSONObject(0);
                                        String requestId = first.optString("id");
                                        String data = first.optString("data");
                                        // putOpt skips null values. Because optString returns ""
                                        // for a missing field, both keys are still written.
                                        info.putOpt("requestId", requestId);
                                        info.putOpt("requestData", data);
                                    }
                                    FacebookBridge.getInstance().callJavascriptGetRequestId(info.toString(), true);
                                } catch (Exception e) {
                                    Debug.Log(e.getMessage());
                                    FacebookBridge.getInstance().callJavascriptGetRequestId("failed", true);
                                }
                            }
                        }
                    });
            graphRequest.executeAsync();
        } else {
            FacebookBridge.getInstance().callJavascriptGetRequestId(errorMessage, true);
        }
    }

    /**
     * With the null permission lists, isAllPermissionGranted reduces to "token not expired". So a
     * live token runs the action now, and a null or expired one starts a login that resumes the
     * action through the LoginManager callback.
     */
    private void checkPendingAction(Context context) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && pendingAction.isAllPermissionGranted(token)) {
            handlePendingAction(true, null);
        } else {
            this.requestPermission(context, token, pendingAction);
        }
    }

    private void handlePendingAction(boolean status, String errorMessage) {
        Debug.Log("FacebookPlugin handlePendingAction " + status + " " + errorMessage);
        // The action is read and cleared before dispatch. A duplicate login callback then finds
        // NONE and does nothing, and a do* method that starts a new flow is not overwritten
        // afterwards.
        PendingAction previousAction = pendingAction;
        // 记录之前的pendingAction的内容， 并且清空当前的pendingAction的内容
        pendingAction = PendingAction.NONE;
        // NONE has no case, so a login callback with nothing pending only updates the token state.
        switch (previousAction) {
            case LOGIN:
                doLogin(status, errorMessage);
                break;
            case GET_REQUEST_ID:
                doGetRequestId(status, errorMessage);
                break;
            case INVITE:
                doInvite();
                break;
            case SHARE:
                doShare(status, errorMessage);
                break;
        }
    }

    //需要再认证的时候，这里会使用到
    public void requestPermission(Context context, AccessToken accessToken, PendingAction pendingAction) {
        // Read permissions are tried first, and publish permissions are asked for only when no
        // read permission is missing. When both lists are empty no login starts, and pendingAction
        // stays set with no result sent. The context must be an Activity because it is cast.
        Debug.Log("FacebookPlugin requestPermission");
        //如果有未通过授权的readPermission,开始从头授权
        List<String> readPendingPermissionsList = pendingAction.getPendingPermissions(accessToken, 1);
        if (!readPendingPermissionsList.isEmpty()) {
            Debug.Log("request read permission" + Arrays.toString(readPendingPermissionsList.toArray()));
            // The result comes back through the LoginManager callback registered in onCreate,
            // which passes the still-set pendingAction to handlePendingAction.
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, readPendingPermissionsList);
        } else {
            //如果有未通过授权的publishPermission,开始从头授权
            List<String> publishPendingPermissionsList = pendingAction.getPendingPermissions(accessToken, 2);
            if (!publishPendingPermissionsList.isEmpty()) {
                Debug.Log("request publish permission" + Arrays.toString(publishPendingPermissionsList.toArray()));
                LoginManager.getInstance().logInWithPublishPermissions((Activity) context, publishPendingPermissionsList);
            }
        }
    }

    /**
     * pendingAction is cleared so that a stale share or invite is not resumed by this login.
     */
    public void login(Context context) {
        if (false == this._isInit) {
            printLog("[FacebookPlugin] false == this._isInit");
            return;
        }
        pendingAction = PendingAction.NONE;
        // With a usable token, the stored token is returned at once, with no new login.
        if (isAccessTokenValid()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            getAccessTokenMessage(accessToken);
            printLog("[FacebookPlugin] login isAccessTokenValid OK");
            backFBTokenToClient();
            return;
        } else {
            printLog("[FacebookPlugin] login isAccessTokenValid fail");
        }
        // requestLogin sets LOGIN, so the login callback later ends in doLogin.
        requestLogin(context);
    }

    /**
     * Builds the login result from the current token and sends it as JSON. Expires and LastRefresh
     * are whole seconds from integer division of milliseconds, so 1234567 ms becomes 1234. The
     * permission sets are joined with commas, for example "email,public_profile". If building the
     * JSON throws, the raw token string alone is sent instead.
     */
    private void backFBTokenToClient() {
        try {
            JSONObject json = new JSONObject();
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            json.put("Token",accessToken.getToken());
            json.put("UserId",accessToken.getUserId());
            json.put("ApplicationId",accessToken.getApplicationId());
            json.put("Expires",accessToken.getExpires().getTime()/1000);
            json.put("LastRefresh",accessToken.getLastRefresh().getTime()/1000);
            json.put("GraphDomain",accessToken.getGraphDomain());
            json.put("KeyHash",_KeyHash);
            json.put("declined_permissions",TextUtils.join(",",accessToken.getDeclinedPermissions()));
            json.put("permissions",TextUtils.join(",",accessToken.getPermissions()));
            FacebookBridge.getInstance().callJavascriptLogin(json.toString(), true);
        } catch (Exception e) {
            Debug.Log("[FacebookPlugin] doLogin Json error:" + e.getMessage());
            FacebookBridge.getInstance().callJavascriptLogin(Objects.requireNonNull(AccessToken.getCurrentAccessToken()).getToken(), true);
        }
    }

    // 当前 token 存在且未过期时返回 true
    private boolean isAccessTokenValid() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * LOGIN is set before the login activity starts, so the success callback dispatches to
     * doLogin. The context must be an Activity because it is cast.
     */
    private void requestLogin(Context context) {
        pendingAction = PendingAction.LOGIN;
        Debug.Log("request permission");
        List<String> permissions = new ArrayList<String>();
        permissions.add("email");
        permissions.add("public_profile");
        permissions.add("user_friends");
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissions);
    }

    /**
     * Stricter than isAccessTokenValid because it also rejects a token whose string is blank after
     * trimming. isLoggedIn is reset to false first, so any failed check leaves it false. The
     * result of Profile.getCurrentProfile is discarded.
     */
    public boolean isFacebookLogined() {
        Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        isLoggedIn = false;
        if (accessToken != null) {
            if (!accessToken.isExpired()) {
                if (!accessToken.getToken().trim().isEmpty()) {
                    isLoggedIn = true;
                    Debug.Log("FacebookPlugin accessToken.getToken().trim().length() > 0");
                } else {
                    Debug.Log("FacebookPlugin accessToken.getToken().trim().length() == 0");
                }
            } else {
                Debug.Log("FacebookPlugin toJSONObject:" + accessToken.toString());
                Debug.Log("FacebookPlugin accessToken.isExpired() false  getExpires:" + accessToken.getExpires().getTime() + " accessToken.isExpired():" + accessToken.isExpired());
            }
        } else {
            Debug.Log("FacebookPlugin accessToken is null:");
        }

        Debug.Log("FacebookPlugin isLogin:" + isLoggedIn);
        return isLoggedIn;
    }

    /**
     * Clears the pending flow and logs out only when a token exists. No result is sent to the
     * client.
     */
    public void logout() {
        Debug.Log("FacebookPlugin logout");
        if (false == this._isInit) {
            return;
        }
        pendingAction = PendingAction.NONE;
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * shareData is stored before checkPendingAction because doShare reads it either now or after a
     * login completes.
     */
    public void share(Context context, String strShareJson) {
        if (false == this._isInit) {
            return;
        }
        pendingAction = PendingAction.SHARE;
        this.shareData = strShareJson;
        checkPendingAction(context);
    }

    /**
     * Shares desc and link as plain text through ACTION_SEND, limited to the package that
     * checkPackageExist reports installed. When that package is missing, its store page opens
     * instead. The outcome reaches the client only through the 3-second rule in onActivityResult.
     * A JSON error is just logged.
     */
    public void shareByMessenger(Context context, String strShareJson) {
        if (false == this._isInit) {
            return;
        }
        Debug.Log("shareByMessenger:" + strShareJson);
        boolean isInstall = UtilsFunction.getInstance().checkPackageExist(context, "com.facebook.orca");
        if (isInstall) {
            try {
                JSONObject json = new JSONObject(strShareJson);
                String shareDesc = json.optString("desc");
                String shareLink = json.optString("link");
                // Desc and link are separated by a newline: "Play now" and "x" give "Play now\nx".
                String info = shareDesc + "\n" + shareLink;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, info);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage("com.facebook.orca");
                // The launch time is stamped before the activity starts, so the elapsed time
                // measured in onActivityResult includes all the time spent in the other app.
                mShareTime = System.currentTimeMillis();

                safedk_Activity_startActivityForResult((Activity) context, intent,
                        REQUEST_CODE_SHARE_TO_MESSENGER);
            } catch (Exception e) {
                Debug.Log(e.getMessage());
            }
        } else {
            GotoPlayStoreByMessenger(context);
        }
    }

    public void GotoPlayStoreByMessenger(Context context) {
        MessengerUtils messengerUtils = MessengerUtils.INSTANCE;
        messengerUtils.openMessengerInPlayStore(context);
    }

    /**
     * Same intent as shareByMessenger but aimed at a different package, and reusing the same
     * request code, so onActivityResult reports its result through callJavascriptMessengerShare.
     * When the package is missing, nothing happens and nothing is reported.
     */
    public void shareByFacebook(Context context, String strShareJson) {
        if (false == this._isInit) {
            return;
        }
        Debug.Log("shareByFacebook:" + strShareJson);
        boolean isInstall = UtilsFunction.getInstance().checkPackageExist(context, "com.facebook.katana");
        if (isInstall) {
            try {
                JSONObject json = new JSONObject(strShareJson);
                String shareDesc = json.optString("desc");
                String shareLink = json.optString("link");
                String info = shareDesc + "\n" + shareLink;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, info);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage("com.facebook.katana");
                mShareTime = System.currentTimeMillis();

                safedk_Activity_startActivityForResult((Activity) context, intent,
                        REQUEST_CODE_SHARE_TO_MESSENGER);
            } catch (Exception e) {
                Debug.Log(e.getMessage());
            }
        }
    }

    /**
     * Shares the PNG that the screenshot capture wrote to the app files directory.
     * callJavascriptScreenshot runs right after the share starts, without waiting for its result.
     */
    public void shareImageByMessenger(Context context) {
        if (false == this._isInit) {
            return;
        }
        File snsFile = new File(context.getFilesDir(), "/screenshot_image.png");
        Uri pictureUri = UtilsFunction.getFileUri(context, snsFile);
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(pictureUri, "image/png").build();
        MessengerUtils messengerUtils = MessengerUtils.INSTANCE;
        messengerUtils.shareToMessenger((Activity) context, REQUEST_CODE_SHARE_TO_MESSENGER, shareToMessengerParams);
        UtilsFunction.callJavascriptScreenshot();
    }

    /**
     * GET_REQUEST_ID is resumed by doGetRequestId, either at once or after a login.
     */
    public void getRequestId(Context context) {
        if (false == this._isInit) {
            return;
        }
        pendingAction = PendingAction.GET_REQUEST_ID;
        checkPendingAction(context);
    }

    /**
     * Hashes each signing certificate with SHA and Base64-encodes it with DEFAULT flags, which end
     * the text with a newline. When there are several signatures, the last one's hash is the value
     * kept. A failed lookup leaves the previous value in place.
     */
    public void getKeyHash(Context context) {
        try {
            Debug.Log("getPackageName:" + context.getPackageName());
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                _KeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("FacebookPlugin", "KeyHash:" + _KeyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Debug.Log("name not found:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            Debug.Log("no such an algorithm::" + e.toString());
        }
    }

    /**
     * Deletes one app request by id asynchronously with the current token. Success and error are
     * only logged, and the client receives no callback.
     */
    public void deleteRequestId(String requestId) {
        if (false == this._isInit) {
            return;
        }
        GraphRequest deleteRequest = GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(),
                requestId, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Debug.Log("deleteRequestId error" + error.toString());
                        } else {
                            Debug.Log("deleteRequestId ret->" + response.getRawResponse());
                        }
                    }
                });
        deleteRequest.executeAsync();
    }

    /**
     * Builds a JSON-like string by hand with no escaping. Token "abc" with {email, public_profile}
     * gives {"accessToken":"abc","permissions":["email","public_profile"]}, in the set's iteration
     * order. A null token, or one with no permissions, returns the four-character string "null".
     */
    private static String getAccessTokenMessage(AccessToken accessToken) {
        if (accessToken != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("{\"accessToken\":\"").append(accessToken.getToken()).append("\",").append("\"permissions\":[");  //追加accessToken

            Set<String> permissions = accessToken.getPermissions();
            if (!permissions.isEmpty()) {
                boolean isFirst = true;
                for (String s : permissions) {
                    // 拼接 permission, 第一个前面不加 ","
                    if (true == isFirst) {
                        isFirst = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append("\"").append(s).append("\"");  //追加多个permission
                }
                builder.append("]}");  //追加]}

                return builder.toString();

            }
        }
        return "null";
    }

    /**
     * Opens the system chooser titled "Share to". A non-empty "picture" path is shared as an image
     * stream with read permission granted. Otherwise the share is plain text. Errors are only
     * logged, and no result is reported.
     */
    public void shareBySystem(Context context, String strShareJson) {
        if (false == this._isInit) {
            return;
        }
        Debug.Log("shareBySystem: " + strShareJson);
        try {
            JSONObject json = new JSONObject(strShareJson);
            String shareDesc = json.optString("desc");
            String shareTitleDetail = json.optString("title");
            String shareLink = json.optString("link");
            String userIcon = json.optString("picture");

            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);

            //Image Share
            if (!userIcon.isEmpty()) {
                //自定义路径的文件转换为URI
                Uri uri = UtilsFunction.getFileUri(context, new File(userIcon));
                it.putExtra(Intent.EXTRA_STREAM, uri);
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //Here, the image is shared
                it.setType("image/*");
            } else {
                //Text full Share
                it.setType("text/plain");
            }

            // Desc and link are joined with no separator here, unlike the newline used in the
            // app-specific shares. "sms_body" carries the same text.
            it.putExtra(Intent.EXTRA_TEXT, shareDesc + shareLink);
            it.putExtra("sms_body", shareDesc + shareLink);
            it.putExtra(Intent.EXTRA_SUBJECT, shareTitleDetail);

            safedk_Context_startActivity(context, Intent.createChooser(it, "Share to"));
        } catch (Exception e) {
            Debug.Log(e.getMessage());
        }
    }

    /**
     * Can be called before or after the fetch completes. If the result is already cached it is
     * sent now, and otherwise the fetch callback sends it once it arrives.
     */
    public void fbAdsDeepLink() {
        _isFBAdsDeepLink = true;
        callbackToUnityFBAdsDeepLink();
    }

    /**
     * Storing the application first is what lets the guarded fetch below proceed. If onCreate has
     * not finished, the call returns early, and a later call can still start the fetch because the
     * once-only flag was never set.
     */
    public void fetchDeferredAppLinkData(Application application) {
        _application = application;
        manualFetchDeferredAppLinkData();
    }

    /**
     * Three guards must all pass: the plugin is initialised, an Application is known, and no fetch
     * has started yet.
     */
    private void manualFetchDeferredAppLinkData() {
        if (false == this._isInit) {
            Log.w("FaceBookPlugin", "FacebookPlugin manualFetchDeferredAppLinkData this._isInit == false");
            return;
        }
        if (null == _application) {
            Log.w("FaceBookPlugin", "FacebookPlugin manualFetchDeferredAppLinkData null == _application");
            return;
        }
        if (_isDeferredAppLinkData) {
            Log.w("FaceBookPlugin", "FacebookPlugin manualFetchDeferredAppLinkData _isDeferredAppLinkData == true");
            return;
        }
        _isDeferredAppLinkData = true;
        AppLinkData.fetchDeferredAppLinkData(_application,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        //process applink result
                        JSONObject json = new JSONObject();
                        // A found link gives code 0 with ref, isAutoAppLink, targetUri and
                        // promotionCode, where a missing URI or code becomes "". No deferred link
                        // gives {"code":1}.
                        if (appLinkData != null) {
                            //Process applink data
                            try {
                                json.put("code", 0);
                                json.put("ref", appLinkData.getRef());
                                json.put("isAutoAppLink", appLinkData.isAutoAppLink());
                                if (null != appLinkData.getTargetUri()) {
                                    json.put("targetUri", appLinkData.getTargetUri().toString());
                                } else {
                                    json.put("targetUri", "");
                                }

                                if (null != appLinkData.getPromotionCode()) {
                                    json.put("promotionCode", appLinkData.getPromotionCode());
                                } else {
                                    json.put("promotionCode", "");
                                }

                                // The argument bundle is converted in its own try, so a conversion
                                // failure drops only "extras" and keeps the other fields.
                                try {
                                    if (null != appLinkData.getArgumentBundle()) {
                                        String args = BundleJSONConverter.convertToJSON(appLinkData.getArgumentBundle()).toString();
                                        json.put("extras", args);
                                    }
                                } catch (JSONException e) {
                                    printLog("FacebookPlugin onDeferredAppLinkDataFetched: BundleJSONConverter.convertToJSON(appLinkData.getArgumentBundle()) error:" + e.getLocalizedMessage());
                                }
                            } catch (Exception e) {
                                printLog("FacebookPlugin onDeferredAppLinkDataFetched error1:" + e.getMessage());
                            }
                        } else {
                            Debug.Log("FacebookPlugin onDeferredAppLinkDataFetched: appLinkData == null");
                            try {
                                json.put("code", 1);
                            } catch (Exception e) {
                                printLog("FacebookPlugin onDeferredAppLinkDataFetched error2:" + e.getMessage());
                            }
                        }
                        // Cached before delivery, so a later fbAdsDeepLink call can still send it.
                        _fbAdsDeepLink = json.toString();
                        Log.d("FacebookPlugin", "FacebookPlugin onDeferredAppLinkDataFetched: _fbAdsDeepLink:" + _fbAdsDeepLink);
                        callbackToUnityFBAdsDeepLink();
                    }
                }
        );
        Log.d("FacebookPlugin", "FacebookPlugin fetchDeferredAppLinkData::succ");
    }

    private void callbackToUnityFBAdsDeepLink() {
        // Both conditions are needed: the client must have asked, and the fetch must have produced
        // JSON. The second call, from either path, is the one that delivers.
        if (_isFBAdsDeepLink && !_fbAdsDeepLink.isEmpty()) {
            Debug.Log("FacebookPlugin onDeferredAppLinkDataFetched callbackToUnityFBAdsDeepLink1 _isFBAdsDeepLink:" + _isFBAdsDeepLink + " _fbAdsDeepLink:" + _fbAdsDeepLink);
            FacebookBridge.getInstance().callbackToUnityFBAdsDeepLink(_fbAdsDeepLink);
        } else {
            Debug.Log("FacebookPlugin onDeferredAppLinkDataFetched callbackToUnityFBAdsDeepLink2 _isFBAdsDeepLink:" + _isFBAdsDeepLink + " _fbAdsDeepLink:" + _fbAdsDeepLink);
        }
    }

    /**
     * Created once per process because the logger field is static. Later instances reuse the first
     * logger.
     */
    private void initAppLog(Context context) {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
    }

    /**
     * params must be a JSON object and must not be null. Text of two characters or fewer, such as
     * "{}" or "", skips parsing. Only String, Integer and Double values are copied:
     * {"a":"x","n":3,"d":1.5} keeps all three, but booleans, nested objects and integers too large
     * for int (parsed as Long) are dropped. A parse error still logs the event with whatever was
     * copied before it.
     */
    public void logEvent(String evtName, String params) {
        Debug.Log("FacebookPlugin logEventExt evtName::" + evtName);
        Debug.Log("FacebookPlugin logEventExt params::" + params);
        Bundle myParams = new Bundle();
        if (params.length() > 2) {
            try {
                JSONObject json = new JSONObject(params);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object obj = json.get(key);
                    if (obj instanceof String) {
                        String value = (String) json.get(key);
                        myParams.putString(key, value);
                        Debug.Log("logEventExt String key::" + key + " value:" + value);
                    } else if (obj instanceof Integer) {
                        int value = (int) json.get(key);
                        myParams.putInt(key, value);
                        Debug.Log("logEventExt Integer key::" + key + " value:" + value);
                    } else if (obj instanceof Double) {
                        double value = (double) json.get(key);
                        myParams.putDouble(key, value);
                        Debug.Log("logEventExt Double key::" + key + " value:" + value);
                    }
                }
            } catch (Exception e) {
                Debug.Log(e.getMessage());
            }
        }
        appEventsLogger.logEvent(evtName, myParams);
    }

    /**
     * Sends the level as a string parameter on the standard achieved-level event.
     */
    public void logAchieveLevelEvent(String level) {
        Debug.Log("FacebookPlugin logAchieveLevelEvent level:" + level);
        Bundle myParams = new Bundle();
        myParams.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, myParams);
    }

    /**
     * Logs a custom "AdClick" event rather than a standard event name, with the ad type as its
     * only parameter.
     */
    public void logAdClickEvent(String adType) {
        Debug.Log("FacebookPlugin logAdClickEvent adType:" + adType);
        Bundle myParams = new Bundle();
        myParams.putString(AppEventsConstants.EVENT_PARAM_AD_TYPE, adType);
        appEventsLogger.logEvent("AdClick", myParams);
    }

    /**
     * success is sent as an int, so the caller picks its encoding, for example 1 or 0.
     */
    public void logCompleteTutorialEvent(String contentData, String contentId, int success) {
        Debug.Log("FacebookPlugin logCompleteTutorialEvent contentData:" + contentData);
        Debug.Log("FacebookPlugin logCompleteTutorialEvent contentId:" + contentId);
        Debug.Log("FacebookPlugin logCompleteTutorialEvent success:" + success);
        Bundle myParams = new Bundle();
        myParams.putString("fb_content", contentData);
        myParams.putString("fb_content_id", contentId);
        myParams.putInt("fb_success", success);
        appEventsLogger.logEvent("fb_mobile_tutorial_completion", myParams);
    }

    /**
     * totalPrice is parsed before anything is logged, so non-numeric text throws
     * NumberFormatException out of this method. The parsed number becomes the event's value sum,
     * and currency travels only as a parameter.
     */
    public void logInitiateCheckoutEvent(String contentData, String contentId, String contentType, int numItems, int paymentInfoAvailable, String currency, String totalPrice) {
        Debug.Log("FacebookPlugin logInitiateCheckoutEvent contentData:" + contentData);
        Debug.Log("FacebookPlugin logInitiateCheckoutEvent contentId:" + contentId);
        Debug.Log("FacebookPlugin logInitiateCheckoutEvent numItems:" + numItems);
        Debug.Log("FacebookPlugin logInitiateCheckoutEvent paymentInfoAvailable:" + paymentInfoAvailable);
        Debug.Log("FacebookPlugin logInitiateCheckoutEvent currency:" + currency);
        Debug.Log("FacebookPlugin logInitiateCheckoutEvent totalPrice:" + totalPrice);
        double newTotalPrice = Double.parseDouble(totalPrice);
        Bundle myParams = new Bundle();
        myParams.putString("fb_content", contentData);
        myParams.putString("fb_content_id", contentId);
        myParams.putString("fb_content_type", contentType);
        myParams.putInt("fb_num_items", numItems);
        myParams.putInt("fb_payment_info_available", paymentInfoAvailable);
        myParams.putString("fb_currency", currency);
        appEventsLogger.logEvent("fb_mobile_initiated_checkout", newTotalPrice, myParams);
    }

    /**
     * The amount is rounded to whole units, half up: "4.99" logs 5, "2.5" logs 3 and "0.49" logs
     * 0. The unrounded string is also kept as fb_content. currency must be an ISO 4217 code, or
     * Currency.getInstance throws IllegalArgumentException. Items are fixed at 1, with sku sent as
     * the order id.
     */
    public void purchaseEvent(String currency, String totalPrice, String sku) {
        Debug.Log("FacebookPlugin purchaseEvent currency:" + currency);
        Debug.Log("FacebookPlugin purchaseEvent totalPrice:" + totalPrice);
        Debug.Log("FacebookPlugin purchaseEvent sku:" + sku);
        double newTotalPrice = Double.parseDouble(totalPrice);
        Bundle params = new Bundle();
        params.putInt("fb_num_items", 1);
        params.putString("fb_order_id", sku);
        params.putString("fb_currency", currency);
        params.putString("fb_content", totalPrice);
        BigDecimal bigDecimal = BigDecimal.valueOf(newTotalPrice);
        bigDecimal = bigDecimal.setScale(0, RoundingMode.HALF_UP);
        appEventsLogger.logPurchase(bigDecimal, Currency.getInstance(currency), params);
    }

    /**
     * price becomes the event value through Double.parseDouble, so non-numeric text throws before
     * logging.
     */
    public void logSubscribeEvent(String orderId, String currency, String price) {
        Debug.Log("FacebookPlugin logSubscribeEvent currency:" + orderId);
        Debug.Log("FacebookPlugin logSubscribeEvent totalPrice:" + currency);
        Debug.Log("FacebookPlugin logSubscribeEvent sku:" + price);
        Bundle myParams = new Bundle();
        myParams.putString("fb_order_id", orderId);
        myParams.putString("fb_currency", currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE, Double.parseDouble(price), myParams);
    }

    /**
     * Same shape as logSubscribeEvent, using the standard start-trial event name.
     */
    public void logStartTrialEvent(String orderId, String currency, String price) {
        Debug.Log("FacebookPlugin logStartTrialEvent orderId:" + orderId);
        Debug.Log("FacebookPlugin logStartTrialEvent currency:" + currency);
        Debug.Log("FacebookPlugin logStartTrialEvent price:" + price);
        Bundle myParams = new Bundle();
        myParams.putString("fb_order_id", orderId);
        myParams.putString("fb_currency", currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_START_TRIAL, Double.parseDouble(price), myParams);
    }

    /**
     * totalValue becomes the event's value sum. Unparseable text throws NumberFormatException.
     */
    public void logSpendCreditsEvent(String contentData, String contentId, String contentType, String totalValue) {
        Debug.Log("FacebookPlugin logSpendCreditsEvent contentData:" + contentData + " ,contentId:" + contentId +
                " ,contentType:" + contentType + " ,totalValue:" + totalValue);
        Bundle myParams = new Bundle();
        myParams.putString("fb_content", contentData);
        myParams.putString("fb_content_id", contentId);
        myParams.putString("fb_content_type", contentType);
        appEventsLogger.logEvent("fb_mobile_spent_credits", Double.parseDouble(totalValue), myParams);
    }

    /**
     * The standard searched event takes no value sum. success is passed through as an int.
     */
    public void logSearchEvent(String contentType, String contentData, String contentId, String searchString, int success) {
        Debug.Log("FacebookPlugin logSearchEvent contentType:" + contentType);
        Debug.Log("FacebookPlugin logSearchEvent contentData:" + contentData);
        Debug.Log("FacebookPlugin logSearchEvent contentId:" + contentId);
        Debug.Log("FacebookPlugin logSearchEvent searchString:" + searchString);
        Debug.Log("FacebookPlugin logSearchEvent success:" + success);
        Bundle myParams = new Bundle();
        myParams.putString("fb_content_type", contentType);
        myParams.putString("fb_content", contentData);
        myParams.putString("fb_content_id", contentId);
        myParams.putString("fb_search_string", searchString);
        myParams.putInt("fb_success", success);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, myParams);
    }

    /**
     * The rating given becomes the event value, and the maximum goes in as an int parameter. For
     * example, "4" out of 5 logs value 4.0.
     */
    public void logRateEvent(String contentType, String contentData, String contentId, int maxRatingValue, String ratingGiven) {
        Debug.Log("FacebookPlugin logRateEvent contentType:" + contentType);
        Debug.Log("FacebookPlugin logRateEvent contentData:" + contentData);
        Debug.Log("FacebookPlugin logRateEvent contentId:" + contentId);
        Debug.Log("FacebookPlugin logRateEvent maxRatingValue:" + maxRatingValue);
        Debug.Log("FacebookPlugin logRateEvent ratingGiven:" + ratingGiven);
        Bundle myParams = new Bundle();
        myParams.putString("fb_content_type", contentType);
        myParams.putString("fb_content", contentData);
        myParams.putString("fb_content_id", contentId);
        myParams.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, maxRatingValue);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_RATED, Double.parseDouble(ratingGiven), myParams);
    }

    /**
     * Logs the content-view event with price as its value and currency as a string parameter.
     */
    public void logViewContentEvent(String contentType, String contentData, String contentId, String currency, String price) {
        Debug.Log("FacebookPlugin logViewContentEvent contentType:" + contentType);
        Debug.Log("FacebookPlugin logViewContentEvent contentData:" + contentData);
        Debug.Log("FacebookPlugin logViewContentEvent contentId:" + contentId);
        Debug.Log("FacebookPlugin logViewContentEvent currency:" + currency);
        Debug.Log("FacebookPlugin logViewContentEvent price:" + price);
        Bundle myParams = new Bundle();
        myParams.putString("fb_content_type", contentType);
        myParams.putString("fb_content", contentData);
        myParams.putString("fb_content_id", contentId);
        myParams.putString("fb_currency", currency);
        appEventsLogger.logEvent("fb_mobile_content_view", Double.parseDouble(price), myParams);
    }

    /**
     * Always logs value 0.01 in "USD", whatever the registration method.
     */
    public void logCompleteRegistrationEvent(String registrationMethod) {
        Debug.Log("FacebookPlugin logCompleteRegistrationEvent registrationMethod:" + registrationMethod);
        String evtName = "fb_mobile_complete_registration";
        Bundle myParams = new Bundle();
        myParams.putString("fb_currency", "USD");
        myParams.putString("fb_registration_method", registrationMethod);
        appEventsLogger.logEvent(evtName, 0.01, myParams);
    }

    /**
     * Like logAddToCartEvent, but under the standard added-to-wishlist event name.
     */
    public void logAddToWishlistEvent(String contentData, String contentId, String contentType, String currency, String price) {
        Debug.Log("FacebookPlugin logAddToWishlistEvent contentData:" + contentData);
        Debug.Log("FacebookPlugin logAddToWishlistEvent contentId:" + contentId);
        Debug.Log("FacebookPlugin logAddToWishlistEvent contentType:" + contentType);
        Debug.Log("FacebookPlugin logAddToWishlistEvent currency:" + currency);
        Debug.Log("FacebookPlugin logAddToWishlistEvent price:" + price);
        Bundle myParams = new Bundle();
        myParams.putString("fb_content", contentData);
        myParams.putString("fb_content_id", contentId);
        myParams.putString("fb_content_type", contentType);
        myParams.putString("fb_currency", currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, Double.parseDouble(price), myParams);
    }

    /**
     * The price string must parse as a double. Currency is sent only as a parameter and is not
     * checked.
     */
    public void logAddToCartEvent(String contentData, String contentId, String contentType, String currency, String price) {
        Debug.Log("FacebookPlugin logAddToCartEvent contentData:" + contentData);
        Debug.Log("FacebookPlugin logAddToCartEvent contentId:" + contentId);
        Debug.Log("FacebookPlugin logAddToCartEvent contentType:" + contentType);
        Debug.Log("FacebookPlugin logAddToCartEvent currency:" + currency);
        Debug.Log("FacebookPlugin logAddToCartEvent price:" + price);
        Bundle myParams = new Bundle();
        myParams.putString("fb_content", contentData);
        myParams.putString("fb_content_id", contentId);
        myParams.putString("fb_content_type", contentType);
        myParams.putString("fb_currency", currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, Double.parseDouble(price), myParams);
    }

    /**
     * Logs only the success flag, with no value sum.
     */
    public void logAddPaymentInfoEvent(int success) {
        Debug.Log("FacebookPlugin logAddPaymentInfoEvent success:" + success);
        Bundle myParams = new Bundle();
        myParams.putInt("fb_success", success);
        appEventsLogger.logEvent("fb_mobile_add_payment_info", myParams);
    }

    /**
     * The description is the only parameter of the unlocked-achievement event.
     */
    public void logUnlockAchievementEvent(String description) {
        Debug.Log("FacebookPlugin logUnlockAchievementEvent description:" + description);
        Bundle myParams = new Bundle();
        myParams.putString("fb_description", description);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, myParams);
    }

    /**
     * Static so the anonymous SDK callbacks can use it. Each message goes to the local debug log
     * and is also forwarded to the client through UtilsFunction.
     */
    public static void printLog(String log) {
        Debug.Log(log);
        UtilsFunction.getInstance().callJavascriptPrintLog(log);
    }

    /**
     * Writes a fixed trace line through the imported Logger, then starts the activity for a
     * result. A null intent is ignored, so no result ever returns for that request code.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same tracing as above for a plain startActivity. A null intent returns quietly without
     * starting anything.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
