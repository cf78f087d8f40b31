package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsDBAccessor;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RIAnalyticsDBUploadTest {

    private HttpServer server;
    private int status;
    private String lastBody;

    @After
    public void tearDown() {
        RIAnalyticsDBManager.close();
        if (server != null) {
            server.stop(0);
        }
    }

    private String startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/events", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] gz = Base64.getDecoder().decode(URLDecoder.decode(form.substring("data=".length()), "UTF-8"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new GZIPInputStream(new ByteArrayInputStream(gz)).transferTo(out);
            lastBody = out.toString("UTF-8");
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
    }

    /** Stored events are sent oldest first, one batch at a time, and deleted only after a 2xx. */
    @Test
    public void uploadDeletesOnlyAfterSuccess() throws Exception {
        String url = startServer();
        RIAnalyticsDBAccessor accessor = RIAnalyticsDBManager.getInstance(RuntimeEnvironment.getApplication()).getDatabase().getAccessor();
        for (int i = 1; i <= 3; i++) {
            accessor.insert(new RIAnalyticEventsTableRow("{\"eventName\":\"e" + i + "\"}"));
        }
        RIAnalyticsDBUploadTask task = new RIAnalyticsDBUploadTask(RIAnalyticsDBManager.getInstance(RuntimeEnvironment.getApplication()).getDatabase(), null, null);

        status = 500;
        assertFalse(task.upload(2, url, "test", null).isSuccessful());
        assertEquals(3, accessor.getCount());

        status = 204;
        assertTrue(task.upload(2, url, "test", null).isSuccessful());
        JSONObject body = new JSONObject(lastBody);
        assertEquals("test", body.getString("requestInitiator"));
        assertEquals(2, body.getJSONArray("events").length());
        assertEquals("e1", body.getJSONArray("events").getJSONObject(0).getString("eventName"));
        assertEquals(1, accessor.getCount());
        assertEquals("{\"eventName\":\"e3\"}", accessor.getOldest(5).get(0).eventJson);

        // no server answering: nothing is deleted
        server.stop(0);
        server = null;
        assertFalse(task.upload(2, url, "test", null).isSuccessful());
        assertEquals(1, accessor.getCount());
    }
}
