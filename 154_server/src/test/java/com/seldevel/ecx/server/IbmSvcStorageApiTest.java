package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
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
 * 114: the IBM SVC storage provider (type "ibmsvc") in the storage registry at /api/storage. Where no array
 * answers, a registration gets as far as the provider's first CLI command over SSH to the given address.
 */
class IbmSvcStorageApiTest extends ServerTestBase {

    @Test
    void ibmSvcTypeIsListedAndAnUnreachableArrayIsRefused() throws Exception {
        String admin = adminSession();
        List<String> types = new ArrayList<>();
        // Collects just the type names so the check does not depend on their order or other
        // fields.
        expect(200, "GET", "/api/storage/storageType", admin, null).path("storageTypes").forEach(t -> types.add(t.path("type").asText()));
        assertTrue(types.contains("ibmsvc"), types.toString());

        // The count taken before the attempt is compared afterwards, showing that a refused
        // registration stores nothing.
        int registered = expect(200, "GET", "/api/storage/", admin, null).path("storages").size();
        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "svcuser", "username", "superuser", "password", "pw"))
                .path("links").path("self").path("href").asText();
        // The `.invalid` top-level name is reserved never to resolve, so the provider's SSH step
        // must fail.
        Map<String, Object> request = Map.of("name", "svc1", "hostAddress", "nosuchsvc.invalid", "portNumber", 22,
                "sslConnection", true, "user", Map.of("href", user), "siteId", storeSite());
        // The refusal is a 400 whose id names the exception and whose description carries the
        // unreachable host.
        JsonNode unreachable = expect(400, "POST", "/api/storage/?action=register&type=ibmsvc", admin, request);
        assertEquals("StorageProviderException", unreachable.path("id").asText(), unreachable.toString());
        assertTrue(unreachable.path("description").asText().contains("nosuchsvc.invalid"), unreachable.toString());
        assertEquals(registered, expect(200, "GET", "/api/storage/", admin, null).path("storages").size());
    }

    /** An array registered at 127.0.0.1, whose CLI {@link SshTestServer} plays ({@link IbmSvcCliTest#answer}), lists its volumes at its server's link. */
    @Test
    void ibmSvcStorageListsItsVolumes() throws Exception {
        try (SshTestServer cli = new SshTestServer("svcadmin", "svcsecret1", IbmSvcCliTest::answer)) {
            String admin = adminSession();
            String user = ApplicationServerTest.osUser(admin, "svcadmin", "svcsecret1");
            String storage = "/api/storage/" + expect(201, "POST", "/api/storage/?action=register&type=ibmsvc", admin, Map.of("name", "svcvol",
                    "hostAddress", "127.0.0.1", "portNumber", 22, "sslConnection", true, "user", Map.of("href", user), "siteId", storeSite()))
                    .path("id").asText();
            try {
                // The volumes link is absolute, so only its path is passed on, since `expect` is
                // given paths throughout.
                String href = expect(200, "GET", storage + "/server", admin, null).path("storageServers").path(0).path("links").path("volumes").path("href").asText();
                JsonNode volumes = expect(200, "GET", URI.create(href).getPath(), admin, null);
                assertTrue(volumes.toString().contains("\"vol0\""), volumes.toString());
            } finally {
                // Runs in `finally` so that a failed assertion still unregisters the array.
                expect(204, "DELETE", storage, admin, null);
            }
        }
    }

    /** A site of the test's own, stored as the server stores sites; returns its id. */
    private static String storeSite() throws Exception {
        // Unlike the copy in `IbmSvcCliTest`, the site JSON here also carries `storageType`
        // 'NONE'.
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'svcsite', json_build_object('id', n, 'siteName', 'svcsite', 'storageType', 'NONE')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            row.next();
            return row.getString(1);
        }
    }
}
