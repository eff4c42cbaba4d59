package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * EMC VNX protection (133): a snapshot policy (view "lun") over two LUNs of an array registered at /api/emcvnx
 * ({@link EmcVnxTestServer} at 127.0.0.3) takes a snapshot of each through the array's jobs and catalogs them; the
 * EMC browser (/api/emcvnx/{id}/...?time=) shows the LUNs, their snapshots and versions, and 146's instant-access
 * recovery of a LUN's copy runs as far as the code goes.
 */
class EmcVnxProtectionJobTest extends ServerTestBase {

    @Test
    void emcVnxProtectionJobSnapshotsTwoLuns() throws Exception {
        String admin = adminSession();
        try (EmcVnxTestServer array = new EmcVnxTestServer("127.0.0.3", "unity4", "vnxprot", "vnxsecret4")) {
            String lun1 = array.lun("lun1", "pool1"), lun2 = array.lun("lun2", "pool1");
            String id = EmcVnxApiTest.register(admin, "vnxprot", "vnxsecret4");
            String name = "emcprotection" + System.nanoTime();
            Map<String, Object> snapshot = Map.of("name", "Snap", "id", "sp1", "type", "SNAPSHOT", "subtype", "emcvnx",
                    "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
            String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                    "type", "com.seldevel.ecx.serviceprovider.protection.emcvnx", "spec", Map.of("view", "lun", "source", List.of(
                            Map.of("href", base() + "/api/emcvnx/" + id + "/lun/" + lun1), Map.of("href", base() + "/api/emcvnx/" + id + "/lun/" + lun2)),
                            "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot))))))
                    .path("id").asText();
            String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                    Map.of("name", name, "policyId", policy)).path("id").asText();
            String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                    Map.of("actionname", "1")).path("lastSessionId").asText();

            JsonNode ended = endedSession(session, admin);
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString()
                    + expect(200, "GET", session + "/task", admin, null));
            List<JsonNode> snaps = array.instances("snap");
            assertEquals(2, snaps.size(), snaps.toString());
            assertTrue(snaps.toString().contains(lun1) && snaps.toString().contains(lun2), snaps.toString());

            // the EMC browser over what the job catalogued
            String browse = "/api/emcvnx/" + id;
            assertEquals(2, expect(200, "GET", browse + "/lun?time=0", admin, null).path("luns").size());
            assertEquals(2, expect(200, "GET", browse + "/snapshot?time=0", admin, null).path("snapshots").size());
            JsonNode versions = expect(200, "GET", browse + "/lun/" + array.uuid + ".lun." + lun1 + "/version?time=0", admin, null);
            assertEquals("Snap", versions.path("versions").path(0).path("protectionInfo").path("subPolicyName").asText(), versions.toString());

            // 146: an instant-access recovery of the LUN's copy
            Map<String, Object> source = Map.of("href", base() + browse + "/lun/" + array.uuid + ".lun." + lun1, "resourceType", "lun",
                    "version", Map.of("href", versions.path("versions").path(0).path("links").path("self").path("href").asText()));
            String recovery = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name + "r",
                    "type", "com.syncsort.dp.xsb.serviceprovider.recovery.netapp", "spec", Map.of("source", List.of(source),
                            "subpolicy", List.of(Map.of("type", "IA_VOL", "option", Map.of(), "destination", Map.of()))))).path("id").asText();
            String rjob = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                    Map.of("name", name + "r", "policyId", recovery)).path("id").asText();
            String rsession = "/api/endeavour/jobsession/" + expect(200, "POST", rjob + "?action=start", admin, Map.of())
                    .path("lastSessionId").asText();
            // it loads the copy from the EMC catalog; the EMC recovery point names its snapshots under emcvnxSnapshots,
            // which 146 (storage snapshots only) does not read, so the share mount finds no snapshot
            assertEquals("FAILED", endedSession(rsession, admin).path("status").asText());
            JsonNode steps = expect(200, "GET", rsession + "/task", admin, null).path("tasks").path(1).path("properties");
            assertEquals("INFO_STEP_COMPLETED_WITH_COUNT [1]", steps.path("INFO_STEP_LOADCATALOG").asText(), steps.toString());
            assertEquals("ERROR_STEP_FAILED_WITH_COUNT [0]", steps.path("INFO_STEP_MOUNTVOLUMESHARE").asText(), steps.toString());
        }
    }

    @Test
    void emcVnxSnapshotTaskWithoutItsNodeIsClosed() throws Exception {
        String admin = adminSession();
        try (EmcVnxTestServer array = new EmcVnxTestServer("127.0.0.3", "unity5", "vnxnonode", "vnxsecret5")) {
            String lun1 = array.lun("lun1", "pool1");
            String id = EmcVnxApiTest.register(admin, "vnxnonode", "vnxsecret5");
            // the sub-policy's own source names no registered array, so its task finds no node of the task's id
            Map<String, Object> snapshot = Map.of("name", "Snap", "id", "sp1", "type", "SNAPSHOT", "subtype", "emcvnx",
                    "spec", Map.of("source", List.of(Map.of("href", base() + "/api/emcvnx/999999")),
                            "option", Map.of("retention", Map.of("numsnapshots", 3))));
            JsonNode ended = runJob(admin, Map.of("name", "emcnonode" + System.nanoTime(), "type", "com.seldevel.ecx.serviceprovider.protection.emcvnx",
                    "spec", Map.of("view", "lun", "source", List.of(Map.of("href", base() + "/api/emcvnx/" + id + "/lun/" + lun1)),
                            "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot))))), Map.of("actionname", "1"));
            String log = jobLog(ended.path("id").asText(), admin);
            assertTrue(log.contains("Protection task " + ended.path("jobId").asText() + "_Snap_" + id + " ended with FAILED"), log);
        }
    }
}
