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
 * 115: the NetApp storage provider as a storage type of /api/storage. No ONTAP client is in this build (a
 * stand-in), so registering a NetApp system is refused when the provider opens its session to it.
 */
class NetAppStorageTest extends ServerTestBase {

    @Test
    void netappTypeIsListedAndAnUnreachableNetAppIsRefused() throws Exception {
        String admin = adminSession();
        int registered = expect(200, "GET", "/api/storage/", admin, null).path("storages").size();
        List<String> types = new ArrayList<>();
        expect(200, "GET", "/api/storage/storageType", admin, null).path("storageTypes").forEach(t -> types.add(t.path("type").asText()));
        assertTrue(types.contains("netapp"), types.toString());

        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "netappuser", "username", "vsadmin", "password", "pw"))
                .path("links").path("self").path("href").asText();
        Map<String, Object> request = new HashMap<>(Map.of("name", "netapp1", "hostAddress", "nosuchnetapp.invalid", "portNumber", 443,
                "sslConnection", true, "user", Map.of("href", user)));
        request.put("siteId", storeSite());
        JsonNode refused = expect(400, "POST", "/api/storage/?action=register&type=netapp", admin, request);
        assertEquals("StorageProviderException", refused.path("id").asText(), refused.toString());
        assertTrue(refused.path("description").asText().contains("nosuchnetapp.invalid"), refused.toString());
        assertEquals(registered, expect(200, "GET", "/api/storage/", admin, null).path("storages").size());
    }

    /** A site stored as the server stores sites (nothing in this server makes sites); returns its id. */
    private static String storeSite() throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'netappsite', json_build_object('id', n, 'siteName', 'netappsite')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            row.next();
            return row.getString(1);
        }
    }
}
