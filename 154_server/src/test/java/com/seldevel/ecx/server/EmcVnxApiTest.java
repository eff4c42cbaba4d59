package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 011: the EMC VNX/Unity registrations at /api/emcvnx against the array's REST API ({@link EmcVnxTestServer} at
 * 127.0.0.3): an unknown site and a wrong password are refused, an array is registered and its LUNs and pools are
 * browsed live.
 */
class EmcVnxApiTest extends ServerTestBase {

    @Test
    void arrayIsRegisteredAndBrowsedAndAWrongPasswordOrUnknownSiteIsRefused() throws Exception {
        String admin = adminSession();
        try (EmcVnxTestServer array = new EmcVnxTestServer("127.0.0.3", "unity1", "vnxadmin", "vnxsecret1")) {
            String lun = array.lun("lun1", "pool1");
            int before = expect(200, "GET", "/api/emcvnx/", admin, null).path("emcvnxs").size();
            String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "vnxadmin", "username", "vnxadmin",
                    "password", "vnxsecret1")).path("links").path("self").path("href").asText();
            String wrong = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "vnxwrong", "username", "vnxadmin",
                    "password", "nosecret")).path("links").path("self").path("href").asText();

            assertEquals("EMCVNXSiteDoesNotExistException", expect(404, "POST", "/api/emcvnx/", admin, Map.of("name", "vnx1",
                    "hostAddress", "127.0.0.3", "user", Map.of("href", user), "siteId", "999998")).path("id").asText());
            String site = storeSite();
            String id = expect(201, "POST", "/api/emcvnx/", admin, Map.of("name", "vnx1", "hostAddress", "127.0.0.3",
                    "user", Map.of("href", user), "siteId", site)).path("id").asText();
            // after that good login the array's session cookie must not carry a wrong password in
            JsonNode refused = expect(400, "POST", "/api/emcvnx/", admin, Map.of("name", "vnx2", "hostAddress", "127.0.0.3",
                    "user", Map.of("href", wrong), "siteId", site));
            assertEquals("EMCVNXAuthException", refused.path("id").asText(), refused.toString());
            assertEquals(before + 1, expect(200, "GET", "/api/emcvnx/", admin, null).path("emcvnxs").size());
            JsonNode luns = expect(200, "GET", "/api/emcvnx/" + id + "/lun", admin, null);
            assertTrue(luns.toString().contains("lun1") && luns.toString().contains(lun), luns.toString());
            JsonNode pools = expect(200, "GET", "/api/emcvnx/" + id + "/pool", admin, null);
            assertTrue(pools.toString().contains("pool1"), pools.toString());
        }
    }

    /** Registers the array at 127.0.0.3 in the default site with a new identity user; returns its id. */
    static String register(String admin, String username, String password) throws Exception {
        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", username, "username", username,
                "password", password)).path("links").path("self").path("href").asText();
        return expect(201, "POST", "/api/emcvnx/", admin, Map.of("name", "vnx1", "hostAddress", "127.0.0.3",
                "user", Map.of("href", user))).path("id").asText();
    }

    /** A site that is not the default one, stored as the server stores sites; returns its id. */
    private static String storeSite() throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'emcsite', json_build_object('id', n, 'siteName', 'emcsite')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            row.next();
            return row.getString(1);
        }
    }
}
