/*
 * Static notch state: a display cutout and a notch flag, both read by
 * NativeTool.getNotchScreenData, which also rewrites the flag.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import android.view.DisplayCutout;

public class NotchScreenFunction {
    /**
     * vivo 刘海屏
     */
    private static final int VIVO_NOTCH = 0x00000020;
    /**
     * vivo 圆角
     */
    private static final int VIVO_FILLET = 0x00000008;

    public static DisplayCutout displayCutout;
    public static boolean mIsNotchScreen = false;
}
