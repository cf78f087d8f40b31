package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

/**
 * The outcome of one upload: whether the server took the batch, how many events it held, and the
 * HTTP response code (-1 when no response came).
 */
public class RIAnalyticsDBUploadTaskResult {

    public final boolean successful;
    public final int eventCount;
    public final int responseCode;
    public final String message;

    public RIAnalyticsDBUploadTaskResult(boolean successful, int eventCount, int responseCode, String message) {
        this.successful = successful;
        this.eventCount = eventCount;
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
