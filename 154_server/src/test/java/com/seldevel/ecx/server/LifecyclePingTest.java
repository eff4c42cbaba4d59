package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Asks GET /api/lifecycle/ping of the shared server (started with the SPP_* build settings as
 * environment variables, see {@link ServerTestBase}) for the version and build.
 */
class LifecyclePingTest extends ServerTestBase {

    @Test
    void pingAnswersVersionAndBuildFromSettings() throws Exception {
        JsonNode pong = expect(200, "GET", "/api/lifecycle/ping", null, null);
        assertEquals("10.1.5", pong.path("version").asText());
        assertEquals("2077", pong.path("build").asText());
        assertEquals("test product", pong.path("product").asText());
        assertEquals(1700000000L, pong.path("epoch").asLong());
    }
}
