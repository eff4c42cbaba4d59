package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 034/085: a vSnap storage registered at 127.0.0.1 (its REST API on port 8900, the port registration
 * sets for vSnap) with the vSnap's certificate, managed through /api/storage and unregistered. The vSnap
 * is {@link VsnapTestServer}, which records the requests it gets.
 */
class VsnapStorageTest extends ServerTestBase {

    @Test
    void aVsnapIsRegisteredManagedAndUnregistered() throws Exception {
        String admin = adminSession();
        // Port 8900 matters because register sends portNumber 1, and the answer is checked to
        // carry 8900 instead.
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            JsonNode registered = register(admin, vsnap);
            // The storage id is reused below both as the storage path and, a second time, as the
            // server id under it, e.g. /api/storage/5/server/5.
            String id = registered.path("storageId").asText(), storage = "/api/storage/" + id;
            assertEquals(8900, registered.path("portNumber").asInt(), registered.toString());
            // Registration must have queried the vSnap's /api/system; requests(...) matches
            // recorded requests by prefix.
            assertFalse(vsnap.requests("GET /api/system").isEmpty(), vsnap.requests.toString());

            String server = storage + "/server/" + id;
            JsonNode pools = expect(200, "GET", server + "/pool", admin, null);
            // "primary" is the pool the test server holds from its start.
            assertTrue(pools.toString().contains("primary"), pools.toString());

            JsonNode volume = expect(200, "POST", server + "/volume", admin, Map.of("name", "vol1", "size", 1024, "storagePoolIds", new String[] {"1"}));
            String volumeId = volume.path("storageVolumeId").asText();
            // The exact string ties down the translation: the first storagePoolIds entry becomes
            // pool_id, size_total goes out null rather than 1024, and field order and null fields
            // are part of what is compared.
            assertEquals(List.of("POST /api/volume {\"name\":\"vol1\",\"pool_id\":\"1\",\"size_total\":null,\"snapshot_id\":null,"
                    + "\"volume_type\":\"filesystem\",\"size_block\":null,\"syncwrite\":null,\"tags_list\":null}"), vsnap.requests("POST /api/volume"));
            assertEquals("vol1", expect(200, "GET", server + "/volume", admin, null).path("storageVolumes").path(0).path("name").asText());

            expect(200, "POST", server + "/volume/" + volumeId + "/snapshot", admin, Map.of("name", "snap1"));
            // The prefix ends in "/" after the volume id, so the earlier "POST /api/volume {...}"
            // request is not matched and only the snapshot call is.
            assertEquals(List.of("POST /api/volume/" + volumeId + "/snapshot {\"name\":\"snap1\"}"), vsnap.requests("POST /api/volume/" + volumeId + "/"));
            assertEquals("snap1", expect(200, "GET", server + "/volume/" + volumeId + "/snapshot", admin, null)
                    .path("storageSnapshots").path(0).path("name").asText());

            assertTrue(expect(200, "GET", storage + "/management/preference", admin, null).toString().contains("\"nameKey\":\"cloudCacheSize\""));
            // The vSnap starts with 128 for this preference, so 256 in the answer shows the update
            // took effect.
            assertEquals("256", expect(200, "PUT", storage + "/management/preference/cloudCacheSize", admin, Map.of("value", "256"))
                    .path("value").asText());
            // The PUT on the storage reaches the vSnap as a POST of name and value to /api/pref.
            assertEquals(List.of("POST /api/pref {\"name\":\"cloudCacheSize\",\"value\":\"256\"}"), vsnap.requests("POST /api/pref"));

            expect(204, "DELETE", storage, admin, null);
            // After the 204 delete, the same storage path must answer 404.
            assertEquals(404, call("GET", storage, admin, null).statusCode());
        }
    }

    /**
     * 034 with 081: an SLA policy applied to a registered vSnap and taken off again by applying none, and an
     * option applied to it and removed, are recorded in the change histories that /api/resource/association lists.
     */
    @Test
    void anSlaAndOptionsAreAppliedToAVsnapAndRemoved() throws Exception {
        String admin = adminSession();
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            // The metadataPath "/storage:<id>" is what picks this storage's entries out of the
            // shared diff lists below.
            String id = register(admin, vsnap).path("storageId").asText(), path = "/storage:" + id, name = "gold" + System.nanoTime();
            try {
                long sla = expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", name, "type", "storageprofile",
                        "subType", "storage", "spec", Map.of("simple", true))).path("id").asLong();
                List<Map<String, String>> resources = List.of(Map.of("href", base() + "/api/storage/" + id, "id", id, "metadataPath", path));
                // The first pass applies the profile and the second applies an empty list, which
                // removes it; the two passes yield one "added" diff and one "removed" diff.
                for (List<?> profiles : List.of(List.of(Map.of("id", sla, "name", name, "href", base() + "/api/spec/storageprofile/" + sla)), List.of())) {
                    expect(201, "POST", "/api/storage/?action=applyStorageProfiles", admin,
                            Map.of("resources", resources, "storageProfiles", profiles, "subtype", "storage"));
                }
                expect(201, "POST", "/api/storage/?action=applyOptions", admin, Map.of("resources", resources, "options", Map.of("maxStreams", 2), "subtype", "storage"));
                // a 096 catalog run fills the index view (?from=hlo); its options answer's self and up answer
                runJob(admin, Map.of("name", "storagecatalog" + System.nanoTime(), "type", "serviceprovider.catalog.storage",
                        "spec", Map.of("source", List.of(Map.of("href", base() + "/api/storage/" + id)), "option", Map.of())), Map.of());
                JsonNode options = expect(200, "GET", "/api/storage/" + id + "/options?from=hlo", admin, null);
                for (String link : List.of("self", "up")) {
                    // Link hrefs come back absolute; cutting off base() turns them into paths that
                    // expect accepts.
                    expect(200, "GET", options.path("links").path(link).path("href").asText().substring(base().length()), admin, null);
                }
                // removeOptions answers 204, unlike the 201 of the two apply actions.
                expect(204, "POST", "/api/storage/?action=removeOptions", admin, Map.of("resources", resources, "subtype", "storage"));

                StringBuilder changes = new StringBuilder();
                for (JsonNode diff : expect(200, "GET", "/api/resource/association/diff/profile", admin, null).path("diffs")) {
                    if (path.equals(diff.path("metadataPath").asText())) {
                        // A missing added or removed entry reads as "" through path(...).asText(),
                        // so each profile diff contributes "added-removed;".
                        changes.append(diff.path("included").path("added").path(0).path("name").asText()).append('-')
                                .append(diff.path("included").path("removed").path(0).path("name").asText()).append(';');
                    }
                }
                for (JsonNode diff : expect(200, "GET", "/api/resource/association/diff/option", admin, null).path("diffs")) {
                    if (path.equals(diff.path("metadataPath").asText())) {
                        // Option diffs are joined without a separator: "maxStreams" then "" for
                        // the add, "" then "maxStreams" for the remove.
                        changes.append(diff.path("added").path(0).path("key").asText()).append(diff.path("removed").path(0).path("key").asText()).append(';');
                    }
                }
                // With name "gold42" the expected text is
                // "gold42-;-gold42;maxStreams;maxStreams;": the apply diff, then the removal diff,
                // then the option add and remove, in the order the server lists them.
                assertEquals(name + "-;-" + name + ";maxStreams;maxStreams;", changes.toString());
            } finally {
                expect(204, "DELETE", "/api/storage/" + id, admin, null);
            }
        }
    }

    /** 096 with 110: a catalog run on a vSnap with two pools keeps both pools, each under its own key. */
    @Test
    void aCatalogRunKeepsEveryPoolOfAVsnap() throws Exception {
        String admin = adminSession();
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            // The second pool is added before registering, so the vSnap reports both pools from
            // the outset.
            vsnap.pool("2", "second");
            String id = register(admin, vsnap).path("storageId").asText();
            try {
                runJob(admin, Map.of("name", "storagecatalog" + System.nanoTime(), "type", "serviceprovider.catalog.storage",
                        "spec", Map.of("source", List.of(Map.of("href", base() + "/api/storage/" + id)), "option", Map.of())), Map.of());
                // One large page holds catalog objects of every storage; they are filtered here by
                // storageId.
                JsonNode catalog = expect(200, "GET", "/api/endeavour/catalog/storage/pool?pageSize=1000", admin, null);
                List<String> pools = new java.util.ArrayList<>();
                for (JsonNode pool : catalog.path("catalogObjects")) {
                    if (id.equals(pool.path("storageId").asText())) {
                        pools.add(pool.path("name").asText());
                    }
                }
                // The pool names are sorted, so the order the catalog returns them in is not
                // relied on.
                assertEquals(List.of("primary", "second"), pools.stream().sorted().toList(), catalog.toString());
            } finally {
                expect(204, "DELETE", "/api/storage/" + id, admin, null);
            }
        }
    }

    /** Registers the vSnap of {@code vsnap} with its certificate; gives the registration's answer. */
    static JsonNode register(String admin, VsnapTestServer vsnap) throws Exception {
        // The vSnap's PEM certificate is stored unvalidated; the certificate's self href is what
        // the registration refers to.
        String certificate = expect(201, "POST", "/api/security/certificate", admin,
                Map.of("name", "vsnapcert" + System.nanoTime(), "type", "sp", "crt", vsnap.certificate, "validate", false)).path("links").path("self").path("href").asText();
        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "vsnapuser" + System.nanoTime(), "username", "vsnapadmin", "password", "pw"))
                .path("links").path("self").path("href").asText();
        // portNumber is sent as 1 and the site comes from StorageApiTest.storeSite(); the caller
        // checks that the answer carries 8900.
        return expect(201, "POST", "/api/storage/?action=register&type=Vsnap", admin, Map.of("name", "vsnap" + System.nanoTime(),
                "hostAddress", "127.0.0.1", "portNumber", 1, "sslConnection", true, "user", Map.of("href", user), "siteId", StorageApiTest.storeSite(),
                "certificate", Map.of("href", certificate)));
    }
}
