/*
 * Simulates an on-screen keyboard by shrinking the display height, since Robolectric reports that
 * as the visible frame. It checks the height UtilsFunction reports and the callbacks sent to
 * Unity.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.HostedTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

public class KeyboardHeightTest extends HostedTest {
    /** Under Robolectric a view's visible display frame is the display's size. */
    private void layoutWithVisibleHeight(int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        // The layout pass after the height change gives the layout listener the new frame.
        activity.getWindow().getDecorView().requestLayout();
        idle(100);
    }

    @Test
    public void visibleFrameChangesReportKeyboardHeight() {
        start(null);
        layoutWithVisibleHeight(400);
        layoutWithVisibleHeight(220);
        // 250 is 470 minus 220, so the height is measured against 470, not against the earlier
        // 400. The 400 layout sends no callback.
        assertEquals(250, UtilsFunction.getInstance().getVirtualKeyboardHeight(activity));
        layoutWithVisibleHeight(470);
        assertEquals(0, UtilsFunction.getInstance().getVirtualKeyboardHeight(activity));
        assertEquals(Arrays.asList("NativeToolListener.callbackToUnityVirtualKeyboardHeight[250]",
                "NativeToolListener.callbackToUnityVirtualKeyboardHeight[0]"), messages("NativeToolListener.callbackToUnityVirtualKeyboardHeight"));
    }
}
