package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * IBM SVC protection (135): a job of a FlashCopy policy runs its resolve task through the job engine. The
 * selected array is not registered here, so the resolve task fails naming the unresolved selection and the
 * session ends FAILED.
 */
class IbmSvcProtectionJobTest extends ServerTestBase {

    @Test
    void ibmSvcProtectionJobFailsOnUnknownArray() throws Exception {
        String admin = adminSession();
        String name = "ibmprotection" + System.nanoTime();
        String array = base() + "/api/ibmsvc/999999";
        Map<String, Object> flashCopy = Map.of("name", "FC", "id", "fc1", "type", "SNAPSHOT", "subtype", "ibmsvc",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "com.seldevel.ecx.serviceprovider.protection.ibmsvc", "spec", Map.of("source", List.of(Map.of("href", array)),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(flashCopy))))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                Map.of("actionname", "1")).path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("FAILED", ended.path("status").asText(), ended.toString());
        JsonNode resolve = expect(200, "GET", session + "/task", admin, null).path("tasks").path(0);
        assertEquals("FAILED", resolve.path("status").asText(), resolve.toString());
        assertEquals(array, resolve.path("properties").path("PROTECTION_FAILED_TO_RESOLVE_NODES").asText(), resolve.toString());
    }
}
