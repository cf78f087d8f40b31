/*
 * Drives a scheduled local notification from alarm to posted notification under Robolectric, then
 * checks the analytics rows it leaves. The SDK's static activity and foreground flag are set by
 * hand, the pending alarm is read from ShadowAlarmManager, and its saved intent is delivered as a
 * broadcast. The shadow NotificationManager and the analytics database are then polled, because
 * delivery needs the main looper idled and the rows may be written later.
 */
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
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsDBAccessor;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotificationTest {

    @After
    public void tearDown() {
        // Closes the analytics database that the notification's logging opened, so the next test
        // starts without it.
        RIAnalyticsDBManager.close();
    }

    /** A scheduled notification sets an alarm; its intent, received in the background, posts the notification. */
    @Test
    public void scheduledAlarmPostsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application itself is set as ExtensionManager.activity, with no activity built, and
        // inForeground false puts the SDK in the background state the receiver is tested in.
        ExtensionManager.activity = app;
        ExtensionManager.inForeground = false;
        NotificationManager.init();
        // Id 7 is how the notification is looked up below; the trigger check needs it over 50 000
        // ms ahead, which a 60 000 ms delay meets with 10 s to spare.
        NotificationManager.scheduleNotification(7, 60000, "Come back", "Your tokens wait", "{}");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
        // The PendingIntent's saved intent is what the alarm would fire; broadcasting it by hand
        // makes the alarm go off now.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();

        app.sendBroadcast(intent);
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Up to 100 rounds of idling the main looper and sleeping 20 ms, about 2 s, until id 7 is
        // posted.
        for (int i = 0; i < 100 && notifications.getNotification(7) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification n = notifications.getNotification(7);
        assertNotNull(n);
        // Title and text are read back from the notification extras, which shows the builder
        // received both strings.
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your tokens wait", n.extras.getString(Notification.EXTRA_TEXT));

        // the receipt and the impression are logged into the analytics database
        RIAnalyticsDBAccessor events = RIAnalyticsDBManager.getInstance(app).getDatabase().getAccessor();
        // Waits for at least two rows, one for each event named below; other rows may be among the
        // ten read.
        for (int i = 0; i < 100 && events.getCount() < 2; i++) {
            Thread.sleep(20);
        }
        String logged = "";
        for (RIAnalyticEventsTableRow row : events.getOldest(10)) {
            logged += row.eventJson;
        }
        // The joined JSON is the assertion message, so a failure shows what was logged.
        assertTrue(logged, logged.contains("notificationAlarmReceived") && logged.contains("notificationImpression"));
    }
}
