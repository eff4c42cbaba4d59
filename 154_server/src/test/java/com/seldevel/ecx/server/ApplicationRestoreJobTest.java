package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Application restore job of 137 (type serviceprovider.recovery.application, run by 144's recovery
 * framework through 145's executor), started from a policy and followed to its end by the job engine.
 */
class ApplicationRestoreJobTest extends ServerTestBase {

    /** Starts a job of a restore policy with the given source and gives its session once it has ended. */
    private static String runRestore(String admin, Map<String, Object> source) throws Exception {
        String name = "apprestore" + System.nanoTime();
        Map<String, Object> spec = Map.of("source", List.of(source),
                "subpolicy", List.of(Map.of("type", "RESTORE", "mode", "test", "name", name)));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin,
                Map.of("name", name, "type", "serviceprovider.recovery.application", "subType", "sql", "spec", spec))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();
        JsonNode ended = endedSession(session, admin);
        return session;
    }

    /**
     * A database restore: the resolve task reads the policy into the job context; the restore task
     * fails loading the database, which is in no catalog (no application server is registered), and
     * the session ends FAILED.
     */
    @Test
    void restoreJobFailsLoadingAnUncataloguedDatabase() throws Exception {
        String admin = adminSession();
        String db = base() + "/api/application/sql/database/1";
        String session = runRestore(admin, Map.of("href", db, "resourceType", "database", "id", "1",
                "version", Map.of("href", db + "/version/1")));
        JsonNode ended = expect(200, "GET", session, admin, null);
        assertEquals("FAILED", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
    }

    /** A source of a type the application restore does not take (a VM) fails the resolve task; nothing more runs. */
    @Test
    void vmSourceIsRefusedAtResolve() throws Exception {
        String admin = adminSession();
        String vm = base() + "/api/hypervisor/1/vm/1";
        String session = runRestore(admin, Map.of("href", vm, "resourceType", "vm", "id", "1",
                "version", Map.of("href", vm + "/version/1")));
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals(1, tasks.size(), tasks.toString());
        assertEquals("FAILED", tasks.path(0).path("status").asText(), tasks.toString());
    }
}
