package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 036/151/088: the VADP proxies at /api/vadp. No proxy host answers here, so a registration is refused at its
 * checks or at the unreachable host; a proxy stored as the server stores them (suspended, so the state poller leaves it alone) is listed,
 * resumed and unregistered, and the proxy allocator (088) reports no requests.
 */
class VadpApiTest extends ServerTestBase {

    @Test
    void proxiesAreListedResumedAndUnregisteredAndIncompleteRegistrationsRefused() throws Exception {
        String admin = adminSession();
        assertEquals("MissingRegistrationDetailsException",
                expect(400, "POST", "/api/vadp/", admin, Map.of("identityId", "1")).path("id").asText());
        assertEquals("InvalidSiteException", expect(400, "POST", "/api/vadp/", admin,
                Map.of("ipAddr", "vadp1.invalid", "identityId", "1", "siteId", 999999)).path("id").asText());
        // at the default site, a registration goes on to reach the proxy host, and none answers on loopback
        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "vadpuser", "username", "root",
                "password", "vadpsecret1")).path("id").asText();
        assertEquals("HostUnreachableException", expect(400, "POST", "/api/vadp/", admin,
                Map.of("ipAddr", "127.0.0.1", "identityId", user, "siteId", "1000")).path("id").asText());

        String id = storeSuspendedVadp();
        JsonNode listed = expect(200, "GET", "/api/vadp/", admin, null);
        assertEquals(1, listed.path("suspended").size(), listed.toString());
        assertEquals("vadp1.invalid", listed.path("suspended").path(0).path("ipAddr").asText());

        // a suspended proxy is skipped by the automatic update even when an update is forced
        assertEquals("SKIPPED", expect(200, "POST", "/api/vadp/" + id + "?action=autopushupdate", admin, null).path("result").asText());
        assertEquals("ENABLED", expect(200, "POST", "/api/vadp/" + id + "?action=resume", admin, null).path("state").asText());
        assertEquals(1, expect(200, "GET", "/api/vadp/", admin, null).path("enabled").size());

        assertEquals(0, expect(200, "GET", "/api/vadp/proxyinfo", admin, null).path("monitorInfo").path("proxyRequesters").size());

        call("DELETE", "/api/vadp/" + id, admin, null);
        assertEquals(0, expect(200, "GET", "/api/vadp/", admin, null).path("vadps").size());
        assertEquals(404, call("GET", "/api/vadp/" + id, admin, null).statusCode());
    }

    /** A suspended proxy due for a forced update, stored as the server stores them; returns its id. */
    private static String storeSuspendedVadp() throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.VadpDTO', n::text, 'vadp1', json_build_object('id', n, "
                     + "'displayName', 'vadp1', 'hostName', 'vadp1.invalid', 'ipAddr', 'vadp1.invalid', 'securePort', 8098, "
                     + "'siteId', '1000', 'identityId', '1', 'state', 'SUSPENDED', 'apiToken', 'token1', 'forceUpdateOnNextAutoUpdate', true)::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            row.next();
            return row.getString(1);
        }
    }
}
