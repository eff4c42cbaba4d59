/*
 * Tests the /api/pure registrations. Without an array, a registration fails at the site check for
 * an unknown site and at the reachability probe for an unresolvable host, and nothing is stored.
 * The other tests run a PureTestServer on loopback and register it with an OS user from
 * ApplicationServerTest.osUser and a site inserted into the database. They then check, from the
 * requests the fake array recorded, what reached it. Each removes its registration in finally, so
 * the listing starts empty for the first test.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 024: the Pure FlashArray registrations at /api/pure. No array answers here, so a registration gets as far
 * as the site check (at a site the test stores) and the reachability probe.
 */
class PureStorageApiTest extends ServerTestBase {

    @Test
    void arraysAreListedAndAnUnknownSiteOrUnreachableArrayIsRefused() throws Exception {
        String admin = adminSession();
        assertTrue(expect(200, "GET", "/api/pure/", admin, null).path("purestorages").isArray());
        // An id that was never registered answers 404.
        assertEquals(404, call("GET", "/api/pure/999999", admin, null).statusCode());

        // Site 999998 is not stored, so the registration is refused with 404 before any contact
        // with the host.
        assertEquals("PureStorageSiteDoesNotExistException", expect(404, "POST", "/api/pure/", admin, Map.of("name", "pure1",
                "hostAddress", "nosuchpure.invalid", "user", Map.of("href", base() + "/api/identity/user/1"), "siteId", "999998"))
                .path("id").asText());

        // A stored site passes the site check, so the next refusal can only come from the
        // unreachable host.
        String site = storeSite();
        JsonNode refused = expect(400, "POST", "/api/pure/", admin, Map.of("name", "pure1", "hostAddress", "nosuchpure.invalid",
                "user", Map.of("href", base() + "/api/identity/user/1"), "siteId", site));
        assertEquals("PureStorageConnectionException", refused.path("id").asText(), refused.toString());
        // The listing is still empty, which shows the refused registration stored nothing.
        assertEquals(0, expect(200, "GET", "/api/pure/", admin, null).path("purestorages").size());
    }

    /** A user who may view the array but not edit it is refused when it maps a volume to a host group or a host. */
    @Test
    void aViewerCannotMapAVolumeToAHostGroupOrAHost() throws Exception {
        // The nanoTime suffix keeps both the registration name and the viewer's user name unique
        // per run.
        String admin = adminSession(), name = "v" + System.nanoTime();
        try (PureTestServer array = new PureTestServer("127.0.0.1", "pure1")) {
            String pure = expect(201, "POST", "/api/pure/", admin, Map.of("name", name, "hostAddress", "127.0.0.1",
                    "user", Map.of("href", ApplicationServerTest.osUser(admin, "pureos", "secret")), "siteId", storeSite())).path("id").asText();
            // finally deletes the registration even when an assertion fails.
            try {
                // This native user holds only purestorage.view on root:0.
                expect(201, "POST", "/api/security/user", admin, Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER",
                        "permissions", List.of(Map.of("resourcePath", "root:0", "permissionIds", List.of("purestorage.view")))));
                // The viewer's own session id comes from the login response body.
                String viewer = JSON.readTree(login(name, "Passw0rd!one", null).body()).path("sessionid").asText();
                expect(401, "POST", "/api/pure/" + pure + "/hgroup/hg1/volume/vol1", viewer, null);
                expect(401, "POST", "/api/pure/" + pure + "/host/h1/volume/vol1", viewer, null);
                // Neither mapping request reached the fake array, so both were refused before any
                // array call.
                assertTrue(array.requests.stream().noneMatch(r -> r.contains("hgroup") || r.contains("/host/")), array.requests.toString());
            } finally {
                expect(204, "DELETE", "/api/pure/" + pure, admin, null);
            }
        }
    }

    /** Deleting a volume without eradicate only destroys it on the array: one DELETE, without eradicate. */
    @Test
    void aVolumeDeletedWithoutEradicateIsOnlyDestroyed() throws Exception {
        String admin = adminSession(), name = "e" + System.nanoTime();
        try (PureTestServer array = new PureTestServer("127.0.0.1", "pure1")) {
            // vol1 is seeded on the fake array so the delete has a volume to act on.
            array.volume("vol1", "6000C29A1", "h1");
            String pure = expect(201, "POST", "/api/pure/", admin, Map.of("name", name, "hostAddress", "127.0.0.1",
                    "user", Map.of("href", ApplicationServerTest.osUser(admin, "pureos", "secret")), "siteId", storeSite())).path("id").asText();
            try {
                expect(204, "DELETE", "/api/pure/" + pure + "/volume/vol1", admin, null);
                // Only DELETE requests on volume paths are counted: there must be one, without
                // eradicate.
                List<String> deletes = array.requests.stream().filter(r -> r.startsWith("DELETE ") && r.contains("/volume/")).toList();
                assertEquals(1, deletes.size(), deletes.toString());
                assertTrue(!deletes.get(0).contains("eradicate"), deletes.toString());
            } finally {
                expect(204, "DELETE", "/api/pure/" + pure, admin, null);
            }
        }
    }

    /** A site that is not the default one, stored as the server stores sites; returns its id. */
    private static String storeSite() throws Exception {
        // Unlike the NetApp test's site, this row has no storageType field.
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'puresite', json_build_object('id', n, 'siteName', 'puresite')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            row.next();
            return row.getString(1);
        }
    }
}
