package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Asks the catalog restore API (/api/catalog/restore, 009) for the restore point sources that the
 * restore service (049) gathers from its providers, cloud (048) and vSnap storage (050); with none
 * registered there are none, and an unknown source is not found.
 */
class CatalogRestoreSourceTest extends ServerTestBase {

    @Test
    void sourcesComeFromTheProviders() throws Exception {
        String session = adminSession();
        JsonNode sources = expect(200, "GET", "/api/catalog/restore/source", session, null);
        assertEquals(0, sources.path("total").asInt(), sources.toString());
        JsonNode missing = expect(404, "GET", "/api/catalog/restore/source/storage:1/restorepoint", session, null);
        assertEquals("RestorePointSourceNotFoundException", missing.path("id").asText());
    }
}
