/*
 * Tests of the plugin registry on the running server. One test posts an href that can't resolve
 * and checks that the registered total stays the same. The other starts a loopback HttpServer that
 * answers the information call and 404 everywhere else. It then registers that server, lists it,
 * moves its href and deletes it, while counting the calls the plugin receives.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * 035/118: the REST storage plugin registry at /api/plugin. A registration at an href where no plugin answers
 * fails at the plugin's information call and registers nothing.
 */
class RestPluginApiTest extends ServerTestBase {

    @Test
    void pluginsAreListedAndAnUnreachablePluginIsRefused() throws Exception {
        String admin = adminSession();
        // The count before the attempt, because earlier tests may already have registered plugins.
        int registered = expect(200, "GET", "/api/plugin/", admin, null).path("total").asInt();
        assertEquals(404, call("GET", "/api/plugin/999999", admin, null).statusCode());

        // The .invalid top-level domain is reserved and never resolves, so the information call
        // fails to connect.
        JsonNode refused = expect(500, "POST", "/api/plugin/", admin, Map.of("href", "https://nosuchplugin.invalid:8443"));
        assertEquals("FailedToConnectException", refused.path("id").asText(), refused.toString());
        assertTrue(refused.path("description").asText().contains("https://nosuchplugin.invalid:8443/storageplugin/api/info"), refused.toString());
        // An unchanged total shows that the failed registration stored nothing.
        assertEquals(registered, expect(200, "GET", "/api/plugin/", admin, null).path("total").asInt());
    }

    /**
     * A plugin (a loopback HTTP server answering its information call) is registered, listed, updated to
     * another address (which keeps the stored information) and unregistered; registration reads the plugin's
     * information at the href given.
     */
    @Test
    void aPluginIsRegisteredListedUpdatedAndUnregistered() throws Exception {
        String admin = adminSession();
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer plugin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plugin.createContext("/", exchange -> {
            calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] info = JSON.writeValueAsBytes(Map.of("id", "fakeplugin", "name", "Fake plugin", "version", "1.0", "supports",
                    Map.of("inventory", true, "backup", Map.of("snapshot", true, "replication", false), "restore", Map.of("snapshot", true, "replication", false))));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Every path gets the same body, but only the information path answers 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/storageplugin/api/info") ? 200 : 404, info.length);
            exchange.getResponseBody().write(info);
            exchange.close();
        });
        plugin.start();
        try {
            String href = "http://127.0.0.1:" + plugin.getAddress().getPort();
            JsonNode registered = expect(201, "POST", "/api/plugin/", admin, Map.of("href", href));
            assertEquals("fakeplugin", registered.path("type").asText(), registered.toString());
            assertTrue(registered.path("info").path("supports").path("inventory").asBoolean(), registered.toString());
            String self = "/api/plugin/" + registered.path("id").asText();
            assertTrue(expect(200, "GET", "/api/plugin/", admin, null).toString().contains(href), self);

            // localhost reaches the same server under a different href.
            String moved = "http://localhost:" + plugin.getAddress().getPort();
            assertEquals(moved, expect(200, "PUT", self, admin, Map.of("href", moved)).path("href").asText());
            // The single recorded call, made at registration, shows that the PUT did not contact
            // the plugin.
            assertEquals(List.of("GET /storageplugin/api/info"), calls);

            expect(204, "DELETE", self, admin, null);
            assertEquals(404, call("GET", self, admin, null).statusCode());
        } finally {
            // The plugin server is stopped in finally so a failed assertion doesn't leave its port
            // bound.
            plugin.stop(0);
        }
    }
}
