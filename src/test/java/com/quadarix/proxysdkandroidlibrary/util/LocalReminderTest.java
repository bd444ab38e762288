/*
 * A reminder created from JSON becomes an alarm once the activity pauses. The test feeds the
 * alarm's saved intent straight into LocalPushReceiver, checks the posted notification, then
 * checks that resume cancels the alarm.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.quadarix.crazyspin.resources.R;
import com.unity3d.player.HostedTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalReminderTest extends HostedTest {
    @Test
    public void pausingSetsReminderWhoseBroadcastPostsNotificationAndResumeCancelsIt() {
        start(null);
        // noticeId 7 becomes the notification id read back below.
        UtilsFunction.getInstance().createAlarm("{\"noticeId\":7,\"time\":300,\"reminder\":60,\"title\":\"Come back\",\"body\":\"Spins wait\"}");
        idle(0);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        controller.pause();
        // Checked only after pause, when the reminder is expected to be scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Instead of waiting for the alarm time, the receiver gets the intent saved in the alarm's
        // PendingIntent.
        new LocalPushReceiver().onReceive(activity.getApplicationContext(), shadowOf(alarm.operation).getSavedIntent());
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spins wait", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_app_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        controller.resume();
        // Resume cancels the scheduled reminder, leaving no alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
