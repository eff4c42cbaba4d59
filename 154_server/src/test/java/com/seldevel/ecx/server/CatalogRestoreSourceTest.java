package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Asks the catalog restore API (/api/catalog/restore, 009) for the restore point sources that the
 * restore service (049) gathers from its providers, cloud (048) and vSnap storage (050); with none
 * registered there are none, and an unknown source is not found. The catalog restore job (143) runs
 * from a policy of its type; its recovery point names a snapshot this server does not hold, so the
 * resolve task completes, the recovery task fails loading the recovery point, and the session ends PARTIAL.
 */
class CatalogRestoreSourceTest extends ServerTestBase {

    @Test
    void sourcesComeFromTheProviders() throws Exception {
        String session = adminSession();
        JsonNode sources = expect(200, "GET", "/api/catalog/restore/source", session, null);
        assertEquals(0, sources.path("total").asInt(), sources.toString());
        assertTrue(sources.path("sources").isArray(), sources.toString());
        JsonNode missing = expect(404, "GET", "/api/catalog/restore/source/storage:1/restorepoint", session, null);
        assertEquals("RestorePointSourceNotFoundException", missing.path("id").asText());
    }

    @Test
    void catalogRestoreJobRunsToItsEnd() throws Exception {
        String admin = adminSession();
        String name = "catalogrestore" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.recovery.catalog", "subType", "catalog", "spec", Map.of(
                        "source", List.of(Map.of("href", base() + "/api/storage/999999/snapshots/1")),
                        "subpolicy", List.of(Map.of("name", name)))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("Recovery", tasks.path(1).path("type").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
    }
}
