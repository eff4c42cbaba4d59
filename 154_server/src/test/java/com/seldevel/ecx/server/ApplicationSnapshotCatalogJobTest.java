package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The maintenance, catalog and replication jobs of 130's snapshot-based application protection
 * (type com.seldevel.ecx.serviceprovider.protection.application).
 */
class ApplicationSnapshotCatalogJobTest extends ServerTestBase {

    private static final String TYPE = "com.seldevel.ecx.serviceprovider.protection.application";

    /**
     * The maintenance job runs 130's maintenance task (APPLICATION_MAINTENANCE_TASK), which goes
     * through the 130 policies, their jobs and the jobs' flash copies, then the global cleanup.
     */
    @Test
    void maintenanceGoesThroughTheApplicationPolicies() throws Exception {
        String admin = adminSession();
        String name = "appmaint" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name, "type", TYPE,
                "subType", "sql", "applicationType", "sql", "spec", Map.of("applicationtype", "sql", "source", List.of(),
                        "option", Map.of(), "storageworkflow", List.of()))).path("id").asText();
        String job = expect(201, "POST", "/api/endeavour/job", admin, Map.of("name", name, "policyId", policy)).path("id").asText();
        try {
            JsonNode maintenance = runJob(admin, Map.of("name", name + "m", "type", "maintenance", "spec", Map.of()), Map.of());
            JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + maintenance.path("id").asText() + "/task",
                    admin, null).path("tasks");
            JsonNode last = tasks.path(tasks.size() - 1);
            assertEquals("COMPLETED", last.path("status").asText(), tasks.toString());
        } finally {
            call("DELETE", "/api/endeavour/job/" + job, admin, null);
            call("DELETE", "/api/endeavour/policy/" + policy, admin, null);
        }
    }
}
