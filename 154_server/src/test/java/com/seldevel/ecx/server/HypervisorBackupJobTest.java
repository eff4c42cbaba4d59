package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * VM backup job of 134 (type serviceprovider.protection.hypervisor): an SLA policy with one storage
 * workflow and one VM copy sub-policy, started by its sub-policy type and followed to its end by the job
 * engine. The selected VM is in no inventory (no vCenter is registered), so the backup task resolves no
 * VM, reports a total of 0 and the session ends PARTIAL, the job's status for "no VMs to back up".
 */
class HypervisorBackupJobTest extends ServerTestBase {

    @Test
    void vmBackupJobWithoutVmsEndsPartial() throws Exception {
        String admin = adminSession();
        String name = "vmbackup" + System.nanoTime();
        Map<String, Object> vmCopy = Map.of("name", "backup1", "id", "sp1", "type", "VMCOPY", "subtype", "vsnap",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.protection.hypervisor", "spec", Map.of("option", Map.of(),
                        "source", List.of(Map.of("href", base() + "/api/hypervisor/999999/vm/1", "id", "1",
                                "resourceType", "vm", "include", true)),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "sla1", "subpolicy", List.of(vmCopy))))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                Map.of("actionname", "VMCOPY")).path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        JsonNode backup = tasks.path(1);
        assertEquals("Snapshot", backup.path("type").asText(), tasks.toString());
        assertEquals("INFO_DONE_WITH_TOTAL_COUNT [0]",
                backup.path("properties").path("INFO_RESOLVING_SOURCE_VMS_PROTECTION").asText(), backup.toString());
        assertEquals(0, ended.path("statistics").path("statistics").path(0).path("total").asInt(-1), ended.toString());
    }
}
