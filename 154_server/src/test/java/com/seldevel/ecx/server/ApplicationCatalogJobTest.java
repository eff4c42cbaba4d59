package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Application catalog (inventory) job of 089: started from a policy of its type and followed to its
 * end. With no application server registered and no source selected, the resolve task completes and
 * the SAP HANA catalog task fails on the empty source, so the session ends PARTIAL.
 */
class ApplicationCatalogJobTest extends ServerTestBase {

    @Test
    void applicationCatalogJobRunsToItsEnd() throws Exception {
        String admin = adminSession();
        String name = "appcatalog" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "com.seldevel.ecx.serviceprovider.catalog.application", "spec", Map.of("applicationtype", "saphana")))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
    }
}
