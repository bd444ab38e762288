package com.unity3d.player;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

public class AppStartTest extends HostedTest {
    @Test
    public void startsApplicationThenLauncherActivityWithPlayerAsContent() {
        start(null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof CrazyFoxUnityPlayer);
    }
}
