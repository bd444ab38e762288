/*
 * Receives Firebase Cloud Messaging deliveries and registration tokens and forwards them through
 * the FirebaseBridge singleton. Each incoming message is flattened into one JSON object:
 * notification fields are stored under "Data_"-prefixed keys, then every data-payload entry is
 * added under its own key. The object's string form goes to the bridge, which posts it to the main
 * thread for the listener. A new non-empty token goes both to the bridge and to AdjustBridge.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quadarix.proxysdkandroidlibrary.adjust.AdjustBridge;
import com.quadarix.proxysdkandroidlibrary.util.Debug;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CrazyFoxFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Debug.Log("CrazyFoxFirebaseMessagingService onMessageReceived From: " + remoteMessage.getFrom());
        if (!remoteMessage.getData().isEmpty()) {
            scheduleJob();
        }

        JSONObject result = new JSONObject();
        try {
            // Data-only messages have no notification, so for them the JSON holds only the
            // data-payload entries.
            if (null != remoteMessage.getNotification()) {
                // Android's JSONObject.put removes the key when the value is null, so notification
                // fields the sender left unset are simply absent from the JSON.
                result.put("Data_link", remoteMessage.getNotification().getLink());
                result.put("Data_count", remoteMessage.getNotification().getNotificationCount());
                result.put("Data_priority", remoteMessage.getNotification().getNotificationPriority());
                result.put("Data_eventTime", remoteMessage.getNotification().getEventTime());
                result.put("Data_body", remoteMessage.getNotification().getBody());
                result.put("Data_bodyLocKey", remoteMessage.getNotification().getBodyLocalizationKey());
                result.put("Data_channelId", remoteMessage.getNotification().getChannelId());
                result.put("Data_clickAction", remoteMessage.getNotification().getClickAction());
                result.put("Data_color", remoteMessage.getNotification().getColor());
                result.put("Data_icon", remoteMessage.getNotification().getIcon());
                result.put("Data_sound", remoteMessage.getNotification().getSound());
                result.put("Data_tag", remoteMessage.getNotification().getTag());
                result.put("Data_ticker", remoteMessage.getNotification().getTicker());
                result.put("Data_title", remoteMessage.getNotification().getTitle());
                result.put("Data_titleLocKey", remoteMessage.getNotification().getTitleLocalizationKey());
                result.put("Data_defaultLightSettings", remoteMessage.getNotification().getDefaultLightSettings());
                result.put("Data_defaultSound", remoteMessage.getNotification().getDefaultSound());
                result.put("Data_defaultVibrateTimings", remoteMessage.getNotification().getDefaultVibrateSettings());
                result.put("Data_localOnly", remoteMessage.getNotification().getLocalOnly());
                result.put("Data_sticky", remoteMessage.getNotification().getSticky());
                result.put("Data_imageUrl", remoteMessage.getNotification().getImageUrl());
            }
            if (!remoteMessage.getData().isEmpty()) {
                Map<String, String> data = remoteMessage.getData();
                Set<String> keySet = data.keySet();
                // Data entries are written after the notification fields, so a data key that
                // matches one overwrites it; for example, a data key "Data_title" replaces the
                // notification title.
                for (String key : keySet) {
                    Debug.Log("CrazyFoxFirebaseMessagingService key:" + key + "  value:" + data.get(key));
                    result.put(key, data.get(key));
                }
                // The "elva" flag is only logged here; it is still forwarded like any other key by
                // the loop above.
                if ("yes".equals(remoteMessage.getData().get("elva"))) {
                    Debug.Log("CrazyFoxFirebaseMessagingService onMessageReceived elva.yes");
                }
            } else {
                Debug.Log("CrazyFoxFirebaseMessagingService onMessageReceived remoteMessage.getData().isEmpty()");
            }
            // With no notification and an empty data map this is "{}", which is still forwarded.
            String msg = result.toString();
            Debug.Log("CrazyFoxFirebaseMessagingService onMessageReceived remoteMessage.getNotification() result:" + msg);
            // The bridge posts this to the main looper, and the string is dropped there if no
            // FirebaseListener has been set.
            FirebaseBridge.getInstance().callJavascriptFirebaseRemoteMessageCallback(msg);
        } catch (JSONException e) {
            Debug.Log("CrazyFoxFirebaseMessagingService onMessageReceived remoteMessage.getNotification() error:" + e.getMessage());
        }
    }

    /**
     * Called when a new registration token is issued.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Debug.Log("CrazyFoxFirebaseMessagingService:onNewToken:" + token);

        // Token refreshes reach the bridge here, which caches them so a listener attached later
        // can still receive them.
        sendRegistrationToServer(token);
    }


    private void sendRegistrationToServer(String token) {
        // TextUtils.isEmpty is true for both null and "", so neither kind of token is forwarded to
        // the bridge or to AdjustBridge.
        if (!TextUtils.isEmpty(token)) {
            FirebaseBridge.getInstance().callJavascriptRegisterCallback(token);
            AdjustBridge.getInstance().setPushNotification(token, null);
        }
    }

    private void scheduleJob() {
    }

}
