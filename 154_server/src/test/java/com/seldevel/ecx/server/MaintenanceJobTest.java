/*
 * Runs the maintenance job end to end through the REST API and the database, then checks what it
 * removed and what it left. The first test seeds a VM backup session and expires its catalog,
 * inserts a recovery-catalog record that points at that session, and creates a restore job whose
 * policy it then deletes. After maintenance it expects the record gone, the session's
 * catalog_cleaned flag set and the restore job answering 404. The seeding order matters: the
 * backup's session id and job id go into the inserted record, and the restore job must exist
 * before its policy is deleted. The second test registers a vCenter, checks that maintenance keeps
 * it, and then deletes it.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The maintenance job (type "maintenance"), which runs the maintenance task of each protection and
 * recovery service (134, 145, 131, 132, 133, 136, 146, 137). Seeded: a VM backup session of 134 whose
 * catalog expired, with a storage snapshot replication record of that session in the recovery
 * catalog, and a VM restore job of 145 whose policy was deleted. Maintenance removes the record and
 * marks the session cleaned (134), and purges the restore job (145); every task completes.
 */
class MaintenanceJobTest extends ServerTestBase {

    @Test
    void maintenanceRemovesExpiredSessionsAndJobsOfDeletedPolicies() throws Exception {
        // The admin session token is passed on every request and database check below.
        String admin = adminSession();
        // The nanoTime suffix makes each run's names unique. The plain name is also the pk of the
        // seeded record, so the later count by pk only sees this run's row.
        String name = "maint" + System.nanoTime();
        // This is the single VMCOPY subpolicy of the SLA, with a retention of 3 snapshots.
        Map<String, Object> vmCopy = Map.of("name", "backup1", "id", "sp1", "type", "VMCOPY", "subtype", "vsnap",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        // The backup runs with action VMCOPY. Its id is used as the backup session id, and its
        // jobId is copied into the seeded record.
        JsonNode backup = runJob(admin, Map.of("name", name + "backup", "type", "serviceprovider.protection.hypervisor",
                "spec", Map.of("option", Map.of(),
                        "source", List.of(Map.of("href", base() + "/api/hypervisor/999999/vm/1", "id", "1",
                                "resourceType", "vm", "include", true)),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "sla1", "subpolicy", List.of(vmCopy))))),
                Map.of("actionname", "VMCOPY"));
        // The session's catalog is expired before seeding, so the session becomes one that
        // maintenance should clean.
        expect(200, "POST", "/api/endeavour/jobsession/" + backup.path("id").asText() + "?action=expirecatalog", admin, null);
        long backupSession = backup.path("id").asLong();
        // The record is written straight into xsb_catalog as kind StorageSnapshotReplication in
        // the recovery catalog, tied to the backup session through session_id. Try-with-resources
        // closes the connection before maintenance runs.
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"));
                PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_catalog (catalog, kind, pk, session_id, json) "
                        + "VALUES ('recovery', 'StorageSnapshotReplication', ?, ?, ?)")) {
            insert.setString(1, name);
            insert.setLong(2, backupSession);
            // The stored JSON repeats the pk, the backup's jobId as text and the session id as a
            // number.
            insert.setString(3, JSON.writeValueAsString(Map.of("pk", name, "jobId", backup.path("jobId").asText(),
                    "sessionId", backupSession)));
            insert.executeUpdate();
        }

        // The same VM href is the base of the version and copy hrefs of the restore source.
        String vm = base() + "/api/hypervisor/999999/vm/999999";
        // The restore is an IV subpolicy in test mode with power-on off; it is run with an empty
        // action map.
        JsonNode restore = runJob(admin, Map.of("name", name + "restore", "type", "serviceprovider.recovery.hypervisor", "spec", Map.of(
                "source", List.of(Map.of("href", vm, "resourceType", "vm", "metadata", Map.of("name", "vm1"),
                        "version", Map.of("href", vm + "/version/1", "copy", Map.of("href", vm + "/version/1/copy/1")))),
                "subpolicy", List.of(Map.of("type", "IV",
                        "destination", Map.of("target", Map.of("href", base() + "/api/hypervisor/999999/host/1", "resourceType", "host")),
                        "option", Map.of("mode", "test", "poweron", false))))), Map.of());
        // Deleting the restore job's policy (204) makes its job one of a deleted policy, which
        // maintenance should purge.
        expect(204, "DELETE", "/api/endeavour/policy/" + restore.path("policyId").asText(), admin, null);

        // Maintenance takes an empty spec; the whole session must end COMPLETED.
        JsonNode maintenance = runJob(admin, Map.of("name", name, "type", "maintenance", "spec", Map.of()), Map.of());
        assertEquals("COMPLETED", maintenance.path("status").asText(), maintenance.toString());
        JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + maintenance.path("id").asText() + "/task",
                admin, null).path("tasks");
        // Exactly 13 tasks are expected, and every one must be COMPLETED.
        assertEquals(13, tasks.size(), tasks.toString());
        for (JsonNode task : tasks) {
            assertEquals("COMPLETED", task.path("status").asText(), task.toString());
        }

        // A second connection reads back the effects of maintenance.
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"));
                PreparedStatement records = db.prepareStatement("SELECT count(*) FROM xsb_catalog WHERE pk = ?");
                PreparedStatement cleaned = db.prepareStatement("SELECT catalog_cleaned FROM xsb_jobsession WHERE id = ?")) {
            // A count of zero for this run's pk means maintenance deleted the seeded record.
            records.setString(1, name);
            try (ResultSet rs = records.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(0, rs.getInt(1));
            }
            // rs.next() is asserted first, so a missing session row fails clearly instead of
            // reading an empty result.
            cleaned.setLong(1, backupSession);
            try (ResultSet rs = cleaned.executeQuery()) {
                assertTrue(rs.next());
                assertTrue(rs.getBoolean(1));
            }
        }
        // The restore job itself is gone, so fetching it answers 404.
        expect(404, "GET", "/api/endeavour/job/" + restore.path("jobId").asText(), admin, null);
    }

    /** A registered vCenter (the stand-in) without copies is live, not deleted: maintenance leaves it in place. */
    @Test
    void maintenanceLeavesARegisteredVCenter() throws Exception {
        // Closing the vCenter server at the end of the try stops it even if an assertion fails.
        try (VCenterTestServer vcenter = VCenterTestServer.start()) {
            String admin = adminSession();
            // register returns the hypervisor id; it is kept as the resource path for the later
            // GET and DELETE.
            String hv = "/api/hypervisor/" + vcenter.register(admin, "vcmaint");
            JsonNode maintenance = runJob(admin, Map.of("name", "maint" + System.nanoTime(), "type", "maintenance", "spec", Map.of()), Map.of());
            assertEquals("COMPLETED", maintenance.path("status").asText(), maintenance.toString());
            // The hypervisor is still readable under the name it was registered with.
            assertEquals("vcmaint", expect(200, "GET", hv, admin, null).path("name").asText());
            // The registration is removed so it does not outlive the test.
            expect(204, "DELETE", hv, admin, null);
        }
    }
}
