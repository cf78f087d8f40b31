/*
 * Keeps one events database for the process behind a lazily created singleton. getInstance builds
 * the manager on its first call, and close shuts the database and clears the instance so the next
 * getInstance opens a new one. Both static methods lock the class, so they cannot run at the same
 * time.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.Context;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;

/**
 * Holds the one events database of the process.
 */
public class RIAnalyticsDBManager {

    public static RIAnalyticsDBManager instance;

    public final RIAnalyticEventDB database;

    public RIAnalyticsDBManager(Context context) {
        // Uses the application context, which lasts as long as the process, and falls back to the
        // passed context when that is null.
        Context appContext = context.getApplicationContext();
        database = new RIAnalyticEventDB(appContext != null ? appContext : context);
    }

    public static synchronized RIAnalyticsDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new RIAnalyticsDBManager(context);
        }
        return instance;
    }

    public RIAnalyticEventDB getDatabase() {
        return database;
    }

    /**
     * Closes the database; the next getInstance opens a new one.
     */
    public static synchronized void close() {
        if (instance != null) {
            instance.database.close();
            instance = null;
        }
    }
}
