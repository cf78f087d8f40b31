/*
 * Turns a scheduled alarm broadcast into a posted notification and reports whether it was shown.
 * onReceive calls goAsync, checks the delay extra, foreground state and notification permission,
 * records the alarm in shared preferences and starts SendNotification. A failed check goes to
 * reportImpressionFailure. SendNotification loads optional bitmaps in doInBackground, then builds
 * and posts the notification in onPostExecute and reports success or failure. The two report
 * methods share the pendingResult field and are the only places that call finish on it, which ends
 * the broadcast that goAsync kept open.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Arrays;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set by goAsync in onReceive and read later by the report methods, including when
     * SendNotification calls them. It is null until onReceive runs.
     */
    public PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.log("<<ALARM>>Received pending intent with context = " + context + " and intent = " + intent);
        // The ID extra falls back to 999 in logs and preference keys, but to 0 in event ids and in
        // the notify call.
        Debug.log("<<ALARM>>ID = " + intent.getIntExtra("ID", 999));

        try {
            // Without goAsync, the broadcast counts as finished when onReceive returns, before the
            // background download and notify have completed.
            pendingResult = goAsync(); // This allows the receiver to run work in a background thread

            String delayParam = intent.getStringExtra("delay");

            // The delay extra marks an intent as a scheduled notification. Without it nothing is
            // posted, and the failure is reported as delay param missing.
            if (delayParam != null) {//schedule notify
                try {
                    // NotificationManager here is the package's own class; the system service is
                    // always written as android.app.NotificationManager. This event has no
                    // completion listener, and any error is dropped so it cannot stop the
                    // notification.
                    NotificationManager.logNotificationEvent("notificationAlarmReceived", context, intent, 8, intent.getIntExtra("ID", 0) + "_ri_notification_received_onReceiveAlarm", null);
                } catch (Exception ignored) {
                }

                // don't send notification if app in foreground
                if (!ExtensionManager.inForeground) {
                    // When the user has disabled notifications, the alarm is reported as
                    // Permission Denied instead of being posted.
                    if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        SharedPreferences prefs = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Stores delay|title|content|payload_data under a per-ID key. For example,
                        // ID 5 with delay 60 and title Hi gives key alarm_notification_received_5
                        // and a value starting 60|Hi|. A missing extra is written as the text null
                        // by string concatenation.
                        editor.putString("alarm_notification_received_" + intent.getIntExtra("ID", 999), delayParam + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content") + "|" + intent.getStringExtra("payload_data"));

                        editor.apply();

                        // Fire the legacy event if the payload asks for it
                        try {
                            // Missing or malformed payload_data throws here and is ignored, so the
                            // notification is still sent.
                            JSONObject payloadData = new JSONObject(intent.getStringExtra("payload_data"));
                            if (payloadData.has("fireLegacyEvent") && intent.getStringExtra("scheduleTime") != null) {
                                // Runs only when the payload has fireLegacyEvent and a
                                // scheduleTime extra exists. It receives a copy, so changes it
                                // makes do not reach this intent.
                                NotificationManager.fireLegacyEvent(context, new Intent(intent));
                            }
                        } catch (Exception ignored) {
                            // Ignore
                        }
                        // Build and post the notification off the main thread
                        new SendNotification(context, intent).execute();
                    } else {
                        reportImpressionFailure(intent, "Permission Denied", context);
                    }
                } else {
                    reportImpressionFailure(intent, "App in foreground", context);
                }
            } else {
                reportImpressionFailure(intent, "delay param missing", context);
            }
        } catch (Exception e) {
            // Any exception in the checks above is reported with its message as the reason.
            reportImpressionFailure(intent, e.getMessage(), context);
        }
    }

    /**
     * Adds the reason to the caller's intent as failureReason and logs a failure event. It
     * finishes pendingResult only when the send reports completion. The event id is the ID plus
     * the reason with spaces removed, e.g. ID 5 with App in foreground gives
     * 5_ri_notification_received_Appinforeground. Exceptions are swallowed.
     */
    public final void reportImpressionFailure(Intent intent, String reason, Context context) {
        try {
            intent.putExtra("failureReason", reason);

            // Send the impression failure and finish pending result after the send completes
            NotificationManager.logNotificationEvent(
                    "notificationImpressionFailed",
                    context, intent,
                    8,
                    intent.getIntExtra("ID", 0) + "_ri_notification_received_" + reason.replace(" ", ""),
                    new TaskCompletionListener() {
                        @Override
                        public void onComplete() {
                            // Now that the send task is complete, finish the pending result
                            if (pendingResult != null) {
                                Debug.log("<<ALARM>> Finishing Broadcast receiver , Impression Failed , Reason : " + reason);
                                pendingResult.finish();
                            }
                        }
                    }
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the failure path, this passes no listener and finishes pendingResult right away,
     * without waiting for the event send to complete.
     */
    public final void reportImpressionSuccess(Intent intent, Context context) {
        try {
            // Send the impression success and finish the pending result
            NotificationManager.logNotificationEvent(
                    "notificationImpression",
                    context, intent,
                    8,
                    intent.getIntExtra("ID", 0) + "_async_task_completed",
                    null
            );
            if (pendingResult != null) {
                Debug.log("<<ALARM>> Finishing Broadcast receiver , Impression successful");
                pendingResult.finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads bitmaps off the main thread in doInBackground, then builds and posts the notification
     * in onPostExecute, which AsyncTask runs on the main thread afterwards. imageColor is written
     * in the first method and read in the second.
     */
    public class SendNotification extends AsyncTask<Void, Void, DictionaryKeyValueTyped<String, Bitmap>> {

        public Context context;
        public Intent intent;
        public int imageColor;

        public SendNotification(Context context, Intent intent) {
            this.context = context;
            // Copied so that extras added later, such as downloadedImages and failureReason, go to
            // this task's own intent.
            this.intent = new Intent(intent);
        }

        @Override
        public void onPostExecute(DictionaryKeyValueTyped<String, Bitmap> result) {
            super.onPostExecute(result);
            try {
                // Request code for the launch intent.
                int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
                android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from API 26 on. The id "default" must match the builder's
                // channel below. Once the channel exists, later calls here do not change its
                // importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "General Updates";
                    String description = "Default";
                    int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel("default", name, importance);
                    mChannel.setDescription(description);
                    mChannel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);

                    if (mNotificationManager != null) {
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                }

                // Set notification info.
                String notificationTitle = intent.getStringExtra("title");
                String notificationMessage = intent.getStringExtra("content");
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");

                // The custom layout is used only when customStyle is present and its background
                // bitmap loaded. Otherwise the branches below choose a standard style.
                if (intent.hasExtra("customStyle") && intent.getStringExtra("customStyle") != null && result.get("background") != null) {
                    // Uses the layout with an icon slot unless no icon bitmap was loaded.
                    int layoutRes = R.layout.notification_custom_with_icon;
                    if (result.get("icon") == null) {
                        layoutRes = R.layout.notification_custom;
                    }
                    RemoteViews collapsedView = new RemoteViews(context.getPackageName(), layoutRes);
                    collapsedView.setTextViewText(R.id.notification_title, notificationTitle);
                    collapsedView.setTextViewText(R.id.notification_message, notificationMessage);
                    if (result.get("background") != null)
                        collapsedView.setImageViewBitmap(R.id.notification_background, result.get("background"));
                    if (result.get("icon") != null)
                        collapsedView.setImageViewBitmap(R.id.notification_icon, result.get("icon"));
                    // A missing background object or a color string that Color.parseColor rejects
                    // stops at the first failure. The remaining colors keep the layout defaults.
                    try {
                        JSONObject customStyle = new JSONObject(intent.getStringExtra("customStyle"));
                        JSONObject background = customStyle.getJSONObject("background");
                        if (background.has("color"))
                            collapsedView.setInt(R.id.notification_container, "setBackgroundColor", Color.parseColor(background.getString("color")));
                        if (customStyle.has("titleColor"))
                            collapsedView.setTextColor(R.id.notification_title, Color.parseColor(customStyle.getString("titleColor")));
                        if (customStyle.has("messageColor"))
                            collapsedView.setTextColor(R.id.notification_message, Color.parseColor(customStyle.getString("messageColor")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The same view serves as both the collapsed and the expanded content.
                    builder.setSmallIcon(R.drawable.ic_notification_small)
                            .setCustomContentView(collapsedView)
                            .setCustomBigContentView(collapsedView)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationMessage)
                            .build();
                } else {

                    // With no bitmaps at all, this shows the plain big-text layout with the
                    // bundled large icon.
                    if (result == null || result.size() <= 0) {
                        builder.setContentText(intent.getStringExtra("content"));
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
                        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large);
                        builder.setLargeIcon(largeIconBitmap);
                    } else {
                        // A downloaded image_url is used only with a non-empty message. It fills
                        // the big picture, sets the large icon, and colorizes the notification
                        // with the averaged color from doInBackground.
                        if (result.get("image_url") != null && notificationMessage != null && !notificationMessage.equals("")) {
                            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result.get("image_url")).bigLargeIcon(null));
                            builder.setColorized(true);
                            builder.setColor(imageColor);
                            builder.setContentText(intent.getStringExtra("content"));
                            builder.setLargeIcon(result.get("image_url"));
                        } else if (result.get("banner") != null || result.get("banner_expanded") != null) {// Custom layout
                            Bitmap bannerBitmap = result.get("banner");
                            Bitmap bannerExpandedBitmap = result.get("banner_expanded");
                            RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_banner);
                            RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notification_banner_small);
                            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_banner_expanded);

                            collapsedView.setImageViewBitmap(R.id.notification_banner, bannerBitmap);
                            smallView.setImageViewBitmap(R.id.notification_banner, bannerBitmap);
                            expandedView.setImageViewBitmap(R.id.notification_banner, bannerExpandedBitmap);

                            if (bannerBitmap != null && bannerExpandedBitmap != null) { // Both Banners
                                builder.setStyle(new NotificationCompat.BigPictureStyle());
                                builder.setCustomHeadsUpContentView(collapsedView);
                                builder.setCustomContentView(smallView);
                                builder.setCustomBigContentView(expandedView);
                            } else if (bannerBitmap != null) { // Only Basic Banner
                                builder.setStyle(new NotificationCompat.BigPictureStyle());
                                builder.setCustomHeadsUpContentView(collapsedView);
                                builder.setContent(smallView);
                                builder.setCustomBigContentView(smallView);
                            } else if (bannerExpandedBitmap != null) { // Only Expanded Banner
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bannerExpandedBitmap).bigLargeIcon(null));
                                builder.setContentText(intent.getStringExtra("content"));
                            }
                        } else {
                            builder.setContentText(intent.getStringExtra("content"));
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
                            Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large);
                            builder.setLargeIcon(largeIconBitmap);
                        }
                    }
                    builder.setContentTitle(notificationTitle)
                            .setSmallIcon(R.drawable.ic_notification_small);
                }

                // Before channels existed, max priority lets the notification appear as heads-up.
                // From API 26 on, the channel's importance decides instead.
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setAutoCancel(true);

                // Set intent to open the app from the notification.
                Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (notifyIntent != null) {
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    notifyIntent.putExtra("ID",intent.getIntExtra("ID", 0));
                    notifyIntent.putExtra("title", intent.getStringExtra("title"));
                    notifyIntent.putExtra("content", intent.getStringExtra("content"));
                    notifyIntent.putExtra("delay", intent.getStringExtra("delay"));
                    if (intent.hasExtra("payload_data")) {
                        String notificationData = intent.getStringExtra("payload_data");
                        if (notificationData != null && !notificationData.isEmpty()) {
                            notifyIntent.putExtra("payload_data", notificationData);
                        }
                    }
                }

                // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
                // FLAG_UPDATE_CURRENT replaces the extras if the same request code ever recurs.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context.getApplicationContext(),
                        requestCode,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                builder.setContentIntent(pendingIntent);

                if (mNotificationManager != null) {
                    // Posting under the ID replaces any earlier notification with the same ID that
                    // is still showing.
                    mNotificationManager.notify(intent.getIntExtra("ID", 0), builder.build());

                    if (result != null) {
                        // Records the keys of the stored bitmaps as a comma list, e.g. keys
                        // image_url and banner become image_url,banner once brackets and spaces
                        // are stripped.
                        intent.putExtra("downloadedImages", Arrays.toString(result.keys()).replace("[", "")
                                .replace("]", "").replace(" ", ""));
                    }

                    // Success is reported only when the system notification service was available.
                    reportImpressionSuccess(intent, context);
                }
            } catch (Exception e) {
                // Any build or post error is reported with its message. The empty-string prefix
                // turns a null message into the text null.
                reportImpressionFailure(intent, "" + e.getMessage(), context);
                e.printStackTrace();
            }
        }

        /**
         * Scaling to one pixel with filtering blends the image into a single color, used as an
         * approximate average. The scaled copy is recycled after its pixel is read.
         */
        public final int averageColor(Bitmap bitmap) {
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int color = b.getPixel(0, 0);
            b.recycle();
            return color;
        }

        @Override
        public DictionaryKeyValueTyped<String, Bitmap> doInBackground(Void... voids) {

            try {
                // Each image source below has its own try, so one failed download or decode does
                // not stop the others.
                DictionaryKeyValueTyped<String, Bitmap> bitmaps = new DictionaryKeyValueTyped<>();

                try {
                    if (intent.hasExtra("customStyle") & intent.getStringExtra("customStyle") != null) {
                        JSONObject custom = new JSONObject(intent.getStringExtra("customStyle"));
                        if (custom.has("background")) {
                            JSONObject background = custom.getJSONObject("background");

                            // A url takes precedence over base64. A download result is stored as
                            // returned, while base64 data is decoded in memory.
                            if (background.has("url")) {
                                Bitmap b = Utility.downloadBitmap(background.getString("url"));
                                bitmaps.put("background", b);
                            } else if (background.has("base64")) {
                                byte[] bytes = Base64.decode(background.getString("base64"), Base64.DEFAULT);
                                Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                bitmaps.put("background", b);
                            }
                        }

                        if (custom.has("icon")) {
                            JSONObject icon = custom.getJSONObject("icon");

                            if (icon.has("url")) {
                                Bitmap b = Utility.downloadBitmap(icon.getString("url"));
                                bitmaps.put("icon", b);
                            } else if (icon.has("base64")) {
                                byte[] bytes = Base64.decode(icon.getString("base64"), Base64.DEFAULT);
                                Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                bitmaps.put("icon", b);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Check if there's an image_url key, get the image if yes
                try {
                    // image_url is stored only when a bitmap came back, and only then is
                    // imageColor computed from it.
                    String imageUrl =  intent.hasExtra("image_url") ?
                            intent.getStringExtra("image_url") :null;
                    Bitmap b = null;
                    if(imageUrl != null){
                        b = Utility.downloadBitmap(imageUrl);
                    }
                    if (b != null) {
                        imageColor = averageColor(b);
                        bitmaps.put("image_url", b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // banner and banner_expanded each arrive as a JSON string with a url or base64
                    // field and are handled like the custom images.
                    if (intent.hasExtra("banner") & intent.getStringExtra("banner") != null) {
                        JSONObject banner = new JSONObject(intent.getStringExtra("banner"));

                        if (banner.has("url")) {
                            Bitmap b = Utility.downloadBitmap(banner.getString("url"));
                            bitmaps.put("banner", b);
                        } else if (banner.has("base64")) {
                            byte[] bytes = Base64.decode(banner.getString("base64"), Base64.DEFAULT);
                            Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            bitmaps.put("banner", b);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (intent.hasExtra("banner_expanded") && intent.getStringExtra("banner_expanded") != null) {
                        JSONObject bannerExpanded = new JSONObject(intent.getStringExtra("banner_expanded"));
                        if (bannerExpanded.has("url")) {
                            Bitmap b = Utility.downloadBitmap(bannerExpanded.getString("url"));
                            bitmaps.put("banner_expanded", b);
                        } else if (bannerExpanded.has("base64")) {
                            byte[] bytes = Base64.decode(bannerExpanded.getString("base64"), Base64.DEFAULT);
                            Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            bitmaps.put("banner_expanded", b);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns the map, which may be empty. Null is returned only if something outside
                // the inner tries throws.
                return bitmaps;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
