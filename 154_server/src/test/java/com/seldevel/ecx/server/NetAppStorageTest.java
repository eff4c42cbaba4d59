/*
 * Tests the netapp storage type end to end against an OntapTestServer on loopback. It first checks
 * that the type is listed. It then shows that a registration with the wrong password is refused
 * and stores nothing, while the right one is stored. Finally it checks that listing vservers,
 * volumes and snapshots, and creating a snapshot, turn into the expected ONTAP calls. The fake
 * accepts only vsadmin with ontap-pw, so the two registrations differ only in the password of the
 * identity user each one creates. Both point at a site the test inserts into the database.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * 115: the NetApp storage provider as a storage type of /api/storage, reaching the NetApp system's ONTAP REST API
 * at the registered address (a fake cluster on loopback): registration, the vservers, volumes and snapshots the
 * storage API lists, and the snapshot creation the protection jobs make.
 */
class NetAppStorageTest extends ServerTestBase {

    @Test
    void netappIsRegisteredAndItsVolumesSnapshottedOverOntapRest() throws Exception {
        String admin = adminSession();
        List<String> types = new ArrayList<>();
        // The type names are gathered from storageTypes so the assertion can report the whole
        // list.
        expect(200, "GET", "/api/storage/storageType", admin, null).path("storageTypes").forEach(t -> types.add(t.path("type").asText()));
        assertTrue(types.contains("netapp"), types.toString());

        // The fake cluster serves one SVM named svm1; leaving the try stops it.
        try (OntapTestServer ontap = new OntapTestServer("vsadmin", "ontap-pw", "svm1")) {
            // The returned UUID is needed to match the snapshot request path that the server
            // sends.
            String volume = ontap.addVolume("vol1", 10737418240L);
            String site = storeSite();
            // The count before registering shows later that the refused registration added
            // nothing.
            int registered = expect(200, "GET", "/api/storage/", admin, null).path("storages").size();

            // With the wrong password the fake answers 401, and the server turns that into a 400
            // StorageProviderException.
            JsonNode refused = expect(400, "POST", "/api/storage/?action=register&type=netapp", admin,
                    registration(admin, "wrongpw", "wrong-pw", ontap.port(), site));
            assertEquals("StorageProviderException", refused.path("id").asText(), refused.toString());
            assertEquals(registered, expect(200, "GET", "/api/storage/", admin, null).path("storages").size());

            JsonNode storage = expect(201, "POST", "/api/storage/?action=register&type=netapp", admin,
                    registration(admin, "rightpw", "ontap-pw", ontap.port(), site));
            String id = storage.path("id").asText();
            assertEquals("netapp", storage.path("type").asText(), storage.toString());

            List<String> servers = new ArrayList<>();
            // The vserver list must be exactly svm1, the fake's only SVM.
            expect(200, "GET", "/api/storage/" + id + "/server", admin, null).path("storageServers").forEach(s -> servers.add(s.path("name").asText()));
            assertEquals(List.of("svm1"), servers);
            // Volumes are listed under svm1; only vol1 was added.
            JsonNode volumes = expect(200, "GET", "/api/storage/" + id + "/server/svm1/volume", admin, null).path("storageVolumes");
            assertEquals(1, volumes.size(), volumes.toString());
            assertEquals("vol1", volumes.path(0).path("name").asText(), volumes.toString());

            String snapshots = "/api/storage/" + id + "/server/svm1/volume/vol1/snapshot";
            // Clearing the log leaves only the requests caused by the snapshot creation for the
            // check below.
            ontap.requests.clear();
            expect(200, "POST", snapshots, admin, Map.of("name", "spp_snap1"));
            // The line must match exactly: method, path with the volume UUID, and the JSON body,
            // in the format that OntapTestServer.handle records.
            assertTrue(ontap.requests.contains("POST /api/storage/volumes/" + volume + "/snapshots {\"name\":\"spp_snap1\"}"), ontap.requests.toString());
            // The listing reads back from the fake, which now holds that one snapshot.
            JsonNode listed = expect(200, "GET", snapshots, admin, null).path("storageSnapshots");
            assertEquals(1, listed.size(), listed.toString());
            assertEquals("spp_snap1", listed.path(0).path("name").asText(), listed.toString());
        }
    }

    /**
     * Creates an identity user with username vsadmin and the given password, and returns a
     * registration body that refers to it by href. The body also gives the loopback address, the
     * fake's port and SSL off.
     */
    private static Map<String, Object> registration(String admin, String userName, String password, int port, String site) throws Exception {
        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", userName, "username", "vsadmin", "password", password))
                .path("links").path("self").path("href").asText();
        return Map.of("name", "netapp1", "hostAddress", "127.0.0.1", "portNumber", port, "sslConnection", false,
                "user", Map.of("href", user), "siteId", site);
    }

    /** A site with no storage yet, of the test's own, stored as the server stores sites; returns its id. */
    private static String storeSite() throws Exception {
        // The id comes from xsb_record_seq, and the same number is used for the row id and the
        // JSON id. storageType NONE leaves the site without storage; RETURNING yields the id as
        // text.
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'netappsite', json_build_object('id', n, 'siteName', 'netappsite', 'storageType', 'NONE')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            row.next();
            return row.getString(1);
        }
    }
}
