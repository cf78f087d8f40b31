package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * RI's own analytics: holds the session timestamps that every event carries and hands events to
 * the database client, which stores and uploads them.
 */
public class RIAnalyticsAgent {

    public static final SimpleDateFormat utcDateFormat = createUtcDateFormat();

    /**
     * How long a lifecycle call waits for events still queued for the database.
     */
    public static final long PENDING_EVENTS_WAIT_MS = 500;

    public static long sessionTimestamp;
    public static long firstSessionTimestamp;

    public static SimpleDateFormat createUtcDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Starts a session. The first session's timestamp is stored on the first run and read back on
     * later ones.
     */
    public static void init() {
        sessionTimestamp = System.currentTimeMillis();
        firstSessionTimestamp = sessionTimestamp;
        try {
            String stored = Utility.getPreference("com.taltavik.non_cloud_prefs", "ri_first_session_timestamp", null);
            if (stored == null) {
                Utility.savePreference("com.taltavik.non_cloud_prefs", "ri_first_session_timestamp", "" + sessionTimestamp);
            } else {
                firstSessionTimestamp = Long.parseLong(stored);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the database client; called once analytics are set up after consent.
     */
    public static void initialize() {
        RIAnalyticsAgentRoomDBClient.initialize();
    }

    /**
     * Closes the database client; initialize opens it again.
     */
    public static void reset() throws Exception {
        RIAnalyticsAgentRoomDBClient.close();
    }

    public static long getSessionTimestamp() {
        return sessionTimestamp;
    }

    public static long getFirstSessionTimestamp() {
        return firstSessionTimestamp;
    }

    /**
     * eventOffset may be null, in which case the offset from the session start is used.
     */
    public static void logEvent(String eventName, Map<String, String> params, String eventOffset) {
        RIAnalyticsAgentRoomDBClient.logEvent(eventName, params, eventOffset);
    }

    public static void onPause() {
        waitForPendingEvents();
    }

    public static void onFocusLost() {
        waitForPendingEvents();
    }

    /**
     * Runs before the database is closed on exit, so queued events are written first.
     */
    public static void onExit() {
        waitForPendingEvents();
    }

    /**
     * Waits, up to PENDING_EVENTS_WAIT_MS, until the events queued so far are in the database.
     */
    public static void waitForPendingEvents() {
        ExecutorService logExecutor = RIAnalyticsAgentRoomDBClient.logExecutor;
        if (!RIAnalyticsAgentRoomDBClient.initialized || logExecutor == null) {
            return;
        }
        try {
            logExecutor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(PENDING_EVENTS_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            RIAnalyticsDebug.log("Pending events not written yet: " + e, "RIAnalyticsAgent");
        }
    }
}
