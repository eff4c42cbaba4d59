package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Backup of the server's own catalog (132): a job of a policy of type serviceprovider.protection.catalog
 * with one backup sub-policy runs its resolve and protection tasks through the job engine. This machine is
 * no appliance (no /data/log/catalogprotection, no file system statistics), so the protection finds
 * nothing to copy; its protection task fails on the missing log directory, so the session ends PARTIAL. A run of
 * the policy's replication sub-policy (started with its name as the action) resolves to a replication task,
 * which finds no recovery point of the backup to replicate and fails, so the session ends PARTIAL.
 */
class CatalogBackupJobTest extends ServerTestBase {

    @Test
    void catalogBackupJobRunsToItsEnd() throws Exception {
        JsonNode[] run = runToEnd("catalogbackup", List.of(backup()), Map.of());
        assertEquals("Resolve", run[1].path(0).path("type").asText(), run[1].toString());
        assertEquals("Protection", run[1].path(1).path("type").asText(), run[1].toString());
        assertEquals("FAILED", run[1].path(1).path("status").asText(), run[1].toString());
        assertEquals("PARTIAL", run[0].path("status").asText(), run[0].toString());
    }

    @Test
    void catalogReplicationJobRunsToItsEnd() throws Exception {
        Map<String, Object> replication = Map.of("name", "Catalog Replication", "id", "sp2", "type", "REPLICATION",
                "spec", Map.of("source", "sp1", "option", Map.of("retention", Map.of("numsnapshots", 3)), "destination", target()));
        JsonNode[] run = runToEnd("catalogreplication", List.of(backup(), replication), Map.of("actionname", "Catalog Replication"));
        assertEquals("Replication", run[1].path(1).path("type").asText(), run[1].toString());
        assertEquals("FAILED", run[1].path(1).path("status").asText(), run[1].toString());
        assertEquals("PARTIAL", run[0].path("status").asText(), run[0].toString());
    }

    private static Map<String, Object> backup() throws Exception {
        return Map.of("name", "Catalog Backup", "id", "sp1", "type", "VMCOPY",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3)), "destination", target()));
    }

    private static Map<String, Object> target() throws Exception {
        return Map.of("target", Map.of("href", base() + "/api/storage/999999", "resourceType", "storage", "id", "999999"));
    }

    /** Starts a job of a catalog policy with these sub-policies; gives its ended session and its tasks. */
    private static JsonNode[] runToEnd(String prefix, List<Map<String, Object>> subpolicies, Map<String, Object> start) throws Exception {
        String admin = adminSession();
        JsonNode ended = runJob(admin, Map.of("name", prefix + System.nanoTime(), "type", "serviceprovider.protection.catalog",
                "spec", Map.of("storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", subpolicies)))), start);
        assertFalse(ended.path("end").isNull(), ended.toString());
        return new JsonNode[] {ended, expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task",
                admin, null).path("tasks")};
    }
}
