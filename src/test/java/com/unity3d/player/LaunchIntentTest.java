/*
 * Checks how launch intents reach the game. A deep link's query is stored on the application, and
 * a later link also arrives through the halfwayLink listener call. Push extras of the start intent
 * are sent once as JSON to the extras listener and handed out once by getPushData.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class LaunchIntentTest extends HostedTest {
    private static final String EXTRAS = "NativeToolListener.intentExtrasMessageCallback[";

    @Test
    public void deeplinkQueryIsStoredAndNewOneGoesToHalfwayLink() throws Exception {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("crazyfox://open?code=1")));
        assertEquals("code=1", CrazyFoxApplication.getInstance().deeplinkData);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("crazyfox://open?code=2")));
        // The test polls real time rather than idling the looper, up to 50 tries of 100 ms, about
        // five seconds, stopping at the first halfwayLink message.
        for (int i = 0; i < 50 && messages("NativeToolListener.halfwayLink").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList("NativeToolListener.halfwayLink[code=2]"), messages("NativeToolListener.halfwayLink"));
        assertEquals("code=2", CrazyFoxApplication.getInstance().deeplinkData);
    }

    @Test
    public void pushExtrasAreHeldForListenerAndConsumedByGetPushData() throws Exception {
        start(new Intent().putExtra("push_id", "p1").putExtra("count", 5));
        idle(3000);
        List<String> delivered = messages(EXTRAS);
        assertEquals(1, delivered.size());
        // Cuts off the prefix and the closing bracket, leaving the JSON argument, in which the
        // extra 5 comes back as the string "5".
        String json = delivered.get(0).substring(EXTRAS.length(), delivered.get(0).length() - 1);
        JSONObject extras = new JSONObject(json);
        assertEquals("p1", extras.getString("push_id"));
        assertEquals("5", extras.getString("count"));
        assertEquals(json, FirebaseBridge.getInstance().getPushData());
        // The first call consumed the held data, so a second call gives an empty string.
        assertEquals("", FirebaseBridge.getInstance().getPushData());
    }
}
