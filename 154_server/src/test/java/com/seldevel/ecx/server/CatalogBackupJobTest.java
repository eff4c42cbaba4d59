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
 * nothing to copy; the protection chunk logs that and the session still ends as the code leaves it.
 */
class CatalogBackupJobTest extends ServerTestBase {

    @Test
    void catalogBackupJobRunsToItsEnd() throws Exception {
        String admin = adminSession();
        String name = "catalogbackup" + System.nanoTime();
        Map<String, Object> backup = Map.of("name", "Catalog Backup", "id", "sp1", "type", "VMCOPY",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3)),
                        "destination", Map.of("target", Map.of("href", base() + "/api/storage/999999",
                                "resourceType", "storage", "id", "999999"))));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.protection.catalog",
                "spec", Map.of("storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(backup))))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = expect(200, "GET", session, admin, null);
        for (long end = System.currentTimeMillis() + 60_000; ended.path("end").isNull() && System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
            ended = expect(200, "GET", session, admin, null);
        }
        assertFalse(ended.path("end").isNull(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("Resolve", tasks.path(0).path("type").asText(), tasks.toString());
        assertEquals("Protection", tasks.path(1).path("type").asText(), tasks.toString());
        assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
    }
}
