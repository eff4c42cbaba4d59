/*
 * Writes a catalog row for a SQL database directly, creates a storage profile through the spec
 * API, then applies that profile and an option to the database with the application API's actions
 * and reads the resource-association diffs back. The metadataPath in the catalog row ties the
 * applied resources to the diff entries, so the same path string appears in the catalog JSON, the
 * request bodies and the assertions.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * SLA profiles and options on a catalogued SQL database through 003 (099's association of
 * application resources): applying the SLA and applying then removing an option are recorded in
 * the change history that /api/resource/association lists.
 */
class ApplicationSlaTest extends ServerTestBase {

    @Test
    void appliesAnSlaAndOptionsToADatabase() throws Exception {
        String admin = adminSession();
        // The nanoTime suffix makes both the database id and its metadata path unique, so only
        // this run's diffs match the path.
        String db = "sladb" + System.nanoTime(), path = "/APP:sql/DBINST:inst1/DB:" + db;
        insertCatalog("application", "DatabaseInfo", db, null, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db + "\",\"id\":\""
                + db + "\",\"name\":\"sales\",\"applicationType\":\"sql\",\"parentPk\":\"inst1\",\"metadataPath\":\"" + path + "\"}");
        String name = "gold" + System.nanoTime();
        JsonNode sla = expect(201, "POST", "/api/spec/storageprofile", admin,
                Map.of("name", name, "type", "storageprofile", "subType", "sql", "spec", Map.of("simple", true)));
        // The resource list is reused by all three actions; its one entry carries the href, the id
        // and the same metadataPath as the catalog row.
        List<Map<String, String>> resources = List.of(Map.of("href", base() + "/api/application/sql/database/" + db, "id", db,
                "metadataPath", path));
        expect(201, "POST", "/api/application/?action=applyStorageProfiles", admin, Map.of("resources", resources,
                "storageProfiles", List.of(Map.of("id", sla.path("id").asLong(), "name", name,
                        "href", base() + "/api/spec/storageprofile/" + sla.path("id").asText())), "subtype", "sql"));
        JsonNode profiles = expect(200, "GET", "/api/resource/association/diff/profile", admin, null);
        assertTrue(profiles.toString().contains(path) && profiles.toString().contains(name), profiles.toString());

        expect(201, "POST", "/api/application/?action=applyOptions", admin,
                Map.of("resources", resources, "options", Map.of("maxParallelStreams", 2), "subtype", "sql"));
        expect(204, "POST", "/api/application/?action=removeOptions", admin, Map.of("resources", resources, "subtype", "sql"));
        JsonNode options = expect(200, "GET", "/api/resource/association/diff/option", admin, null);
        StringBuilder changes = new StringBuilder();
        // Only diffs for this database's path are kept, and each adds its first added key, its
        // first removed key and a semicolon, where a missing key gives an empty string. Applying
        // gives "maxParallelStreams" + "" + ";" and removing gives "" + "maxParallelStreams" +
        // ";", so the two entries in that order give "maxParallelStreams;maxParallelStreams;".
        for (JsonNode diff : options.path("diffs")) {
            if (path.equals(diff.path("metadataPath").asText())) {
                changes.append(diff.path("added").path(0).path("key").asText()).append(diff.path("removed").path(0).path("key").asText()).append(';');
            }
        }
        assertEquals("maxParallelStreams;maxParallelStreams;", changes.toString(), options.toString());
    }
}
