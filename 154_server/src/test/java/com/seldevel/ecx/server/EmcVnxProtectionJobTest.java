package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * EMC VNX protection (133): a job of an EMC snapshot policy started with its storage workflow runs its resolve
 * task through the job engine. The selected LUN lies on an array this server does not have, so no source array
 * resolves, the resolve task fails and the session ends FAILED.
 */
class EmcVnxProtectionJobTest extends ServerTestBase {

    @Test
    void emcVnxProtectionJobFailsOnUnknownArray() throws Exception {
        String admin = adminSession();
        String name = "emcprotection" + System.nanoTime();
        String lun = base() + "/api/emcvnx/999999/lun/7";
        Map<String, Object> snapshot = Map.of("name", "Snap", "id", "sp1", "type", "SNAPSHOT", "subtype", "emcvnx",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "com.seldevel.ecx.serviceprovider.protection.emcvnx", "spec", Map.of("source", List.of(Map.of("href", lun)),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot))))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                Map.of("actionname", "1")).path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("FAILED", ended.path("status").asText(), ended.toString());
        JsonNode resolve = expect(200, "GET", session + "/task", admin, null).path("tasks").path(0);
        assertEquals("FAILED", resolve.path("status").asText(), resolve.toString());
    }
}
