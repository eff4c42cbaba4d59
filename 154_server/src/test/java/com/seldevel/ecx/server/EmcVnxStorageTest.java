/*
 * Checks the emcvnx storage provider end to end through the server's REST API. It first confirms
 * that the type is offered and that registering against a host that never resolves fails without
 * adding a storage. It then starts an in-process array serving one LUN and checks that registering
 * succeeds, the storage reads back, its one server is listed and its volumes are browsed live,
 * before deleting it. The same request map serves both registration attempts, with only
 * hostAddress replaced, and its siteId comes from a row that storeSite writes straight into the
 * database.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 112: the EMC VNX/Unity storage provider (type "emcvnx") in the storage registry at /api/storage, against the array's
 * REST API ({@link EmcVnxTestServer} at 127.0.0.3): an unreachable array is refused, the array is registered and its
 * one server's LUNs are browsed live.
 */
class EmcVnxStorageTest extends ServerTestBase {

    @Test
    void emcVnxArrayIsRegisteredAndBrowsedAndAnUnreachableArrayIsRefused() throws Exception {
        String admin = adminSession();
        List<String> types = new ArrayList<>();
        // Collects every offered type name, so the assertion message shows the whole list when
        // emcvnx is missing.
        expect(200, "GET", "/api/storage/storageType", admin, null).path("storageTypes").forEach(t -> types.add(t.path("type").asText()));
        assertTrue(types.contains("emcvnx"), types.toString());

        // Counts storages before any registration, so both checks below are relative and storages
        // left by other tests don't affect them.
        int registered = expect(200, "GET", "/api/storage/", admin, null).path("storages").size();
        // The user's self href is what the registration's user reference points at; its username
        // and password are the ones the array accepts for Basic auth.
        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "vnxuser", "username", "admin", "password", "pw"))
                .path("links").path("self").path("href").asText();
        // Copied into a HashMap because Map.of is immutable and hostAddress is replaced with put
        // once the array is running.
        Map<String, Object> request = new HashMap<>(Map.of("name", "vnx1", "hostAddress", "nosuchvnx.invalid", "portNumber", 443,
                "sslConnection", true, "user", Map.of("href", user), "siteId", storeSite()));
        // A .invalid name never resolves, so the provider cannot reach an array and the server
        // answers 400 with a StorageProviderException naming the host.
        JsonNode unreachable = expect(400, "POST", "/api/storage/?action=register&type=emcvnx", admin, request);
        assertEquals("StorageProviderException", unreachable.path("id").asText(), unreachable.toString());
        assertTrue(unreachable.path("description").asText().contains("nosuchvnx.invalid"), unreachable.toString());
        // A refused registration must leave the registry at its earlier count.
        assertEquals(registered, expect(200, "GET", "/api/storage/", admin, null).path("storages").size());

        // try-with-resources stops the array's HTTPS server even when an assertion fails.
        try (EmcVnxTestServer array = new EmcVnxTestServer("127.0.0.3", "unity2", "admin", "pw")) {
            request.put("hostAddress", "127.0.0.3");
            // Adds lun1 in pool1 so the volume listing has one known first entry.
            array.lun("lun1", "pool1");
            JsonNode storage = expect(201, "POST", "/api/storage/?action=register&type=emcvnx", admin, request);
            assertEquals(registered + 1, expect(200, "GET", "/api/storage/", admin, null).path("storages").size());
            JsonNode read = expect(200, "GET", "/api/storage/" + storage.path("id").asText(), admin, null);
            assertEquals("emcvnx", read.path("type").asText(), read.toString());
            // The server path reuses the storage id as the server id, the form the listing below
            // is expected to give.
            String server = "/api/storage/" + read.path("id").asText() + "/server/" + read.path("id").asText();
            // The listed href is absolute, so the base URL is cut off before comparing it with the
            // relative path.
            assertEquals(server, expect(200, "GET", "/api/storage/" + read.path("id").asText() + "/server", admin, null)
                    .path("storageServers").path(0).path("links").path("self").path("href").asText().substring(base().length()));
            JsonNode volumes = expect(200, "GET", server + "/volume", admin, null);
            assertEquals("lun1", volumes.path("storageVolumes").path(0).path("name").asText(), volumes.toString());
            // Deleted while the array is still up, returning the registry to its earlier count for
            // later tests.
            expect(204, "DELETE", "/api/storage/" + read.path("id").asText(), admin, null);
        }
    }

    /** A site of the test's own, stored as the server stores sites; returns its id. */
    private static String storeSite() throws Exception {
        // One statement makes the site: nextval gives the number used as both the row id and the
        // JSON id, and RETURNING hands that id back.
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'vnxsite', json_build_object('id', n, 'siteName', 'vnxsite', 'storageType', 'NONE')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            // INSERT ... RETURNING yields one row here, so next() is called once without checking
            // its result.
            row.next();
            return row.getString(1);
        }
    }
}
