/*
 * Checks that CrazyFoxFirebaseMessagingService forwards incoming pushes and new tokens to the game
 * as FirebaseListener messages, and that a new token also reaches AIHelp. Each test gets a started
 * app and a created service, with the messages from that setup cleared.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.HostedTest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class CrazyFoxFirebaseMessagingServiceTest extends HostedTest {
    private CrazyFoxFirebaseMessagingService service;

    @Before
    public void startAppAndService() {
        start(null);
        service = Robolectric.buildService(CrazyFoxFirebaseMessagingService.class).create().get();
        idle(0);
        // Cleared so each test sees only the messages its own calls cause.
        messages.clear();
    }

    @Test
    public void pushMessageReachesGameAsJson() throws Exception {
        Bundle push = new Bundle();
        push.putString("from", "123456789012");
        // The gcm.n.* keys form the notification part of the message; reward is a plain data
        // entry.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Free spins");
        push.putString("gcm.n.body", "Come back");
        push.putString("reward", "gems");
        service.onMessageReceived(new RemoteMessage(push));
        idle(0);
        List<String> received = messages("FirebaseListener.remoteMessageCallback");
        assertEquals(1, received.size());
        String json = received.get(0);
        // The JSON sits between the first '{' and the last character of the message.
        JSONObject message = new JSONObject(json.substring(json.indexOf('{'), json.length() - 1));
        // The notification title and body arrive as Data_title and Data_body next to the data
        // entries.
        assertEquals("Free spins", message.getString("Data_title"));
        assertEquals("Come back", message.getString("Data_body"));
        assertEquals("gems", message.getString("reward"));
    }

    @Test
    public void newTokenReachesGameAndAIHelp() {
        service.onNewToken("tok-1");
        idle(0);
        assertEquals("[FirebaseListener.registerCallback[tok-1]]", messages("FirebaseListener").toString());
        // The same token is also passed to AIHelp, which logs it as a FIREBASE push token.
        assertTrue(ShadowLog.getLogsForTag("AIHelpSupport").stream().anyMatch(item -> item.msg.equals("push token (FIREBASE): tok-1")));
    }
}
