package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 034: the backup storage registry at /api/storage with the provider types of 085 (vSnap), 109 (storage SDK)
 * and 116 (sp). No storage answers here, so a registration gets as far as the site check and the provider's first
 * call to the given address.
 */
class StorageApiTest extends ServerTestBase {

    @Test
    void storagesAndTypesAreListedAndAnUnknownSiteOrUnreachableStorageIsRefused() throws Exception {
        String admin = adminSession();
        int registered = expect(200, "GET", "/api/storage/", admin, null).path("storages").size();
        List<String> types = new ArrayList<>();
        expect(200, "GET", "/api/storage/storageType", admin, null).path("storageTypes").forEach(t -> types.add(t.path("type").asText()));
        assertTrue(types.containsAll(List.of("Vsnap", "rest", "SP")), types.toString());

        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "storageuser", "username", "sdk", "password", "pw"))
                .path("links").path("self").path("href").asText();
        Map<String, Object> request = Map.of("name", "sdk1", "hostAddress", "nosuchstorage.invalid", "portNumber", 8443,
                "sslConnection", true, "user", Map.of("href", user), "siteId", "999998");
        JsonNode noSite = expect(400, "POST", "/api/storage/?action=register&type=awsebs", admin, request);
        assertTrue(noSite.path("description").asText().contains("999998"), noSite.toString());

        Map<String, Object> onSite = new java.util.HashMap<>(request);
        onSite.put("siteId", storeSite());
        JsonNode unreachable = expect(400, "POST", "/api/storage/?action=register&type=awsebs", admin, onSite);
        assertEquals("StorageProviderException", unreachable.path("id").asText(), unreachable.toString());
        assertTrue(unreachable.path("description").asText().contains("nosuchstorage.invalid"), unreachable.toString());
        assertEquals(registered, expect(200, "GET", "/api/storage/", admin, null).path("storages").size());
    }

    /**
     * 034's storage browser over what the storage protection job (136) stored for two vSnap volumes: it lists
     * the volumes, and the links it hands out answer: each volume's self and versions, each version's self and
     * its copies (the snapshot). The vSnap's SSH user (set by its first connection) is linked by its user id, and its
     * management network link lists its network.
     */
    @Test
    void theStorageBrowserListsProtectedVolumesAndTheirVersions() throws Exception {
        String admin = adminSession();
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            List<String> ids = StorageProtectionJobTest.protectTwoVolumes(admin, vsnap);
            String storage = "/api/storage/" + ids.get(0);
            try {
                JsonNode plain = expect(200, "GET", storage, admin, null);
                String sshUser = plain.path("sshUser").path("href").asText();
                assertTrue(sshUser.matches(".*/api/identity/user/\\d+"), sshUser);
                assertEquals("eth0", follow(admin, plain, "managementNetwork").at("/networks/0/name").asText());
                List<String> names = new ArrayList<>();
                for (JsonNode volume : expect(200, "GET", storage + "/volume?time=0", admin, null).path("storageVolumes")) {
                    names.add(volume.path("name").asText());
                    assertEquals(volume.path("name"), follow(admin, volume, "self").path("name"));
                    JsonNode versions = follow(admin, volume, "versions").path("versions");
                    assertEquals(1, versions.size(), versions.toString());
                    assertEquals(volume.path("name"), follow(admin, versions.path(0), "self").path("name"));
                    assertEquals(1, follow(admin, versions.path(0), "copies").path("copies").size());
                }
                assertEquals(List.of("vol1", "vol2"), names.stream().sorted().toList());
                // beside an EMC array, each storage type's storages link lists that type's storages alone
                try (EmcVnxTestServer array = new EmcVnxTestServer("127.0.0.3", "unity2", "admin", "pw")) {
                    String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "vnx" + System.nanoTime(), "username", "admin", "password", "pw"))
                            .at("/links/self/href").asText();
                    String vnx = "/api/storage/" + expect(201, "POST", "/api/storage/?action=register&type=emcvnx", admin, Map.of("name", "vnx1",
                            "hostAddress", "127.0.0.3", "portNumber", 443, "sslConnection", true, "user", Map.of("href", user), "siteId", storeSite())).path("id").asText();
                    int listed = 0;
                    for (JsonNode type : expect(200, "GET", "/api/storage/storageType", admin, null).path("storageTypes")) {
                        for (JsonNode listedStorage : follow(admin, type, "storages").path("storages")) {
                            assertTrue(type.path("type").asText().equalsIgnoreCase(listedStorage.path("type").asText()), type + " " + listedStorage);
                            listed++;
                        }
                    }
                    assertEquals(expect(200, "GET", "/api/storage/", admin, null).path("storages").size(), listed);
                    // an update naming an unknown site is a bad request, not an authentication failure
                    assertTrue(expect(400, "PUT", vnx, admin, Map.of("siteId", "999998")).path("description").asText().contains("site"));
                    expect(204, "DELETE", vnx, admin, null);
                }
            } finally {
                expect(204, "DELETE", storage, admin, null);
            }
        }
    }

    /** 034: a registered vSnap cannot be moved by an update to a site already typed for OSSM; it keeps its site. */
    @Test
    void anUpdateDoesNotMoveAVsnapToASiteOfAnotherStorageType() throws Exception {
        String admin = adminSession();
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            JsonNode registered = VsnapStorageTest.register(admin, vsnap);
            String storage = "/api/storage/" + registered.path("storageId").asText();
            try {
                assertNotEquals(200, call("PUT", storage, admin, Map.of("siteId", storeSite("OSSM"))).statusCode());
                assertEquals(registered.path("siteId").asText(), expect(200, "GET", storage, admin, null).path("siteId").asText());
            } finally {
                expect(204, "DELETE", storage, admin, null);
            }
        }
    }

    /** What the object's link of that name answers. */
    static JsonNode follow(String admin, JsonNode object, String link) throws Exception {
        return expect(200, "GET", object.path("links").path(link).path("href").asText().substring(base().length()), admin, null);
    }

    /** A site of the test's own, stored as the server stores sites; returns its id. */
    static String storeSite() throws Exception {
        return storeSite("NONE");
    }

    /** A site as storeSite() makes it, already typed for that storage type. */
    static String storeSite(String storageType) throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'storagesite', json_build_object('id', n, 'siteName', 'storagesite', 'storageType', CAST(? AS text))::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id")) {
            insert.setString(1, storageType);
            try (ResultSet row = insert.executeQuery()) {
                row.next();
                return row.getString(1);
            }
        }
    }
}
