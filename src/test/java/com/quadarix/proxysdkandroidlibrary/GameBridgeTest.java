/*
 * Checks BaseJavaWrapper in both directions. Messages to the game arrive on the main thread
 * whichever thread sends them, and only once a bridge is set. The native-log keys switch JavaDebug
 * on and off, and the test getters and StringToInt give the values asserted.
 */
package com.quadarix.proxysdkandroidlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.unity3d.player.HostedTest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class GameBridgeTest extends HostedTest {
    @Test
    public void messagesReachGameOnMainThreadFromAnyThreadOnlyAfterRegistration() throws Exception {
        // Sent before launch and before any bridge is set; the last assertion checks that it never
        // turns up.
        BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_TEST", "early");
        start(null);
        List<String> received = new CopyOnWriteArrayList<>();
        BaseJavaWrapper.getInstance().setJavaToCSharpBridge((key, param) ->
                received.add(key + "=" + param + "@" + (Looper.myLooper() == Looper.getMainLooper())));
        Thread worker = new Thread(() -> BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_TEST", "worker"));
        worker.start();
        // Joining first fixes the order: the worker's message is sent before the main thread's.
        worker.join();
        BaseJavaWrapper.getInstance().JavaSendUnityMessage("CC_TEST", "main");
        idle(0);
        // Any other keys received are dropped, leaving only this test's messages.
        received.removeIf(m -> !m.startsWith("CC_TEST="));
        assertEquals(Arrays.asList("CC_TEST=worker@true", "CC_TEST=main@true"), received);
        assertTrue(messages("BaseJavaJni.JavaSendUnityMessage[CC_TEST").isEmpty());
    }

    @Test
    public void logSwitchTurnsNativeLogOnAndOff() {
        start(null);
        BaseJavaWrapper.getInstance().UnitySendMessage(Const.CF_Native_Log_ON, "");
        idle(0);
        assertTrue(JavaDebug.IsDebug());
        BaseJavaWrapper.getInstance().UnitySendMessage(Const.CF_Native_Log_OFF, "");
        idle(0);
        assertFalse(JavaDebug.IsDebug());
    }

    @Test
    public void testGettersAnswerAndStringToIntFallsBack() {
        start(null);
        BaseJavaWrapper wrapper = BaseJavaWrapper.getInstance();
        assertTrue(wrapper.GetBoolean(Const.TEST_GET_BOOL_VALUE, ""));
        assertEquals("CrazyFox", wrapper.GetString(Const.TEST_GET_STRING_VALUE, ""));
        assertEquals(999, wrapper.GetInt(Const.TEST_GET_INT_VALUE, ""));
        assertEquals(42, wrapper.StringToInt("42", -1));
        // "4x" is not a number and 3000000000 is above the int limit of 2147483647, so both fall
        // back to -1.
        assertEquals(-1, wrapper.StringToInt("4x", -1));
        assertEquals(-1, wrapper.StringToInt("3000000000", -1));
    }
}
