package com.taltavik.riextensions.pushmessage;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;

import java.util.Map;

/**
 * Push messages. Delivery comes from Firebase Cloud Messaging, which is not part of this build;
 * this sets up the notification channel that pushed notifications use and holds the listeners.
 */
public class PushMessageManager {

    public interface MessageListener {
        void onMessageReceived(Map<String, String> data);
    }

    public interface TokenListener {
        void onTokenReceived(String token);
    }

    public static MessageListener messageListener;
    public static TokenListener tokenListener;

    /**
     * Creates the "default" channel (API 26 and above), the same one AlarmReceiver posts to.
     */
    public static void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = (Context) ExtensionManager.activity;
            android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel("default", "General Updates", android.app.NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Default");
                manager.createNotificationChannel(channel);
            }
        }
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }
}
