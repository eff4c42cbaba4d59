package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * FlashCopy Manager catalog job of 093, run by the job engine from a policy of its type
 * (CATALOG.IBM.FCM). The one source is a FlashCopy Manager node this server has not registered: the
 * resolve task makes one catalog task, which fails reading the node, and the session ends PARTIAL.
 */
class FcmCatalogJobTest extends ServerTestBase {

    @Test
    void fcmCatalogJobFailsOnAnUnregisteredNode() throws Exception {
        String admin = adminSession();
        String name = "fcmcatalog" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "CATALOG.IBM.FCM", "spec", Map.of(
                        "source", List.of(Map.of("href", base() + "/api/ibmfcm/999999", "name", "fcm1")),
                        "option", Map.of())))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("PARTIAL", ended.path("status").asText(), ended + " " + tasks);
        assertEquals(2, tasks.size(), tasks.toString());
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
    }
}
