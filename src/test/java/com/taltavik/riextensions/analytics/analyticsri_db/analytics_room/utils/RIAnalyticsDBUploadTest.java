/*
 * End-to-end checks of the analytics upload path: events logged through AnalyticsManager become
 * JSON rows in the Room table, and RIAnalyticsDBUploadTask or RIAnalyticsDBRoomWorker sends the
 * oldest rows to an HTTP endpoint, after which the test expects them gone from the table. A local
 * com.sun HttpServer plays the backend; its handler unpacks each request into the JSON array of
 * events and adds it to batches, which the tests compare with what was logged or stored. Uploads
 * run off the test thread, so each test polls with sleeps and bounded loop counts rather than
 * waiting on a signal.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.work.WorkManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsDBAccessor;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RIAnalyticsDBUploadTest {

    /**
     * Set by startServer and stopped in tearDown; the first test stops it and later reopens it on
     * the same port.
     */
    private HttpServer server;
    /**
     * Copy-on-write because the server's handler thread adds batches while the test thread
     * iterates over them.
     */
    private final List<JSONArray> batches = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // stop(0) closes the server at once without waiting for open exchanges; the database and
        // Gdx.files are reset so later tests do not inherit them.
        RIAnalyticsDBManager.close();
        Gdx.files = null;
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * With port 0 the system picks a free port, read back through getAddress; passing that number
     * later reopens the server at the address the SDK was configured with.
     */
    private void startServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Reverses the request encoding step by step: the first five characters are skipped as the
        // data= field name without a check, the rest is URL-decoded, Base64-decoded into gzip
        // bytes, unzipped, and parsed as a JSON object whose events array is one batch.
        server.createContext("/events", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] gz = Base64.getDecoder().decode(URLDecoder.decode(form.substring("data=".length()), "UTF-8"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new GZIPInputStream(new ByteArrayInputStream(gz)).transferTo(out);
            batches.add(new JSONObject(out.toString("UTF-8")).getJSONArray("events"));
            // Status 204 with length -1 sends a success with no response body; close ends the
            // exchange.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    private static DictionaryKeyValue params(String key, String value) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put(key, value);
        return params;
    }

    /** The game's own events among the given ones, oldest first, as "name key=value". */
    private static List<String> gameEvents(List<JSONObject> events) throws Exception {
        List<String> found = new ArrayList<>();
        for (JSONObject event : events) {
            String name = event.getString("eventName");
            JSONObject p = event.getJSONObject("eventParameters");
            // Skips the SDK's own events, which share the table; stored names carry an _ri suffix,
            // so prefixes are matched, and a matched event needs a level or else a coins parameter
            // or getString throws.
            if (name.startsWith("Level_") || name.startsWith("currencySink")) {
                found.add(name + " " + (p.has("level") ? "level=" + p.getString("level") : "coins=" + p.getString("coins")));
            }
        }
        return found;
    }

    /**
     * Reads up to 1000 of the oldest rows and parses each row's eventJson, so the list is oldest
     * first as gameEvents expects.
     */
    private static List<JSONObject> rows(RIAnalyticsDBAccessor accessor) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (RIAnalyticEventsTableRow row : accessor.getOldest(1000)) {
            rows.add(new JSONObject(row.eventJson));
        }
        return rows;
    }

    /** The host activity starts the SDK with no backend answering: the game's events become rows,
     *  stay while the upload server is down, and go up in batches of 2 once it answers. */
    @Test
    public void hostStartStoresEventsAndUploadsThemInBatches() throws Exception {
        // Starting and at once stopping the server only learns a free port number, which goes into
        // the config while nothing listens there.
        startServer(0);
        int port = server.getAddress().getPort();
        server.stop(0); // down until the events are stored
        Gdx.files = new HeadlessFiles();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DictionaryKeyValue ids = params("flurry_key", "test_flurry_key");
        ids.put("buildType", "debug");
        ExtensionManager.onCreate(activity);
        // Saved before initialize so the endpoint on the learned port and a batch size of 2 are in
        // place when the SDK starts.
        Utility.savePreference(AppInitializeConfig.PREFS, "appInitializeJson",
                "{\"dbUploadEndpoint\":\"http://127.0.0.1:" + port + "/events\",\"dbUploadBatchSize\":2}");
        // The lifecycle hooks follow the order an app calls them: create, initialize, init thread,
        // start, resume, focus gained.
        ExtensionManager.initialize(activity, ids, null);
        ExtensionManager.startInitThread();
        ExtensionManager.onStart2();
        ExtensionManager.onResume2(null);
        ExtensionManager.onFocusChanged2(true, "MainActivity", "MainActivity");

        RIAnalyticsDBAccessor accessor = RIAnalyticsDBManager.getInstance(activity).getDatabase().getAccessor();
        // Waits up to 300 × 100 ms = 30 s for the first row; the game events are logged only after
        // that.
        for (int i = 0; i < 300 && accessor.getCount() == 0; i++) {
            Thread.sleep(100); // the SDK's own start events show that analytics are set up
        }
        AnalyticsManager.logEvent("Level_Start", params("level", "1"), true);
        AnalyticsManager.logEvent("Level_Start", params("level", "2"), true);
        AnalyticsManager.logEvent("Level_Clear", params("level", "2"), true);
        AnalyticsManager.logEvent("currencySink", params("coins", "50"), true);
        // Each logged name is stored with an _ri suffix, and the order is logging order because
        // rows are read oldest first.
        List<String> expected = List.of("Level_Start_ri level=1", "Level_Start_ri level=2", "Level_Clear_ri level=2", "currencySink_ri coins=50");
        // Polls up to 200 × 50 ms = 10 s, since the four events may reach the table after logEvent
        // returns.
        for (int i = 0; i < 200 && gameEvents(rows(accessor)).size() < 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, gameEvents(rows(accessor)));

        // server down: an upload at the configured endpoint fails and the rows stay
        String oldest = accessor.getOldest(1).get(0).eventJson;
        // Built on the same database with null for the other two arguments, so this upload runs on
        // the test thread and its result can be checked directly.
        RIAnalyticsDBUploadTask task = new RIAnalyticsDBUploadTask(RIAnalyticsDBManager.getInstance(activity).getDatabase(), null, null);
        // getBatchSize and getEndpoint give the upload the values the SDK holds, here the saved
        // batch size of 2 and the local endpoint; with nothing listening the result is not
        // successful.
        assertFalse(task.upload(RIAnalyticsAgentRoomDBClient.getBatchSize(), RIAnalyticsAgentRoomDBClient.getEndpoint(), "test", null).isSuccessful());
        // The oldest row is unchanged and all four game events remain, so the failed upload
        // deleted nothing.
        assertEquals(oldest, accessor.getOldest(1).get(0).eventJson);
        assertEquals(expected, gameEvents(rows(accessor)));

        // server up: the game loses focus and goes to the background; the rows go up, 2 at a time
        startServer(port);
        ExtensionManager.onFocusChanged2(false, "MainActivity", "MainActivity");
        ExtensionManager.onPause2(null);
        ExtensionManager.onStop2();
        // Waits up to 400 × 50 ms = 20 s for every game event row to leave the table.
        for (int i = 0; i < 400 && !gameEvents(rows(accessor)).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(gameEvents(rows(accessor)).isEmpty());
        Set<String> seen = new HashSet<>(); // the focus-lost upload and the worker may send a batch twice
        List<JSONObject> uploaded = new ArrayList<>();
        for (JSONArray batch : batches) {
            // Each batch holds one or two events, matching the configured batch size of 2.
            assertTrue(batch.length() > 0 && batch.length() <= 2);
            for (int i = 0; i < batch.length(); i++) {
                // HashSet.add returns false on a repeat, so an event sent twice is counted once
                // and uploaded keeps first-send order.
                if (seen.add(batch.get(i).toString())) {
                    uploaded.add(batch.getJSONObject(i));
                }
            }
        }
        // The uploaded game events equal the logged ones in the same order, with SDK events
        // filtered out as before.
        assertEquals(expected, gameEvents(uploaded));
    }

    /** A worker that uploads everything and is replaced meanwhile sends no batch after that. */
    @Test
    public void replacedWorkerStopsUploading() throws Exception {
        startServer(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.onCreate(activity);
        RIAnalyticsDBAccessor accessor = RIAnalyticsDBManager.getInstance(activity).getDatabase().getAccessor();
        // Three rows inserted directly; after one batch of size 1 the count of 2 asserted below
        // shows only the first was sent.
        for (int i = 0; i < 3; i++) {
            accessor.insert(new RIAnalyticEventsTableRow("{\"eventName\":\"e" + i + "\"}"));
        }
        String endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
        try {
            // Scheduled with no delay under the unique name upload; the loop waits up to 200 × 25
            // ms = 5 s for its first batch.
            RIAnalyticsDBRoomWorker.schedule(activity, "upload", "test", null, 0, endpoint, 1000, 1, true, true);
            for (int i = 0; i < 200 && batches.isEmpty(); i++) {
                Thread.sleep(25);
            }
            // the new worker waits a minute, the old one would send a batch a second
            RIAnalyticsDBRoomWorker.schedule(activity, "upload", "test", null, 60000, endpoint, 1000, 1, true, true);
            // In 2.5 s the old worker, at one batch a second, would send at least two more, so one
            // batch and two rows left show it stopped once replaced.
            Thread.sleep(2500);
            assertEquals(1, batches.size());
            assertEquals(2, accessor.getCount());
        } finally {
            // Cancels the waiting worker so it cannot fire in a later test, since the WorkManager
            // instance is static.
            WorkManager.getInstance(activity).cancelUniqueWork("upload");
        }
    }
}
