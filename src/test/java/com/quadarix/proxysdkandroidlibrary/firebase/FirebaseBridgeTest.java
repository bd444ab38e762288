/*
 * Tests drive the Firebase bridge inside the hosted game activity and check the results in
 * Firebase's own state. Analytics events are read from Crashlytics' verbose log lines, Remote
 * Config from its settings, and user id and log text from Crashlytics internals reached by
 * reflection. Each test calls start(null) first, then reaches the bridge directly or through
 * BaseJavaWrapper messages. The effects land on other threads, so each test polls with await
 * before asserting.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;
import com.google.firebase.crashlytics.internal.metadata.LogFileManager;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.unity3d.player.HostedTest;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class FirebaseBridgeTest extends HostedTest {
    /**
     * Polls at most 100 rounds, each advancing the looper by idle(100) and sleeping 50 ms. It
     * returns quietly on timeout, so the assertions that follow are what fail.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(50);
        }
    }

    /** Events as Analytics hands them to its listeners (Crashlytics logs each one). */
    private boolean analyticsEvent(String name, String... params) {
        // A match needs one message holding "name=<name>," and every param substring. The trailing
        // comma keeps "spin" from matching a longer event name that begins with it.
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(item -> item.msg.contains("name=" + name + ",")
                && Arrays.stream(params).allMatch(item.msg::contains));
    }

    @Test
    public void initSetsUpAndLogsAppOpenAndGameEventsReachAnalytics() throws Exception {
        // Set before start, so ShadowLog keeps the verbose lines logged during startup, app_open
        // among them.
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.VERBOSE);
        start(null);
        FirebaseBridge.getInstance().logEvent("spin", "{\"a\":\"x\",\"b\":3,\"c\":1.5,\"d\":true}");
        FirebaseBridge.getInstance().levelUp(7, "fox");
        // Only the game events are awaited, because app_open was logged during start.
        await(() -> analyticsEvent("spin") && analyticsEvent("level_up"));
        assertTrue(analyticsEvent("app_open", "origin=AppActivity"));
        // 14400 s is four hours, the minimum fetch interval that init is expected to set.
        assertEquals(14400L, FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds());
        assertTrue(analyticsEvent("spin", "a=x", "b=3", "c=1.5"));
        assertTrue(analyticsEvent("level_up", "level=7", "character=fox"));
        // The boolean entry d is expected to be left out of the logged event, while the string and
        // number entries appear.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().noneMatch(item -> item.msg.contains("d=true")));
    }

    @Test
    public void userIdAndLogReachCrashlyticsAndTestCrashThrows() throws Exception {
        start(null);
        BaseJavaWrapper.getInstance().UnitySendMessage("NS_Set_Firebase_UseId", "u42");
        BaseJavaWrapper.getInstance().UnitySendMessage("NS_Set_Firebase_Log", "spin started");
        // Core, controller, user metadata, log file manager and disk-write worker are read by
        // field name, so this depends on Crashlytics' private field names.
        Object core = ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "core");
        UserMetadata user = ReflectionHelpers.getField(ReflectionHelpers.getField(core, "controller"), "userMetadata");
        LogFileManager log = ReflectionHelpers.getField(ReflectionHelpers.getField(core, "controller"), "logFileManager");
        CrashlyticsWorker disk = ReflectionHelpers.<CrashlyticsWorkers>getField(core, "crashlyticsWorkers").diskWrite;
        BooleanSupplier logged = () -> {
            // Reading on the disk-write worker queues the read after any pending log writes; the
            // spin waits for that task.
            Task<String> text = disk.submit(log::getLogString);
            while (!text.isComplete()) {
                Thread.onSpinWait();
            }
            return String.valueOf(text.getResult()).contains("spin started");
        };
        await(() -> "u42".equals(user.getUserId()) && logged.getAsBoolean());
        assertEquals("u42", user.getUserId());
        assertTrue(logged.getAsBoolean());

        BaseJavaWrapper.getInstance().UnitySendMessage("NS_Test_Firebase_Crash", "");
        // The crash message posts work that throws ArithmeticException when the main looper runs
        // it, so it surfaces from idle(0).
        assertThrows(ArithmeticException.class, () -> idle(0));
    }

    @Test
    public void registerAndRemoteConfigEndInFailureWithoutServers() throws Exception {
        start(null);
        String failed = "NativeToolListener.reportLogCallback[FirebasePlugin register task.isSuccessful is failed";
        // The startup registration reports its failure first; clearing afterwards means the count
        // below covers only the explicit register call.
        await(() -> !messages(failed).isEmpty());
        messages.clear();
        FirebaseBridge.getInstance().register();
        FirebaseBridge.getInstance().loadRemoteConfig(activity);
        await(() -> !messages(failed).isEmpty() && !messages("FirebaseListener.remoteConfigCallback").isEmpty());
        assertEquals(1, messages(failed).size());
        // Only the remote config failure reaches FirebaseListener.
        assertEquals("[FirebaseListener.remoteConfigCallback[failed]]", messages("FirebaseListener").toString());
    }
}
