package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

/**
 * One stored event: its row id and the event JSON.
 */
public class RIAnalyticEventsTableRow {

    /**
     * 0 until the row is read back from the database.
     */
    public long id;
    public String eventJson;

    public RIAnalyticEventsTableRow(String eventJson) {
        this.eventJson = eventJson;
    }

    public RIAnalyticEventsTableRow(long id, String eventJson) {
        this.id = id;
        this.eventJson = eventJson;
    }
}
