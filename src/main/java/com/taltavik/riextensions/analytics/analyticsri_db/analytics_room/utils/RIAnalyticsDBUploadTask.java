/*
 * Moves one batch of stored events to the server. upload reads the oldest rows and hands their
 * JSON to a RIAnalyticsDBCustomDataUploadTask. Only after a successful result does it delete rows
 * up to the highest id it sent. The read error, batch size, delete count or delete error are added
 * to the sender's task info, which getTaskInfo returns.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uploads the oldest batch of events from the database and deletes them once the server has
 * taken them; after a failed upload they stay for the next one.
 */
public class RIAnalyticsDBUploadTask {

    public final RIAnalyticEventDB database;
    public final RIAnalyticsDBCustomDataUploadTask sender;

    public RIAnalyticsDBUploadTask(RIAnalyticEventDB database, DictionaryKeyValue uploadSettings, String workerId) {
        this.database = database;
        this.sender = new RIAnalyticsDBCustomDataUploadTask(new Base64EncoderAndroid(), uploadSettings, workerId);
    }

    public RIAnalyticsDBUploadTaskResult upload(int batchSize, String endpoint, String initiator, String extraInfo) {
        List<RIAnalyticEventsTableRow> rows;
        try {
            // If the read fails, nothing is sent and the result is unsuccessful, with response
            // code -1 and the exception message.
            rows = database.getAccessor().getOldest(batchSize);
        } catch (Exception e) {
            sender.putInfo("readError", "" + e.getMessage());
            return new RIAnalyticsDBUploadTaskResult(false, 0, -1, "" + e.getMessage());
        }
        List<String> events = new ArrayList<>();
        // Tracks the largest row id in the batch, which goes to deleteUpTo after a success. For
        // ids 5, 9 and 7 it ends at 9.
        long maxId = 0;
        for (RIAnalyticEventsTableRow row : rows) {
            events.add(row.eventJson);
            maxId = Math.max(maxId, row.id);
        }
        sender.putInfo("batchSize", batchSize);
        RIAnalyticsDBUploadTaskResult result = sender.upload(events, endpoint, initiator, extraInfo);
        // An empty batch skips the delete. A failed delete is only recorded, so the same rows may
        // be read and sent again on the next upload.
        if (result.isSuccessful() && !rows.isEmpty()) {
            try {
                sender.putInfo("eventsDeleted", database.getAccessor().deleteUpTo(maxId));
            } catch (Exception e) {
                sender.putInfo("deleteError", "" + e.getMessage());
            }
        }
        return result;
    }

    public JSONObject getTaskInfo() {
        return sender.getTaskInfo();
    }
}
