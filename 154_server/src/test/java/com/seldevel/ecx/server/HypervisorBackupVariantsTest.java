package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The VM backup variants of 134 other than the VMware backup to vSnap: Hyper-V and EC2 backups, the
 * array-snapshot backup, the offload to the backup server's target (SP), replication, offload and
 * archive to object storage, and a backup with inventory. Each is started by its sub-policy type; no
 * VM resolves and the copy target is not registered, so the backups and the replication record a
 * total of 0 VMs (PARTIAL), the offload and archive end at their target, and the inventory runs before
 * the backup. A VM copy's session is described by its sub-policy's type and name.
 */
class HypervisorBackupVariantsTest extends ServerTestBase {

    @Test
    void backupVariantsReachTheirTask() throws Exception {
        String admin = adminSession();
        Map<String, Object> retention = Map.of("option", Map.of("retention", Map.of("numsnapshots", 3)));
        Map<String, Object> copy = Map.of("destination", Map.of("target", Map.of("href", base() + "/api/storage/999999",
                "resourceType", "storage", "id", "999999"), "option", Map.of("retention", Map.of("numsnapshots", 3))));
        Map<String, Object> vmCopy = Map.of("name", "backup1", "id", "sp1", "type", "VMCOPY", "subtype", "vsnap", "spec", retention);
        Map<String, Object> withInventory = Map.of("name", "backup1", "id", "sp1", "type", "VMCOPY", "subtype", "vsnap",
                "spec", Map.of("option", Map.of("runInventory", true, "retention", Map.of("numsnapshots", 3))));
        Map<String, Object> snapshot = Map.of("name", "snap1", "id", "sp2", "type", "SNAPSHOT", "subtype", "pure", "spec", retention);
        // policy sub-type, sub-policies, action name, session status, tasks after the resolve task, step it recorded
        Object[][] cases = {
                {"hyperv", List.of(vmCopy), "VMCOPY", "PARTIAL", List.of("Snapshot"), "INFO_RESOLVING_SOURCE_VMS_PROTECTION"},
                {"awsec2", List.of(vmCopy), "VMCOPY", "PARTIAL", List.of("Snapshot"), "INFO_RESOLVING_SOURCE_VMS_PROTECTION"},
                {"vmware", List.of(snapshot), "SNAPSHOT", "PARTIAL", List.of("Snapshot"), "INFO_RESOLVING_SOURCE_VMS_PROTECTION"},
                {"vmware", List.of(vmCopy, copyOf("sp", "SP", copy)), "SP", "PARTIAL", List.of("Snapshot"), "INFO_RESOLVING_SOURCE_VMS_PROTECTION"},
                {"vmware", List.of(vmCopy, copyOf("repl1", "REPLICATION", copy)), "REPLICATION", "PARTIAL", List.of("Replication"),
                        "INFO_RESOLVING_SOURCE_VMS_REPLICATION"},
                {"vmware", List.of(vmCopy, copyOf("off1", "SPPOFFLOAD", copy)), "SPPOFFLOAD", "COMPLETED", List.of("SPPOffload"), null},
                {"vmware", List.of(vmCopy, copyOf("arch1", "SPPARCHIVE", copy)), "SPPARCHIVE", "COMPLETED", List.of("SPPArchive"), null},
                {"vmware", List.of(withInventory), "VMCOPY", "PARTIAL", List.of("Hypervisor Inventory", "Snapshot"),
                        "INFO_RESOLVING_SOURCE_VMS_PROTECTION"}};
        for (Object[] c : cases) {
            JsonNode ended = runJob(admin, Map.of("name", "vmbackup" + System.nanoTime(),
                    "type", "serviceprovider.protection.hypervisor", "subType", c[0], "spec", Map.of("option", Map.of(),
                            "source", List.of(Map.of("href", base() + "/api/hypervisor/999999/vm/1", "id", "1",
                                    "resourceType", "vm", "include", true)),
                            "storageworkflow", List.of(Map.of("id", "1", "name", "sla1", "subpolicy", c[1])))),
                    Map.of("actionname", c[2]));
            String label = c[0] + "/" + c[2];
            assertFalse(ended.path("end").isNull(), label + ": " + ended);
            assertEquals(c[3], ended.path("status").asText(), label + ": " + ended);
            if ("VMCOPY".equals(c[2])) {
                assertEquals("VMCOPY(backup1)", ended.path("description").asText(), label + ": " + ended);
            }
            JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null)
                    .path("tasks");
            List<?> expected = (List<?>) c[4];
            assertEquals(expected.size() + 1, tasks.size(), label + ": " + tasks);
            for (int i = 0; i < expected.size(); i++) {
                assertEquals(expected.get(i), tasks.path(i + 1).path("type").asText(), label + ": " + tasks);
            }
            if (c[5] != null) {
                assertEquals("INFO_DONE_WITH_TOTAL_COUNT [0]",
                        tasks.path(tasks.size() - 1).path("properties").path((String) c[5]).asText(), label + ": " + tasks);
            }
        }
    }

    /** A copy sub-policy of the backup sub-policy. */
    private static Map<String, Object> copyOf(String name, String type, Map<String, Object> spec) {
        return Map.of("name", name, "id", name, "type", type, "source", "backup1", "spec", spec);
    }
}
