package com.unity3d.player;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.unity3d.player.example.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsApplicationThenLauncherActivityWithPlayerAsContent() {
        CrazyFoxActivity activity = GameHost.startApp(null).get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof CrazyFoxUnityPlayer);
    }
}
