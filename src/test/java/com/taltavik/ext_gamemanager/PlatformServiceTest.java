/*
 * Tests PlatformService.sendRequest against a local HTTP server on a free port. One path echoes
 * the request body after "got ", and only for POST. Another path always answers 503. A last call
 * is made after the server has stopped.
 */
package com.taltavik.ext_gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PlatformServiceTest {

    /** sendRequest posts the parameters and returns the body of a 200; any other answer, or no
     *  server, gives null. */
    @Test
    public void sendRequestReturnsBodyOrNull() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // Any method but POST gets 405, so the first assertion also checks that the parameters
            // are posted.
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            // -1 means no response body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("got a=1&b=2", new PlatformService().sendRequest(base + "/ok", "a=1&b=2", 5000));
            assertNull(new PlatformService().sendRequest(base + "/fail", "a=1", 5000));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so the connection fails, and this checks that a failed connection
        // gives null.
        assertNull(new PlatformService().sendRequest(base + "/ok", "a=1", 2000));
    }
}
