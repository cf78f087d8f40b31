package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotificationTest {

    /** A scheduled notification sets an alarm; its intent, received in the background, posts the notification. */
    @Test
    public void scheduledAlarmPostsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ExtensionManager.activity = app;
        ExtensionManager.inForeground = false;
        NotificationManager.init();
        NotificationManager.scheduleNotification(7, 60000, "Come back", "Your tokens wait", "{}");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();

        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7) == null; i++) {
            org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification n = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertNotNull(n);
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your tokens wait", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
