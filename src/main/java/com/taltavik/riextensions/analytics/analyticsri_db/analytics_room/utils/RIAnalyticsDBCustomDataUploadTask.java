/*
 * upload makes one attempt. It records the worker, initiator and event count in taskInfo, and for
 * an empty list it skips the network. Otherwise it builds the body with buildBody and sends it
 * with post, then records the outcome and the elapsed time. An exception from building or sending
 * becomes a failed result instead of being thrown. taskInfo belongs to the instance, so a second
 * upload on the same task overwrites the same keys.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a list of event JSON lines in one POST. The body is a JSON object with the initiator,
 * the extra info and the events; it is gzipped, Base64 encoded and sent as the form field "data".
 * Any 2xx response counts as success.
 */
public class RIAnalyticsDBCustomDataUploadTask {

    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 15000;
    public static final int DEFAULT_READ_TIMEOUT_MS = 30000;

    public final Base64EncoderAndroid encoder;
    public final DictionaryKeyValue uploadSettings;
    public final String workerId;
    /**
     * Describes the latest upload on this instance: worker, initiator, event count, success,
     * response code, message and time taken.
     */
    public final JSONObject taskInfo = new JSONObject();

    /**
     * uploadSettings may hold "connectTimeoutMs" and "readTimeoutMs"; workerId is null unless a
     * worker runs the task.
     */
    public RIAnalyticsDBCustomDataUploadTask(Base64EncoderAndroid encoder, DictionaryKeyValue uploadSettings, String workerId) {
        this.encoder = encoder;
        this.uploadSettings = uploadSettings;
        this.workerId = workerId;
    }

    public RIAnalyticsDBUploadTaskResult upload(List<String> events, String endpoint, String initiator, String extraInfo) {
        long startTime = System.currentTimeMillis();
        RIAnalyticsDBUploadTaskResult result;
        try {
            putInfo("workerId", workerId == null ? "NA" : workerId);
            putInfo("initiator", initiator);
            putInfo("eventCount", events.size());
            if (events.isEmpty()) {
                // An empty list counts as success without any request being sent. The response
                // code -1 shows that no HTTP call was made.
                result = new RIAnalyticsDBUploadTaskResult(true, 0, -1, "nothing to upload");
            } else {
                result = post(endpoint, buildBody(events, initiator, extraInfo), events.size());
            }
        } catch (Exception e) {
            // The message is the exception's message, or "null" when it has none. The response
            // code is -1, since no status was read.
            result = new RIAnalyticsDBUploadTaskResult(false, events.size(), -1, "" + e.getMessage());
        }
        putInfo("isSuccessful", result.isSuccessful());
        putInfo("responseCode", result.responseCode);
        putInfo("message", result.message);
        putInfo("timeTakenMs", System.currentTimeMillis() - startTime);
        RIAnalyticsDebug.log("Upload of " + events.size() + " events by " + initiator + ": " + result.message, "DATABASE_ROOM");
        return result;
    }

    public JSONObject getTaskInfo() {
        return taskInfo;
    }

    public String buildBody(List<String> events, String initiator, String extraInfo) throws JSONException {
        JSONArray eventArray = new JSONArray();
        for (String event : events) {
            try {
                // A line that parses as a JSON object is embedded as an object, and any other line
                // is kept as a plain string, so one malformed line does not fail the batch.
                eventArray.put(new JSONObject(event));
            } catch (JSONException notJson) {
                eventArray.put(event);
            }
        }
        JSONObject body = new JSONObject();
        body.put("requestInitiator", initiator);
        try {
            // A null extraInfo becomes an empty object. Text that does not parse as a JSON object
            // is sent as a plain string.
            body.put("extraInfo", extraInfo == null ? new JSONObject() : new JSONObject(extraInfo));
        } catch (JSONException notJson) {
            body.put("extraInfo", extraInfo);
        }
        body.put("events", eventArray);
        return body.toString();
    }

    public RIAnalyticsDBUploadTaskResult post(String endpoint, String body, int eventCount) throws Exception {
        // The order matters. The JSON text is gzipped, then Base64 encoded without line breaks,
        // then URL-encoded, because '+', '/' and '=' from Base64 have special meanings in form
        // data. Last, it is turned into UTF-8 bytes.
        byte[] form = ("data=" + URLEncoder.encode(encoder.compressAndEncode(body), "UTF-8")).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            connection.setConnectTimeout(getSetting("connectTimeoutMs", DEFAULT_CONNECT_TIMEOUT_MS));
            connection.setReadTimeout(getSetting("readTimeoutMs", DEFAULT_READ_TIMEOUT_MS));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The fixed length comes from the encoded bytes, so the request is sent with a
            // Content-Length header instead of being chunked.
            connection.setFixedLengthStreamingMode(form.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            int responseCode = connection.getResponseCode();
            // Example: 204 counts as success, while 301 or 500 counts as failure. Only a
            // successful response has its body read to the end.
            boolean successful = responseCode >= 200 && responseCode < 300;
            if (successful) {
                try (InputStream in = connection.getInputStream()) {
                    while (in.read() != -1) {
                        // the response body is not used
                    }
                }
            }
            return new RIAnalyticsDBUploadTaskResult(successful, eventCount, responseCode, "HTTP " + responseCode);
        } finally {
            // Runs in finally, so the connection is released both after a result is built and when
            // writing fails.
            connection.disconnect();
        }
    }

    public int getSetting(String key, int defaultValue) {
        if (uploadSettings == null) {
            return defaultValue;
        }
        Object value = uploadSettings.get(key);
        // Only Number values take effect. A timeout stored as a string such as "5000" falls back
        // to the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public void putInfo(String key, Object value) {
        try {
            // A value that JSONObject rejects is dropped without notice, so recording info never
            // interrupts the upload.
            taskInfo.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
