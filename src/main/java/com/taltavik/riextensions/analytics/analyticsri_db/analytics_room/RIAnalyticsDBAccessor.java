package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the events table. The database is opened on each call, so a closed database
 * opens again on the next call.
 */
public class RIAnalyticsDBAccessor {

    public final RIAnalyticEventDB database;

    public RIAnalyticsDBAccessor(RIAnalyticEventDB database) {
        this.database = database;
    }

    /**
     * Returns the new row id, or -1 if the insert failed.
     */
    public long insert(RIAnalyticEventsTableRow row) {
        ContentValues values = new ContentValues();
        values.put(RIAnalyticEventDB.COLUMN_EVENT_JSON, row.eventJson);
        row.id = database.getWritableDatabase().insert(RIAnalyticEventDB.TABLE_EVENTS, null, values);
        return row.id;
    }

    /**
     * The oldest events, at most limit of them.
     */
    public List<RIAnalyticEventsTableRow> getOldest(int limit) {
        List<RIAnalyticEventsTableRow> rows = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().query(RIAnalyticEventDB.TABLE_EVENTS,
                new String[]{RIAnalyticEventDB.COLUMN_ID, RIAnalyticEventDB.COLUMN_EVENT_JSON},
                null, null, null, null, RIAnalyticEventDB.COLUMN_ID + " ASC", String.valueOf(Math.max(0, limit)))) {
            while (cursor.moveToNext()) {
                rows.add(new RIAnalyticEventsTableRow(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return rows;
    }

    /**
     * Deletes every event up to and including maxId; returns how many were deleted.
     */
    public int deleteUpTo(long maxId) {
        return database.getWritableDatabase().delete(RIAnalyticEventDB.TABLE_EVENTS, RIAnalyticEventDB.COLUMN_ID + " <= ?", new String[]{String.valueOf(maxId)});
    }

    public long getCount() {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), RIAnalyticEventDB.TABLE_EVENTS);
    }
}
