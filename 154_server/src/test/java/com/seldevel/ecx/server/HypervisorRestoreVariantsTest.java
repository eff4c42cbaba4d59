package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.spp.TSMLocateLunStep;

import org.junit.jupiter.api.Test;

/**
 * The VM restore variants of 145 other than the instant VM restore in test mode: each started from a
 * policy of its type (sub-policy type, mode, source type) or, for the actions on a restore, with the
 * action name. The sources are in no catalog, so a start runs its resolve task and fails its own task
 * in the catalog load step; the end, cancel, IR and clone actions run their task over nothing and
 * complete. Each session ends once, with one follow-up task at most.
 */
class HypervisorRestoreVariantsTest extends ServerTestBase {

    @Test
    void restoreVariantsReachTheirTask() throws Exception {
        String admin = adminSession();
        // sub-policy type, mode, source resource type, action name (null: start), session status, task that ran, step it recorded
        String[][] cases = {
                {"IA", "test", "vm", null, "FAILED", "INFO_TASK_NAME_IA_START", "INFO_STEP_LOADCATALOG"},
                {"IA", "test", "attachment", null, "FAILED", "INFO_TASK_NAME_IA_ATTACHMENT_START", "INFO_STEP_LOADCATALOG"},
                {"LDIV", "recovery", "vm", null, "FAILED", "INFO_TASK_NAME_LDIV_RECOVER_START", "INFO_STEP_LOADCATALOG"},
                {"IV", "recovery", "vm", null, "FAILED", "INFO_TASK_NAME_IV_RECOVER_START", "INFO_STEP_LOADCATALOG"},
                {"IV", "clone", "vm", null, "FAILED", "INFO_TASK_NAME_IV_TEST_START", "INFO_STEP_LOADCATALOG"},
                {"IV", "diskreplace", "vm", null, "FAILED", "INFO_TASK_NAME_DISK_REPLACE_START", "INFO_STEP_LOADCATALOG"},
                {"IA", "test", "vm", "end_ia", "COMPLETED", "INFO_TASK_NAME_IA_END", null},
                {"IA", "test", "vm", "cancel_ia", "COMPLETED", "INFO_TASK_NAME_IA_CANCEL", null},
                {"IA", "test", "vm", "ir_ia", "COMPLETED", "INFO_TASK_NAME_IA_IR", null},
                {"IV", "clone", "vm", "clone", "COMPLETED", "INFO_TASK_NAME_IV_CLONE", "INFO_STEP_VMOTION"}};
        String vm = base() + "/api/hypervisor/999999/vm/999999";
        for (String[] c : cases) {
            Map<String, Object> start = new HashMap<>();
            if (c[3] != null) {
                start.put("actionname", c[3]);
            }
            JsonNode ended = runJob(admin, Map.of("name", "vmrestore" + System.nanoTime(),
                    "type", "serviceprovider.recovery.hypervisor", "spec", Map.of(
                            "source", List.of(Map.of("href", vm, "resourceType", c[2], "metadata", Map.of("name", "vm1"),
                                    "version", Map.of("href", vm + "/version/1", "copy", Map.of("href", vm + "/version/1/copy/1")))),
                            "subpolicy", List.of(Map.of("type", c[0],
                                    "destination", Map.of("target", Map.of("href", base() + "/api/hypervisor/999999/host/1", "resourceType", "host")),
                                    "option", Map.of("mode", c[1], "poweron", false))))), start);
            String label = String.join("/", c[0], c[1], c[2], String.valueOf(c[3]));
            assertFalse(ended.path("end").isNull(), label + ": " + ended);
            assertEquals(c[4], ended.path("status").asText(), label + ": " + ended);
            JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null)
                    .path("tasks");
            JsonNode task = tasks.path(tasks.size() - 1);
            assertEquals(c[3] == null ? 2 : 1, tasks.size(), label + ": " + tasks);
            assertEquals(c[5], task.path("type").asText(), label + ": " + tasks);
            if (c[6] != null) {
                assertTrue(task.path("properties").has(c[6]), label + ": " + tasks);
            }
        }
    }

    @Test
    void offloadLocateMatchesTheWholeTargetName() {
        List<HypervisorScsiDisk> disks = List.of(scsiDisk("sppo-vm1-20200101120000-harddisk12"),
                scsiDisk("sppo-vm1-20200101120000-harddisk1"));
        assertEquals("sppo-vm1-20200101120000-harddisk1",
                TSMLocateLunStep.findDisk(disks, "sppo-vm1-20200101120000-harddisk1").getTargetName());
    }

    private static HypervisorScsiDisk scsiDisk(String targetName) {
        return (HypervisorScsiDisk) Proxy.newProxyInstance(HypervisorScsiDisk.class.getClassLoader(),
                new Class<?>[] {HypervisorScsiDisk.class}, (proxy, method, args) -> targetName);
    }
}
