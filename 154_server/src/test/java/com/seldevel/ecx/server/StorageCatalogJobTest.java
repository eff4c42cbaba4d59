package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Storage catalog job of 096: started from a policy of its type and followed to its end. The one source points
 * at a storage this server has not registered, so the resolve task completes, the catalog task cannot load the
 * storage's registration and ends PARTIAL, and so does the session.
 */
class StorageCatalogJobTest extends ServerTestBase {

    @Test
    void storageCatalogJobRunsToItsEnd() throws Exception {
        String admin = adminSession();
        String name = "storagecatalog" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.catalog.storage", "spec", Map.of(
                        "source", List.of(Map.of("href", base() + "/api/storage/999999", "name", "storage1")),
                        "option", Map.of("retention", "3"))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("PARTIAL", tasks.path(1).path("status").asText(), tasks.toString());
    }
}
