package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Snapshot-based application backup of 130 (type com.seldevel.ecx.serviceprovider.protection.application):
 * a job of an SQL policy with one storage workflow, started with the workflow as its action.
 */
class ApplicationSnapshotBackupJobTest extends ServerTestBase {

    /**
     * The resolve task hands on to the SQL protection task; the database the policy names is not
     * registered, so nothing is protected: the protection task fails and the session ends PARTIAL.
     */
    @Test
    void sqlBackupRunsResolveAndProtectionTasks() throws Exception {
        String admin = adminSession();
        String name = "appsnap" + System.nanoTime();
        Map<String, Object> snapshot = Map.of("name", "Snapshot", "id", "sp1", "type", "SNAPSHOT", "subtype", "NETAPP",
                "site", "Primary", "retention", Map.of("age", 15));
        JsonNode ended = runJob(admin, Map.of("name", name, "type", "com.seldevel.ecx.serviceprovider.protection.application",
                "subType", "sql", "applicationType", "sql", "spec", Map.of("applicationtype", "sql",
                        "source", List.of(Map.of("href", base() + "/api/application/sql/instance/1/database/1",
                                "resourceType", "database", "id", "1")),
                        "option", Map.of(),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot))))),
                Map.of("actionname", "1"));
        String session = "/api/endeavour/jobsession/" + ended.path("id").asText();
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("Resolve", tasks.path(0).path("type").asText(), tasks.toString());
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("Protection (SQL)", tasks.path(1).path("type").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
    }
}
