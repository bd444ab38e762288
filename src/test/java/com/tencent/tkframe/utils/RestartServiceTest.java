/*
 * Checks that the restart service, started with a package name in the "PackageName" extra,
 * launches that package's launcher activity and then stops itself. A first delivery waits half a
 * second of main-looper time before launching, while a redelivered command launches at once. Both
 * tests build the service the same way through the helper and differ only in the start flags.
 */
package com.tencent.tkframe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RestartServiceTest {
    private static final ComponentName GAME = new ComponentName("com.other.game", "com.other.game.MainActivity");

    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<RestartService> startCommand(int flags) {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its MAIN/LAUNCHER filter together make GAME the launcher entry of the
        // other package in the shadow package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(GAME);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(GAME, launcher);
        Intent intent = new Intent(app, RestartService.class).putExtra("PackageName", GAME.getPackageName());
        return Robolectric.buildService(RestartService.class, intent).create().startCommand(flags, 1);
    }

    @Test
    public void relaunchesNamedPackageAfterHalfASecond() {
        ServiceController<RestartService> service = startCommand(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Moving the paused main looper's clock forward by 500 ms runs the delayed launch, which
        // had not started at the check above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void redeliveredCommandRelaunchesAtOnce() {
        ServiceController<RestartService> service = startCommand(Service.START_FLAG_REDELIVERY);
        assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
