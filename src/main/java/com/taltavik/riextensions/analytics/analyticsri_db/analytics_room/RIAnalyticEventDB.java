/*
 * A SQLiteOpenHelper subclass that creates the events table the first time the database opens. It
 * owns one accessor bound to itself, and reads and writes go through that accessor.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database that holds events until they are uploaded: one table, rows in the order
 * they were logged.
 */
public class RIAnalyticEventDB extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ri_analytics_events.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_EVENTS = "events";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EVENT_JSON = "event_json";

    public final RIAnalyticsDBAccessor accessor;

    public RIAnalyticEventDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        accessor = new RIAnalyticsDBAccessor(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses them. Ordering by id therefore gives
        // logging order, and deleting up to an id removes only rows logged at or before that one.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_EVENT_JSON + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public RIAnalyticsDBAccessor getAccessor() {
        return accessor;
    }
}
