package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * IBM SVC protection (135): a job of a FlashCopy policy runs its resolve task through the job engine. An
 * array that is not registered fails the resolve task, naming the unresolved selection, and the session ends
 * FAILED; on a registered array the FlashCopy task takes and counts its FlashCopies.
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

    /**
     * A policy with no top-level option selects volume 0 of an array registered at 127.0.0.1, whose CLI
     * {@link SshTestServer} plays ({@link ApplicationSnapshotSvcJobTest#answer}): its FlashCopy task takes one
     * FlashCopy (mkfcmap, startfcmap) and counts it. With createconsistencygroup the mapping goes into a new
     * consistency group, which is prepared and started, and its FlashCopy is counted too.
     */
    @Test
    void ibmSvcProtectionTakesAFlashCopyWithAndWithoutAConsistencyGroup() throws Exception {
        // an array answers lsfcmap of one mapping in detail, whatever filter is given with it
        try (SshTestServer cli = new SshTestServer("svcadmin", "svcsecret1",
                c -> ApplicationSnapshotSvcJobTest.answer(null, c.replaceFirst("^(lsfcmap .*) -filtervalue \\S+ (\\d+)$", "$1 $2"), null, null))) {
            String admin = adminSession();
            String site = ApplicationSnapshotSvcJobTest.sql("INSERT INTO xsb_record (kind, id, name, json) SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', "
                    + "n::text, 'svcprotsite', json_build_object('id', n, 'siteName', 'svcprotsite')::text FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id", null);
            String svc = "/api/ibmsvc/" + expect(201, "POST", "/api/ibmsvc/", admin, Map.of("name", "svcprot", "hostAddress", "127.0.0.1",
                    "user", Map.of("href", ApplicationServerTest.osUser(admin, "svcadmin", "svcsecret1")), "siteId", site)).path("id").asText();
            try {
                JsonNode plain = flashCopyTask(admin, svc, Map.of());
                assertEquals("COMPLETED", plain.path("status").asText(), plain.toString());
                assertEquals(1, plain.path("properties").path("PROTECTION_SNAPSHOT_NAME").asInt(), plain.toString());
                assertTrue(cli.commands.stream().anyMatch(c -> c.startsWith("startfcmap")), cli.commands.toString());

                JsonNode grouped = flashCopyTask(admin, svc, Map.of("option", Map.of("createconsistencygroup", true)));
                assertEquals("COMPLETED", grouped.path("status").asText(), grouped.toString());
                assertEquals(1, grouped.path("properties").path("PROTECTION_SNAPSHOT_NAME").asInt(), grouped.toString());
                assertTrue(cli.commands.contains("startfcconsistgrp \"1\""), cli.commands.toString());
            } finally {
                expect(204, "DELETE", svc, admin, null);
            }
        }
    }

    @Test
    void ibmSvcFlashCopyTaskWithoutItsNodeIsClosed() throws Exception {
        try (SshTestServer cli = new SshTestServer("svcadmin", "svcsecret1",
                c -> ApplicationSnapshotSvcJobTest.answer(null, c.replaceFirst("^(lsfcmap .*) -filtervalue \\S+ (\\d+)$", "$1 $2"), null, null))) {
            String admin = adminSession();
            String site = ApplicationSnapshotSvcJobTest.sql("INSERT INTO xsb_record (kind, id, name, json) SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', "
                    + "n::text, 'svcnonodesite', json_build_object('id', n, 'siteName', 'svcnonodesite')::text FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id", null);
            String id = expect(201, "POST", "/api/ibmsvc/", admin, Map.of("name", "svcnonode", "hostAddress", "127.0.0.1",
                    "user", Map.of("href", ApplicationServerTest.osUser(admin, "svcadmin", "svcsecret1")), "siteId", site)).path("id").asText();
            try {
                // the sub-policy's own source names no registered array, so its task finds no node of the task's id
                Map<String, Object> flashCopy = Map.of("name", "FC", "id", "fc1", "type", "SNAPSHOT", "subtype", "ibmsvc",
                        "spec", Map.of("source", List.of(Map.of("href", base() + "/api/ibmsvc/999999")),
                                "option", Map.of("retention", Map.of("numsnapshots", 3))));
                JsonNode ended = runJob(admin, Map.of("name", "ibmnonode" + System.nanoTime(), "type", "com.seldevel.ecx.serviceprovider.protection.ibmsvc",
                        "spec", Map.of("source", List.of(Map.of("href", base() + "/api/ibmsvc/" + id + "/volume/0")),
                                "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(flashCopy))))), Map.of("actionname", "1"));
                String log = jobLog(ended.path("id").asText(), admin);
                assertTrue(log.contains("Protection task " + ended.path("jobId").asText() + "_FC_" + id + " ended with FAILED"), log);
            } finally {
                expect(204, "DELETE", "/api/ibmsvc/" + id, admin, null);
            }
        }
    }

    /** Runs a FlashCopy policy (with the given top-level spec entries) of the array's volume 0; gives its FlashCopy task. */
    private static JsonNode flashCopyTask(String admin, String svc, Map<String, Object> spec) throws Exception {
        Map<String, Object> flashCopy = Map.of("name", "FC", "id", "fc1", "type", "SNAPSHOT", "subtype", "ibmsvc",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        Map<String, Object> policySpec = new HashMap<>(spec);
        policySpec.put("source", List.of(Map.of("href", base() + svc + "/volume/0")));
        policySpec.put("storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(flashCopy))));
        JsonNode ended = runJob(admin, Map.of("name", "ibmfc" + System.nanoTime(), "type", "com.seldevel.ecx.serviceprovider.protection.ibmsvc",
                "spec", policySpec), Map.of("actionname", "1"));
        JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null).path("tasks");
        for (JsonNode task : tasks) {
            if (task.path("properties").has("PROTECTION_SNAPSHOT_NAME")) {
                return task;
            }
        }
        throw new AssertionError(ended + " " + tasks);
    }
}
