package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * VM restore job of 145 (run by 144's recovery framework): an instant VM restore in test mode, started
 * from a policy of its type and followed to its end. The VM, its version and copy are not in this
 * server's catalog (no vCenter is registered), so the resolve task completes, the start task fails
 * in its catalog load step loading the source, and the session ends FAILED.
 */
class HypervisorRestoreJobTest extends ServerTestBase {

    @Test
    void instantVmRestoreRunsToItsEnd() throws Exception {
        String admin = adminSession();
        String name = "vmrestore" + System.nanoTime();
        String vm = base() + "/api/hypervisor/999999/vm/999999";
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.recovery.hypervisor", "spec", Map.of(
                        "source", List.of(Map.of("href", vm, "resourceType", "vm", "metadata", Map.of("name", "vm1"),
                                "version", Map.of("href", vm + "/version/1", "copy", Map.of("href", vm + "/version/1/copy/1")))),
                        "subpolicy", List.of(Map.of("type", "IV",
                                "destination", Map.of("target", Map.of("href", base() + "/api/hypervisor/999999/host/1", "resourceType", "host")),
                                "option", Map.of("mode", "test", "poweron", false))))))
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

    /** The failed catalog load step's status entry (set by 144's step logger) holds its text, not an empty value. */
    @Test
    void aFailedStepsStatusHoldsItsText() throws Exception {
        String admin = adminSession();
        String vm = base() + "/api/hypervisor/999999/vm/999999";
        JsonNode ended = runJob(admin, Map.of("name", "vmrestore" + System.nanoTime(), "type", "serviceprovider.recovery.hypervisor",
                "spec", Map.of("source", List.of(Map.of("href", vm, "resourceType", "vm", "metadata", Map.of("name", "vm1"),
                                "version", Map.of("href", vm + "/version/1", "copy", Map.of("href", vm + "/version/1/copy/1")))),
                        "subpolicy", List.of(Map.of("type", "IV",
                                "destination", Map.of("target", Map.of("href", base() + "/api/hypervisor/999999/host/1", "resourceType", "host")),
                                "option", Map.of("mode", "test", "poweron", false))))), Map.of());
        JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null).path("tasks");
        assertFalse(tasks.path(1).path("properties").path("INFO_STEP_LOADCATALOG").asText().isEmpty(), tasks.toString());
    }
}
