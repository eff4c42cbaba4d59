package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * 019 and 018: the IBM Spectrum Virtualize arrays at /api/ibmsvc and the FlashCopy Manager nodes at
 * /api/ibmfcm. No array or node answers here, so a registration gets as far as the site check (at a
 * site the test stores) and the SSH login that 062's and 059's providers make
 * with the registration's address and user.
 */
class IbmApiTest extends ServerTestBase {

    @Test
    void svcArraysAreListedAndAnUnreachableArrayIsNotRegistered() throws Exception {
        String admin = adminSession();
        int before = expect(200, "GET", "/api/ibmsvc/", admin, null).path("ibmsvcs").size();
        String user = user(admin, "ibmsvcadmin");

        assertEquals("IBMSVCExecCommandException", expect(500, "POST", "/api/ibmsvc/", admin, Map.of("name", "svc1",
                "hostAddress", "nosuchsvc.invalid", "user", Map.of("href", user), "siteId", storeSite())).path("id").asText());
        assertEquals(before, expect(200, "GET", "/api/ibmsvc/", admin, null).path("ibmsvcs").size());
        assertEquals("IBMSVCDoesNotExistException", expect(404, "GET", "/api/ibmsvc/999999", admin, null).path("id").asText());
    }

    @Test
    void fcmNodesAreListedAndAnUnknownSiteOrUnreachableNodeIsRefused() throws Exception {
        String admin = adminSession();
        int before = expect(200, "GET", "/api/ibmfcm/", admin, null).path("ibmfcms").size();
        String user = user(admin, "ibmfcmadmin");

        assertEquals("XSBInvalidSiteException", expect(400, "POST", "/api/ibmfcm/", admin, Map.of("name", "fcm1",
                "hostAddress", "nosuchfcm.invalid", "user", Map.of("href", user), "siteId", 999998)).path("id").asText());
        // any failure to open the SSH session but a refused or unroutable connection is reported as a refused login
        assertEquals("CLIConnectionAuthorizationException", expect(401, "POST", "/api/ibmfcm/", admin, Map.of("name", "fcm1",
                "hostAddress", "nosuchfcm.invalid", "user", Map.of("href", user), "siteId", Long.valueOf(storeSite()))).path("id").asText());
        assertEquals(before, expect(200, "GET", "/api/ibmfcm/", admin, null).path("ibmfcms").size());
    }

    private static String user(String admin, String name) throws Exception {
        return expect(201, "POST", "/api/identity/user", admin, Map.of("name", name, "username", name, "password", "ibmsecret1"))
                .path("links").path("self").path("href").asText();
    }

    /** A site that is not the default one, stored as the server stores sites; returns its id. */
    private static String storeSite() throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'ibmsite', json_build_object('id', n, 'siteName', 'ibmsite')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            row.next();
            return row.getString(1);
        }
    }
}
