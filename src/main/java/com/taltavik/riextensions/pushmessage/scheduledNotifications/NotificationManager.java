package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIEventJSON;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Scheduled local notifications: sets the alarms that AlarmReceiver receives and records what
 * happens to them as analytics events.
 */
public class NotificationManager {

    /**
     * The intent extras copied into a notification event.
     */
    public static final String[] EVENT_EXTRAS = {"delay", "title", "content", "payload_data", "scheduleTime", "failureReason", "downloadedImages"};

    public static Context context;

    public static void init() {
        Context activityContext = (Context) ExtensionManager.activity;
        context = activityContext.getApplicationContext() != null ? activityContext.getApplicationContext() : activityContext;
    }

    /**
     * Sets an alarm that delivers the notification to AlarmReceiver after delayMs. An alarm with the
     * same id replaces the earlier one.
     */
    public static void scheduleNotification(int id, long delayMs, String title, String content, String payloadData) {
        long triggerAt = System.currentTimeMillis() + delayMs;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("delay", "" + delayMs);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("payload_data", payloadData);
        intent.putExtra("scheduleTime", "" + triggerAt);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }

    /**
     * Writes the event straight into the analytics database on a background thread, since the app
     * may not be running; it is uploaded with the other events. The listener, if any, is called
     * once the write has finished or failed.
     */
    public static void logNotificationEvent(final String eventName, final Context context, final Intent intent, final int eventCode, final String label, final TaskCompletionListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("ID", "" + intent.getIntExtra("ID", 0));
        for (String key : EVENT_EXTRAS) {
            if (intent.hasExtra(key)) {
                params.put(key, "" + intent.getStringExtra(key));
            }
        }
        params.put("eventCode", "" + eventCode);
        params.put("label", label);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String eventJson = new RIEventJSON(-1, eventName, params).getEventJson().toString();
                    RIAnalyticsDBManager.getInstance(context).getDatabase().getAccessor().insert(new RIAnalyticEventsTableRow(eventJson));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        }, "notification_event").start();
    }

    /**
     * Stores the notification in the older "notification_received_" form (delay_title_content),
     * which ExtensionManager.trackStoredNotifications reports on the next start.
     */
    public static void fireLegacyEvent(Context context, Intent intent) {
        context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE).edit()
                .putString("notification_received_" + intent.getStringExtra("scheduleTime"),
                        intent.getStringExtra("delay") + "_" + intent.getStringExtra("title") + "_" + intent.getStringExtra("content"))
                .apply();
    }

    /**
     * The player agreed to turn notifications on: opens the app's notification settings.
     */
    public static void onNotificationPromptAccepted() {
        try {
            Context activityContext = (Context) ExtensionManager.activity;
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activityContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
