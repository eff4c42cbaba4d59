package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Application backup job of 131 (type serviceprovider.protection.application, over the CAL agents): a
 * job of an SQL policy with one storage workflow, started with a sub-policy as its action and followed
 * to its end by the job engine.
 */
class ApplicationBackupJobTest extends ServerTestBase {

    /** Starts a job of the policy with the given action name and gives its session once it has ended. */
    private static String runBackup(String admin, String actionName) throws Exception {
        String name = "appbackup" + System.nanoTime();
        Map<String, Object> backup = Map.of("name", "Backup", "id", "sp1", "type", "BACKUP", "site", "Primary",
                "retention", Map.of("age", 15));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.protection.application", "subType", "sql", "spec", Map.of(
                        "source", List.of(Map.of("href", base() + "/api/application/sql/instance/1/database/1")),
                        "option", Map.of(),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(backup))))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                Map.of("actionname", actionName)).path("lastSessionId").asText();
        JsonNode ended = endedSession(session, admin);
        return session;
    }

    /**
     * The backup sub-policy: the resolve task completes; no application server is registered, so no
     * database is associated with the workflow, and the protection task and the session end PARTIAL.
     */
    @Test
    void backupJobRunsToItsEndWithNoDatabaseToProtect() throws Exception {
        String admin = adminSession();
        String session = runBackup(admin, "Backup");
        JsonNode ended = expect(200, "GET", session, admin, null);
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("Resolve", tasks.path(0).path("type").asText(), tasks.toString());
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("Protection", tasks.path(1).path("type").asText(), tasks.toString());
        assertEquals("PARTIAL", tasks.path(1).path("status").asText(), tasks.toString());
    }

    /** An action naming no sub-policy of the workflow is refused before any task: the session fails with none. */
    @Test
    void unknownActionFailsTheSession() throws Exception {
        String admin = adminSession();
        String session = runBackup(admin, "Snapshot");
        assertEquals("FAILED", expect(200, "GET", session, admin, null).path("status").asText());
        assertEquals(0, expect(200, "GET", session + "/task", admin, null).path("tasks").size());
    }
}
