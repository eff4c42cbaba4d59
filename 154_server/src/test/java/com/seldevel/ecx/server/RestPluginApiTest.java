package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 035/118: the REST storage plugin registry at /api/plugin. No plugin answers here, so a registration fails
 * at the plugin's information call, made at the href given, and registers nothing.
 */
class RestPluginApiTest extends ServerTestBase {

    @Test
    void pluginsAreListedAndAnUnreachablePluginIsRefused() throws Exception {
        String admin = adminSession();
        int registered = expect(200, "GET", "/api/plugin/", admin, null).path("total").asInt();
        assertEquals(404, call("GET", "/api/plugin/999999", admin, null).statusCode());

        JsonNode refused = expect(500, "POST", "/api/plugin/", admin, Map.of("href", "https://nosuchplugin.invalid:8443"));
        assertEquals("FailedToConnectException", refused.path("id").asText(), refused.toString());
        assertTrue(refused.path("description").asText().contains("https://nosuchplugin.invalid:8443/storageplugin/api/info"), refused.toString());
        assertEquals(registered, expect(200, "GET", "/api/plugin/", admin, null).path("total").asInt());
    }
}
