/*
 * Bridges a host's JSON-string calls to the AIHelp customer-support SDK. initialize registers this
 * object as the SDK's init and session callback, and onAIHelpInitialized sets the launched flag
 * that gates updateLanguage, updateUserInfo and the show methods, so those return early until the
 * SDK reports success. updateUserInfo turns user fields and an FCM token from JSON into a
 * UserConfig, and showAIHelp reuses the same JSON to push user info before opening the support UI.
 * Session callbacks keep a flag that isInAIHelp exposes.
 */
package com.quadarix.proxysdkandroidlibrary.aihelp;

import android.content.Context;
import android.util.Log;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

import java.util.Iterator;
import java.util.Objects;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;

import org.json.JSONObject;

public class AIHelpPlugin implements OnAIHelpSessionOpenCallback, OnAIHelpSessionCloseCallback, OnAIHelpInitializedCallback {
    //AIHelp SDK 是否初始化完成
    private Boolean isLaunched = false;

    //当前语言
    private String language = "en";

    //firebase push token
    private String _firebaseToken = "";

    /**
     * Set by the session open callback, cleared by the close callback, read by isInAIHelp.
     */
    private Boolean _isInAIHelpDialog = false;


    /**
     * Last UserId taken from updateUserInfo; setPushTokenToAIHelp only reports once this is
     * non-empty.
     */
    private String _userId = "";

    /**
     * Once true, setPushTokenToAIHelp sends nothing more; this class never resets it.
     */
    private boolean _isPushTokenReportedSucc = false;

    //配置信息
    private final String appKey = "YOUR_AIHELP_APP_KEY";

    //配置信息
    private final String domain = "helpdesk.example";

    //配置信息
    private final String appId = "YOUR_AIHELP_APP_ID";


    /**
     * A null context only logs. An exception from init is caught and logged, and it also skips the
     * callback registration in the same try block, so isLaunched stays false and the gated methods
     * keep returning early.
     */
    public void initialize(Context context) {

        Debug.Log("AIHelpPlugin initialize");

        if (context != null) {
            // Reset to the same language passed to init, so updateLanguage compares against what
            // the SDK was started with.
            this.language = "en";
            try {
                //sdk 初始化
                AIHelpSupport.init(context, this.appKey, this.domain, this.appId, this.language);
                AIHelpSupport.setOnAIHelpSessionOpenCallback(this);
                AIHelpSupport.setOnAIHelpSessionCloseCallback(this);
                AIHelpSupport.setOnAIHelpInitializedCallback(this);
            } catch (Exception e) {
                Debug.Log("AIHelpPlugin initialize error:" + e.getMessage());
            }
        } else {
            Debug.Log("AIHelpPlugin initialize failed");
        }
    }


    @Override
    public void onAIHelpInitialized(boolean status, String message) {
        // This is the only place the launched flag turns true, and only when the SDK succeeded.
        isLaunched = status;
        Debug.Log("AIHelpPlugin onAIHelpInitialized status:" + status + " message:" + message);
    }


    /**
     * 更新AIHelpSDK的语言设置
     */
    public void updateLanguage(String lan)
    {
        if (!this.isLaunched) {
            Debug.Log("AIHelpPlugin is not launched!" + lan);
            return;
        }
        //update language
        if (Objects.equals(lan, this.language)) {
            Debug.Log("AIHelpPlugin lan == this.language");
            return;
        }

        // Reached only when launched and lan differs from the stored value; after initialize, "en"
        // returns above while "fr" is sent here.
        Debug.Log("AIHelpPlugin updateLanguage:" + lan + "  isLaunched:" + isLaunched);

        AIHelpSupport.updateSDKLanguage(lan);
        // Stored only after the SDK call, so if that call throws, the old language is kept.
        this.language = lan;
    }


    public void updateUserInfo(String jsonData) {

        if (!this.isLaunched) {
            Debug.Log("AIHelpPlugin updateUserInfo AIHelpSupport is not launched:" + jsonData);
            return;
        }

        Debug.Log("AIHelpPlugin updateUserInfo params:" + jsonData);

        // Length 2 or less covers "" and "{}", which are skipped without any SDK call.
        if (jsonData.length() > 2) {
            try {

                // Fields missing from the JSON are sent as empty strings.
                String UserId = "", UserName = "", UserTags = "";

                Log.d("AIHelpPlugin", "AIHelpPlugin updateUserInfo::1");

                JSONObject jsonObject = new JSONObject(jsonData);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Each value is cast to String, so a non-string value such as a numeric UserId
                    // throws, lands in the catch below, and nothing is sent. Other keys are
                    // ignored here but still travel in the custom data, which is the whole JSON.
                    switch (key) {
                        case "UserId":
                            UserId = (String) jsonObject.get(key);
                            _userId = UserId;
                            Debug.Log("AIHelpPlugin updateUserInfo::UserId");
                            break;
                        case"UserName":
                            UserName = (String) jsonObject.get(key);
                            Debug.Log("AIHelpPlugin updateUserInfo::UserName");
                            break;
                        case "UserTags":
                            UserTags = (String) jsonObject.get(key);
                            Debug.Log("AIHelpPlugin updateUserInfo::UserName");
                            break;
                        case "FirebaseToken":
                            // Kept in the field, so a later call without this key still takes the
                            // push branch with the earlier token.
                            _firebaseToken = (String) jsonObject.get(key);
                            Debug.Log("AIHelpPlugin updateUserInfo::UserName");
                            break;
                    }
                }
                Debug.Log("AIHelpPlugin updateUserInfo::2");
                // Both branches send the same UserConfig; this one also registers the stored token
                // under the FIREBASE platform.
                if(!_firebaseToken.isEmpty() ) {

                    AIHelpSupport.updateUserInfo(new UserConfig.Builder().setUserId(UserId)
                            .setUserName(UserName)
                            .setUserTags(UserTags)
                            .setCustomData(jsonObject.toString())
                            .build());

                    AIHelpSupport.setPushTokenAndPlatform(_firebaseToken, PushPlatform.FIREBASE);

                    Debug.Log("AIHelpPlugin updateUserInfo _firebaseToken != null");
                } else {
                    AIHelpSupport.updateUserInfo(new UserConfig.Builder().setUserId(UserId)
                            .setUserName(UserName)
                            .setUserTags(UserTags)
                            .setCustomData(jsonObject.toString())
                            .build());

                    Debug.Log("AIHelpPlugin updateUserInfo _firebaseToken == null");
                }
            } catch (Exception e) {
                // Fields assigned before a failure, such as _userId or _firebaseToken, keep their
                // new values.
                Log.e("AIHelpPlugin", "AIHelpPlugin updateUserInfo error::>>" + e.getMessage());
            }
        }
    }

    /**
     * All four public show methods delegate to showAIHelp unchanged, so they behave identically.
     */
    public void showConversation(String jsonData) {
        showAIHelp(jsonData);
    }

    public void showAllFAQSections(String jsonData) {
        showAIHelp(jsonData);
    }

    public void showFAQSection(String jsonData) {
        showAIHelp(jsonData);
    }

    public void showOperation(String jsonData) {
        showAIHelp(jsonData);
    }

    /**
     * Runs updateUserInfo on the same JSON first, then parses it again for enterId and welcomeMsg.
     */
    private void showAIHelp(String jsonData) {
        if (!isLaunched) {
            Debug.Log("AIHelpPlugin showAIHelp is not launched:" + jsonData);
            return;
        }
        //更新用户信息
        updateUserInfo(jsonData);

        //从json数据中提取入口ID和欢迎信息
        String enterID = "E001";
        // Defaults used when keys are absent or parsing fails; {"enterId":"E002"} opens entrance
        // E002 with no welcome message.
        String welcomeMsg = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                switch (key) {
                    case "enterId":
                        enterID = (String) jsonObject.get(key);
                        break;

                    case "welcomeMsg":
                        welcomeMsg = (String) jsonObject.get(key);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //调用AIHelp的Show方法
        Debug.Log("AIHelpPlugin showAIHelp params:" + jsonData + ",enterId:" + enterID + ",welcomeMsg:" + welcomeMsg);

        // A non-empty message needs the ApiConfig builder; otherwise the plain entrance-id
        // overload is enough.
        if(welcomeMsg.length() > 0) {
            AIHelpSupport.show(new ApiConfig.Builder()
                    .setEntranceId(enterID)
                    .setWelcomeMessage(welcomeMsg)
                    .build());
        } else {
            AIHelpSupport.show(enterID);
        }

    }



    /**
     * @function 上报token给AIHelp
     * @param fcmToken  FCM token
     */
    public void setPushToken(String fcmToken) {
        // Not gated on isLaunched, unlike the other public methods: stores the token, sends it,
        // then tries the one-time user-id report.
        _firebaseToken = fcmToken;

        AIHelpSupport.setPushTokenAndPlatform(fcmToken, PushPlatform.FIREBASE);
        setPushTokenToAIHelp();

        Debug.Log("[AIHelpPlugin] setPushToken fcmToken::" + _firebaseToken);
    }


    /**
     * Sends a UserConfig holding only the user id, at most once per instance. A setPushToken
     * before any updateUserInfo with a UserId skips this; the first call after a UserId is known
     * sends it.
     */
    void setPushTokenToAIHelp() {
        //仅在已知用户ID且尚未上报时上报一次
        if (!_isPushTokenReportedSucc && !_userId.isEmpty()) {

            AIHelpSupport.updateUserInfo(new UserConfig.Builder().setUserId(_userId)
                    .build());

            // Marked as reported as soon as the call returns.
            _isPushTokenReportedSucc = true;

            Debug.Log("[AIHelpPlugin] setPushTokenToAIHelp succ::" + _firebaseToken);
        }
    }

    @Override
    public void onAIHelpSessionOpened() {
        _isInAIHelpDialog = true;
    }

    @Override
    public void onAIHelpSessionClosed() {
        _isInAIHelpDialog = false;
    }

    public boolean isInAIHelp() {
        return _isInAIHelpDialog;
    }
}
