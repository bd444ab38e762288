/*
 * Checks the app's start as the game's host performs it. The player view becomes the launcher
 * activity's content, no telephony listener is left registered, the TA bridge holds the running
 * application, and the speed-user flag stays off. A second test gives the app's own package
 * another application class name and reruns onCreate, which must then set the flag.
 */
package com.unity3d.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.quadarix.proxysdkandroidlibrary.ta.TaBridge;
import com.unity3d.player.example.GameHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

public class AppStartTest extends HostedTest {
    @Test
    public void startsApplicationThenLauncherActivityWithPlayerAsContent() {
        start(null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof CrazyFoxUnityPlayer);
        assertNull(shadowOf(activity.getSystemService(TelephonyManager.class)).getListener());
        assertSame(RuntimeEnvironment.getApplication(), ReflectionHelpers.getField(TaBridge.getInstance(), "_application"));
        assertFalse(CrazyFoxApplication.IsSpeedUser);
    }

    @Test
    @Config(application = CrazyFoxApplication.class)
    public void otherLaunchClassMarksSpeedUser() {
        CrazyFoxApplication app = (CrazyFoxApplication) RuntimeEnvironment.getApplication();
        // The class name is changed before onCreate runs, so the check made during start sees the
        // foreign loader name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(GameHost.PACKAGE).applicationInfo.className = "com.speed.Loader";
        app.onCreate();
        assertTrue(CrazyFoxApplication.IsSpeedUser);
    }
}
