package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Storage recovery (146): an instant-access volume recovery policy runs through the job engine and 144's
 * recovery framework. Its resolve task completes; the recovery task's catalog step cannot load the
 * destination storage (no such storage on this server), the clone cleanup step runs, and the session
 * ends FAILED.
 */
class StorageRecoveryJobTest extends ServerTestBase {

    @Test
    void instantAccessVolumeRecoveryFailsOnUnknownStorage() throws Exception {
        String admin = adminSession();
        String name = "storagerecovery" + System.nanoTime();
        String storage = base() + "/api/storage/999999";
        Map<String, Object> source = Map.of("href", storage + "/volume/7", "resourceType", "volume",
                "version", Map.of("href", storage + "/volume/7/snapshot/1"));
        Map<String, Object> subpolicy = Map.of("type", "IA_VOL", "option", Map.of(),
                "destination", Map.of("target", Map.of("href", storage, "resourceType", "storage")));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "com.syncsort.dp.xsb.serviceprovider.recovery.netapp",
                "spec", Map.of("source", List.of(source), "subpolicy", List.of(subpolicy))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("FAILED", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
        assertTrue(tasks.path(1).path("properties").has("INFO_STEP_LOADCATALOG"), tasks.toString());
    }
}
