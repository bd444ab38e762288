package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.adjust.AdjustBridge;
import com.quadarix.proxysdkandroidlibrary.ads.AdsWrapper;
import com.quadarix.proxysdkandroidlibrary.aihelp.AIHelpBridge;
import com.quadarix.proxysdkandroidlibrary.aliyun.AliyunWrapper;
import com.quadarix.proxysdkandroidlibrary.core.NativeTool;
import com.quadarix.proxysdkandroidlibrary.core.NotchScreenFunction;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookBridge;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.ta.TaBridge;
import com.quadarix.proxysdkandroidlibrary.util.LocalAlarmManager;
import com.quadarix.proxysdkandroidlibrary.util.NotificationUtils;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;
import com.unity3d.player.example.GameHost;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that start the app as the game's host does. Each test class runs in its own
 * JVM; between the tests of one class the app's singletons are dropped, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    private static final Class<?>[] SINGLETONS = {BaseJavaWrapper.class, UtilsFunction.class, NativeTool.class,
            AdjustBridge.class, AIHelpBridge.class, FacebookBridge.class, FirebaseBridge.class, InAppBillingBridge.class,
            TaBridge.class, AdsWrapper.class, AliyunWrapper.class, LocalAlarmManager.class, NotificationUtils.class};

    static {
        // Firebase work of the last test can outlive it in this JVM and throw once Robolectric has reset
        // the package manager. Crashlytics hands such an exception on to the default handler, and ends
        // the JVM when there is none; this one prints it, as the JVM does without Crashlytics.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Every call that reached a listener of the game's, as "Type.method[args]". */
    protected final List<String> messages = new CopyOnWriteArrayList<>();
    protected ActivityController<CrazyFoxActivity> controller;
    protected CrazyFoxActivity activity;

    /** Starts the launcher activity with the intent, then registers the game's listeners. */
    protected CrazyFoxActivity start(Intent intent) {
        controller = GameHost.startApp(intent);
        activity = controller.get();
        GameHost.registerListeners(messages::add);
        return activity;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The messages that start with the prefix, e.g. "BaseJavaJni.JavaSendUnityMessage[CC_ADS". */
    protected List<String> messages(String prefix) {
        return messages.stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        NotchScreenFunction.displayCutout = null;
        NotchScreenFunction.mIsNotchScreen = false;
        CrazyFoxApplication.IsSpeedUser = false;
        FirebaseApp.clearInstancesForTest();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // roots of the last files dir
    }
}
