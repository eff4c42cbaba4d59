package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The jobs of 130's snapshot-based application protection (type
 * com.seldevel.ecx.serviceprovider.protection.application) that follow or maintain its backups.
 */
class ApplicationSnapshotCatalogJobTest extends ServerTestBase {

    /**
     * The maintenance job runs 130's maintenance task (APPLICATION_MAINTENANCE_TASK, its last task):
     * it goes through the 130 policies, their jobs and the jobs' cataloged IBM SVC flash copies
     * (a Safeguarded copy here), then the global cleanup, and completes.
     */
    @Test
    void maintenanceGoesThroughTheApplicationPolicies() throws Exception {
        String admin = adminSession();
        String name = "appmaint" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "com.seldevel.ecx.serviceprovider.protection.application", "subType", "sql", "applicationType", "sql",
                "spec", Map.of("applicationtype", "sql", "source", List.of(), "option", Map.of(), "storageworkflow", List.of())))
                .path("id").asText();
        String job = expect(201, "POST", "/api/endeavour/job", admin, Map.of("name", name, "policyId", policy)).path("id").asText();
        insertCatalog("recovery", "IBMSVCFlashCopy", name, null, true, JSON.writeValueAsString(Map.of("pk", name,
                "primaryKey", name, "jobId", job, "host", "svc1", "protectionInfo", Map.of("subPolicyType", "SAFEGUARD", "subPolicyName", "sg"))));
        try {
            JsonNode maintenance = runJob(admin, Map.of("name", name + "m", "type", "maintenance", "spec", Map.of()), Map.of());
            JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + maintenance.path("id").asText() + "/task",
                    admin, null).path("tasks");
            assertEquals("COMPLETED", tasks.path(tasks.size() - 1).path("status").asText(), tasks.toString());
        } finally {
            try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                    setting("spring.datasource.password"));
                    PreparedStatement delete = db.prepareStatement("DELETE FROM xsb_catalog WHERE pk = ?")) {
                delete.setString(1, name);
                delete.executeUpdate();
            }
            call("DELETE", "/api/endeavour/job/" + job, admin, null);
            call("DELETE", "/api/endeavour/policy/" + policy, admin, null);
        }
    }
}
