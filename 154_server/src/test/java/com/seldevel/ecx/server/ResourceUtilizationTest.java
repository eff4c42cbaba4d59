package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job: usage metering (027) at /api/resourceutilization: a user other than the native admin gets a
 * 403 and no counts; with no SLM tag file written yet, the download is not found.
 */
class ResourceUtilizationTest extends ServerTestBase {

    @Test
    void utilizationIsForTheNativeAdminOnly() throws Exception {
        String admin = adminSession();
        String name = "ru" + System.currentTimeMillis();
        expect(201, "POST", "/api/security/user", admin,
                Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of()));
        String own = JSON.readTree(login(name, "Passw0rd!one", null).body()).path("sessionid").asText();
        assertFalse(expect(403, "GET", "/api/resourceutilization/", own, null).path("hypervisorsUtilizationResource").isObject());
        HttpResponse<String> download = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + "/api/resourceutilization/download"))
                .header(SESSION_HEADER, admin).header("Accept", "*/*").build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(404, download.statusCode(), download.body());
    }
}
