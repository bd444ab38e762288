/*
 * Drives AIHelpBridge against the AIHelpSupport SDK and checks what reaches the SDK by reading its
 * log lines under the AIHelpSupport tag. Each test sends calls through the bridge, runs idle so
 * queued work completes, then reads the log back through sdkLog. A session opened in one test is
 * closed after it, so the next test starts without one.
 */
package com.quadarix.proxysdkandroidlibrary.aihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.HostedTest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.aihelp.init.AIHelpSupport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AIHelpBridgeTest extends HostedTest {
    private static List<String> sdkLog() {
        // Drops the first entry under the tag, so the assertions compare only the entries logged
        // after it.
        return ShadowLog.getLogsForTag("AIHelpSupport").stream().skip(1).map(l -> l.msg).collect(Collectors.toList());
    }

    @After
    public void closeSession() {
        // Runs after every test, so a session left open by a test does not carry into the next
        // one.
        AIHelpSupport.close();
    }

    @Test
    public void showConversationOpensSessionWithUserInfo() {
        start(null);
        AIHelpBridge bridge = AIHelpBridge.getInstance();
        bridge.showConversation("{\"UserId\":\"u1\",\"UserName\":\"Fox\"}");
        // The session is not open after idle(0) but is open after idle(500).
        idle(0);
        assertFalse(bridge.isInAIHelp());
        idle(500);
        assertTrue(bridge.isInAIHelp());
        assertEquals("session opened: entrance E001 (language en)", sdkLog().get(sdkLog().size() - 1));
        AIHelpSupport.close();
        assertFalse(bridge.isInAIHelp());
    }

    @Test
    public void bridgeCallsReachTheSdk() {
        start(null);
        AIHelpBridge bridge = AIHelpBridge.getInstance();
        bridge.updateLanguage("en");
        bridge.updateLanguage("de");
        bridge.setPushToken("tok");
        bridge.updateUserInfo("{\"UserId\":\"u1\",\"UserTags\":\"vip\"}");
        idle(0);
        // Only the second language appears. The token line appears twice: once from setPushToken
        // and again right after the user info line. That user info prints the missing UserName as
        // empty, and its customData holds the whole JSON that was passed in.
        assertEquals(Arrays.asList("language: de", "push token (FIREBASE): tok",
                "user info: UserConfig{userId=u1, userName=, userTags=vip, customData={\"UserId\":\"u1\",\"UserTags\":\"vip\"}}",
                "push token (FIREBASE): tok"), sdkLog());
        bridge.showFAQSection("{\"enterId\":\"E002\"}");
        idle(0);
        // Each later show call comes after a close, so it opens its own session. All three
        // sessions keep the language de set above.
        AIHelpSupport.close();
        bridge.showAllFAQSections("{\"enterId\":\"E003\",\"welcomeMsg\":\"hi\"}");
        idle(0);
        AIHelpSupport.close();
        bridge.showOperation("{\"enterId\":\"E004\"}");
        idle(0);
        assertTrue(bridge.isInAIHelp());
        assertEquals(Arrays.asList("session opened: entrance E002 (language de)",
                "session opened: ApiConfig{entranceId=E003, welcomeMessage=hi} (language de)",
                "session opened: entrance E004 (language de)"),
                sdkLog().stream().filter(l -> l.startsWith("session opened")).collect(Collectors.toList()));
    }
}
