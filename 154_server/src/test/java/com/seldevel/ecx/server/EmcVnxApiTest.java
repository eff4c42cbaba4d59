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
 * 011: the EMC VNX/Unity registrations at /api/emcvnx. No array answers here, so a registration gets as far
 * as the site check (at a site the test stores) and the login to the array's
 * REST API, which 057's provider makes with the registration's address and user.
 */
class EmcVnxApiTest extends ServerTestBase {

    @Test
    void arraysAreListedAndAnUnknownSiteOrUnreachableArrayIsRefused() throws Exception {
        String admin = adminSession();
        int before = expect(200, "GET", "/api/emcvnx/", admin, null).path("emcvnxs").size();
        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "vnxadmin", "username", "vnxadmin",
                "password", "vnxsecret1")).path("links").path("self").path("href").asText();

        assertEquals("EMCVNXSiteDoesNotExistException", expect(404, "POST", "/api/emcvnx/", admin, Map.of("name", "vnx1",
                "hostAddress", "nosuchvnx.invalid", "user", Map.of("href", user), "siteId", "999998")).path("id").asText());

        JsonNode refused = expect(400, "POST", "/api/emcvnx/", admin, Map.of("name", "vnx1", "hostAddress", "nosuchvnx.invalid",
                "user", Map.of("href", user), "siteId", storeSite()));
        assertEquals("EMCVNXConnectionException", refused.path("id").asText(), refused.toString());
        assertEquals(before, expect(200, "GET", "/api/emcvnx/", admin, null).path("emcvnxs").size());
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
