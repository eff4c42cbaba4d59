package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The application recovery variants of 137 that ApplicationRestoreJobTest does not run, each started from
 * a policy over the catalogued database of that test (its server at 127.0.0.1 over SSH, its backup on a
 * vSnap) and followed in its session.
 */
class ApplicationRecoveryVariantsTest extends ServerTestBase {

    /** The hosts of a catalogued database: the agent (SSH) and the vSnap, registered; unregistered at close. */
    private static final class Hosts implements AutoCloseable {
        final String admin, n = String.valueOf(System.nanoTime());
        final SshTestServer ssh;
        final VsnapTestServer vsnap;
        String server, vsnapId;
        Map<String, Object> source;

        /** The agent answers as ApplicationRestoreJobTest's; with granularUi its restore offers the granular restore UI. */
        Hosts(boolean granularUi) throws Exception {
            admin = adminSession();
            String user = ApplicationServerTest.osUser(admin, "sqlos", "secret");
            Path[] root = new Path[1];
            ssh = new SshTestServer("sqlos", "secret", command -> {
                String answer = ApplicationRestoreJobTest.agent(root[0], command, "inst" + n);
                if (granularUi && command.contains("unixagent.sh ")) {
                    Path output = root[0].resolve(command.split(" ")[2].substring(1)).resolve("output.json");
                    try {
                        Files.writeString(output, Files.readString(output).replace("{\"command\":\"restore\"}",
                                "{\"command\":\"restore\",\"options\":{\"granularRestoreUISupported\":true}}"));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                return answer;
            });
            root[0] = ssh.root;
            vsnap = new VsnapTestServer(8900);
            server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", "sql1", "hostAddress", "127.0.0.1",
                    "applicationType", "sql", "osType", "linux", "addToCatJob", false, "osuser", Map.of("href", user)))
                    .path("id").asText();
            String certificate = expect(201, "POST", "/api/security/certificate", admin, Map.of("name", "vsnapcert", "type", "sp",
                    "crt", vsnap.certificate, "validate", false)).path("links").path("self").path("href").asText();
            vsnapId = expect(201, "POST", "/api/storage/?action=register&type=Vsnap", admin, Map.of("name", "vsnap1",
                    "hostAddress", "127.0.0.1", "portNumber", 1, "sslConnection", true, "user",
                    Map.of("href", ApplicationServerTest.osUser(admin, "vsnapadmin", "pw")), "siteId", "1000",
                    "certificate", Map.of("href", certificate))).path("storageId").asText();
            String onVsnap = "/api/storage/" + vsnapId + "/server/" + vsnapId + "/volume";
            String volume = expect(200, "POST", onVsnap, admin, Map.of("name", "sqlbackup", "size", 1024, "storagePoolIds",
                    new String[] {"1"})).path("storageVolumeId").asText();
            String snapshot = expect(200, "POST", onVsnap + "/" + volume + "/snapshot", admin, Map.of("name", "snap1"))
                    .path("storageSnapshotId").asText();
            String db = ApplicationRestoreJobTest.catalogDatabase(n, server, vsnapId, volume, snapshot);
            source = Map.of("href", base() + "/api/application/sql/database/" + db, "resourceType", "database", "id", db,
                    "version", Map.of("href", base() + "/api/application/sql/version/database." + db + ".7001"));
        }

        int clones() {
            return vsnap.requests("POST /api/volume {\"name\":\"SPP_").size();
        }

        int deletes() {
            return vsnap.requests("DELETE /api/volume/").size();
        }

        /** The session's task of the given index, asserted to be of that type and COMPLETED. */
        JsonNode task(String session, int index, String type) throws Exception {
            JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
            assertEquals(type, tasks.path(index).path("type").asText(), tasks.toString());
            assertEquals("COMPLETED", tasks.path(index).path("status").asText(), tasks.toString());
            return tasks.path(index);
        }

        /** The session, asserted PENDING with the named action among its actions. */
        JsonNode pendingWith(String session, String action) throws Exception {
            JsonNode pending = expect(200, "GET", session, admin, null);
            assertEquals("PENDING", pending.path("status").asText(), pending.toString());
            for (JsonNode a : pending.path("actions")) {
                if (action.equals(a.path("name").asText())) {
                    return a;
                }
            }
            throw new AssertionError(action + " not offered: " + pending);
        }

        /** Resumes the session with the action and asserts it ends COMPLETED. */
        void resume(String session, String action) throws Exception {
            expect(200, "POST", session + "?action=" + action, admin, Map.of());
            JsonNode ended = endedSession(session, admin);
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
        }

        @Override
        public void close() throws Exception {
            try {
                expect(204, "DELETE", "/api/storage/" + vsnapId, admin, null);
                expect(204, "DELETE", "/api/appserver/" + server, admin, null);
            } finally {
                vsnap.close();
                ssh.close();
            }
        }
    }

    /**
     * A DevOps clone (sub-policy DEVOPS) runs its own task, whose steps clone the backup's snapshot on the
     * vSnap and mount it through the agent, and ends PENDING with its cancel, which deletes the clone.
     */
    @Test
    void devOpsCloneAndItsCancelReachTheirHosts() throws Exception {
        try (Hosts hosts = new Hosts(false)) {
            String session = ApplicationRestoreJobTest.runRestore(hosts.admin, hosts.source, "DEVOPS", "test", null);
            JsonNode task = hosts.task(session, 1, "INFO_TASK_NAME_DEVOPS_START");
            assertTrue(task.path("properties").has("INFO_STEP_OSVOLUMEMOUNT"), task.toString());
            assertEquals(1, hosts.clones(), hosts.vsnap.requests.toString());
            hosts.pendingWith(session, "cancel_devops");
            hosts.resume(session, "cancel_devops");
            hosts.task(session, 2, "INFO_TASK_NAME_DEVOPS_CANCEL");
            assertEquals(1, hosts.deletes(), hosts.vsnap.requests.toString());
        }
    }

    /**
     * A restore in test mode keeps its clone and ends PENDING with its cancel. Once its policy is deleted,
     * 137's maintenance task (APPLICATION_RECOVERY_MAINTENANCE_TASK of the maintenance job) resumes it with
     * that cancel, which deletes the clone on the vSnap, and then purges the job.
     */
    @Test
    void maintenanceCancelsATestModeRestoreOfADeletedPolicy() throws Exception {
        try (Hosts hosts = new Hosts(false)) {
            String session = ApplicationRestoreJobTest.runRestore(hosts.admin, hosts.source, "RESTORE", "test", null);
            JsonNode task = hosts.task(session, 1, "INFO_TASK_NAME_RA_START");
            assertTrue(task.path("properties").has("INFO_STEP_RESTOREDB"), task.toString());
            hosts.pendingWith(session, "cancel_ra");
            assertEquals(0, hosts.deletes(), hosts.vsnap.requests.toString());
            String job = "/api/endeavour/job/" + expect(200, "GET", session, hosts.admin, null).path("jobId").asText();
            String policy = expect(200, "GET", job, hosts.admin, null).path("policyId").asText();
            expect(204, "DELETE", "/api/endeavour/policy/" + policy, hosts.admin, null);

            JsonNode maintenance = runJob(hosts.admin, Map.of("name", "maint" + hosts.n, "type", "maintenance", "spec", Map.of()),
                    Map.of());
            assertEquals("COMPLETED", maintenance.path("status").asText(), maintenance.toString());
            JsonNode ended = expect(200, "GET", session, hosts.admin, null);
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
            hosts.task(session, 2, "INFO_TASK_NAME_RA_CANCEL");
            assertEquals(1, hosts.deletes(), hosts.vsnap.requests.toString());
            expect(404, "GET", job, hosts.admin, null);
        }
    }

    /**
     * A file restore (policy type serviceprovider.recovery.file) resolves to its own task, which loads its file
     * source as a file search (results with a summary and an osvolume link) read by GET. Its href is a search of
     * the form 017 gives a file copy as its source (/api/endeavour/search with the file's filter and its
     * catalogTime); the server serves no search, so the task fails loading it.
     */
    @Test
    void fileRestoreRunsItsTaskAndFailsLoadingAFileNoCatalogHolds() throws Exception {
        String admin = adminSession();
        String file = base() + "/api/endeavour/search?filter=" + java.net.URLEncoder.encode(
                "[{\"property\":\"name\",\"op\":\"=\",\"value\":\"f1\"},"
                + "{\"property\":\"catalogTime\",\"op\":\"=\",\"value\":\"1\"}]",
                java.nio.charset.StandardCharsets.UTF_8);
        String session = ApplicationRestoreJobTest.runRestore(admin, "serviceprovider.recovery.file", "file",
                Map.of("href", file, "resourceType", "file", "id", "f1", "version", Map.of("href", file)), "RESTORE", "production", null);
        JsonNode ended = endedSession(session, admin);
        assertEquals("FAILED", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("INFO_TASK_NAME_RF_START", tasks.path(1).path("type").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
    }

    /**
     * A granular restore of a file system backup (policy sub-type "file") whose agent offers the granular
     * restore UI: its file system restore step runs on the agent and the session ends PENDING with the browse
     * action, whose URL names the application server and the secret the restore was given; its cancel
     * deletes the clone.
     */
    @Test
    void granularFileSystemRestoreOffersBrowseOfTheBackupsFiles() throws Exception {
        try (Hosts hosts = new Hosts(true)) {
            String session = ApplicationRestoreJobTest.runRestore(hosts.admin, "serviceprovider.recovery.application", "file",
                    hosts.source, "RESTORE", "granular", null);
            JsonNode task = hosts.task(session, 1, "INFO_TASK_NAME_FILE_RESTORE_START");
            assertTrue(task.path("properties").has("INFO_STEP_FILESYSTEM_RESTORE"), task.toString());
            JsonNode browse = hosts.pendingWith(session, "browse_file_restore");
            assertTrue(browse.toString().contains("https://127.0.0.1:9085/bagui/#/spplogin/127.0.0.1/9085/"), browse.toString());
            hosts.resume(session, "cancel_file_restore");
            assertEquals(1, hosts.deletes(), hosts.vsnap.requests.toString());
        }
    }
}
