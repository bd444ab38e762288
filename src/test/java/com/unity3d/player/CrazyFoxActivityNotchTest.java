/*
 * Checks that a display cutout dispatched to the decor view is reported by NativeTool as notch
 * JSON.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.quadarix.proxysdkandroidlibrary.core.NativeTool;

import org.junit.Test;

public class CrazyFoxActivityNotchTest extends HostedTest {
    @Test
    public void cutoutOfWindowInsetsIsReportedAsNotch() {
        start(null);
        // An 80 px top inset and one bounding rect from x 400 to 680, so the expected JSON has
        // width 680 - 400 = 280, height 80 and isNotchScreen 1.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertEquals("{\"safeInsetLeft\":0,\"safeInsetBottom\":0,\"safeInsetRight\":0,\"safeInsetTop\":80,"
                + "\"rects\":[{\"left\":400,\"bottom\":80,\"right\":680,\"top\":0,\"width\":280,\"height\":80}],\"isNotchScreen\":1}",
                NativeTool.getInstance().getNotchScreenData());
    }
}
