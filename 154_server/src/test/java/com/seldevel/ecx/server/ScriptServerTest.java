package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Job: a script server (030) registered after its port answers, refused a second time or without a
 * user, changed, tested through 148's script test (the worker runs it in the background; the status
 * is polled) and removed.
 */
class ScriptServerTest extends ServerTestBase {

    @Test
    void scriptServerIsRegisteredTestedAndRemoved() throws Exception {
        String admin = adminSession();
        String name = "ss" + System.nanoTime();
        try (ServerSocket port = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", name, "username", "root", "password", "pw"))
                    .path("links").path("self").path("href").asText();
            Map<String, Object> params = Map.of("name", name, "hostAddress", "127.0.0.1", "portNumber", port.getLocalPort(),
                    "osType", "linux", "osuser", Map.of("href", user));
            String server = "/api/scriptserver/" + expect(201, "POST", "/api/scriptserver/", admin, params).path("id").asText();
            assertEquals("ScriptServerExistsException", expect(400, "POST", "/api/scriptserver/", admin, params).path("id").asText());
            assertEquals("ScriptServerInvalidArgumentException", expect(400, "POST", "/api/scriptserver/", admin,
                    Map.of("name", name + "b", "hostAddress", "127.0.0.1", "portNumber", port.getLocalPort(), "osType", "linux")).path("id").asText());
            assertTrue(expect(200, "GET", "/api/scriptserver/", admin, null).toString().contains(name));
            expect(201, "PUT", server, admin, Map.of("comment", "changed"));
            assertEquals("changed", expect(200, "GET", server, admin, null).path("comment").asText());
            expect(201, "PUT", server, admin, Map.of("name", name + "c"));
            assertEquals(name + "c", expect(200, "GET", server, admin, null).path("name").asText());

            String status = URI.create(expect(200, "POST", server + "?action=test", admin, Map.of()).path("statusHref").asText()).getPath();
            JsonNode results = expect(200, "GET", status, admin, null);
            for (long end = System.currentTimeMillis() + 30_000; !results.path("testsComplete").asBoolean() && System.currentTimeMillis() < end; ) {
                Thread.sleep(500);
                results = expect(200, "GET", status, admin, null);
            }
            assertTrue(results.path("testsComplete").asBoolean(), results.toString());
            // 127.0.0.1 resolves; the SSH port probe that follows depends on the machine
            assertEquals("SUCCESS", results.path("configGroups").path(0).path("tests").path(0).path("status").asText(), results.toString());

            expect(204, "DELETE", server, admin, null);
            expect(404, "GET", server, admin, null);
        }
    }
}
