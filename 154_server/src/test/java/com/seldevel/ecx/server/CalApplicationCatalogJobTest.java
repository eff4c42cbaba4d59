package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * CAL application catalog (inventory) job of 090, run by the job engine from a policy of its type
 * (unprefixed serviceprovider.catalog.application). The one source is an application server this
 * server has not registered: the resolve task completes, the catalog task fails on it (120's helper
 * reads it as an empty server), and the session ends PARTIAL.
 */
class CalApplicationCatalogJobTest extends ServerTestBase {

    @Test
    void calCatalogJobFailsOnAnUnregisteredServer() throws Exception {
        String admin = adminSession();
        String name = "calcatalog" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.catalog.application", "spec", Map.of(
                        "source", List.of(Map.of("href", base() + "/api/appserver/999999", "id", "999999",
                                "metadata", Map.of("name", "app1"))),
                        "option", Map.of())))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("PARTIAL", ended.path("status").asText(), ended + " " + tasks);
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
    }
}
