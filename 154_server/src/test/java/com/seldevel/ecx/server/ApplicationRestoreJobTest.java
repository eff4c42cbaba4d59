package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.jupiter.api.Test;

/**
 * Application restore job of 137 (type serviceprovider.recovery.application, run by 144's recovery
 * framework through 145's executor), started from a policy and followed to its end by the job engine.
 */
class ApplicationRestoreJobTest extends ServerTestBase {

    /**
     * Answers the agent script on the application server as the agent would: it writes its output into
     * the session folder the script is given: a success, the host and the instance it serves (with its
     * database and commands), and each volume of the input mounted.
     */
    static String agent(Path root, String command, String instance) {
        if (command.startsWith("bash ") && command.contains("unixagent.sh ")) {
            try {
                Path session = root.resolve(command.split(" ")[2].substring(1));
                ArrayNode volumes = JSON.createArrayNode();
                for (JsonNode volume : JSON.readTree(session.resolve("input.json").toFile()).path("volumes")) {
                    volumes.addObject().put("id", volume.path("id").asText()).put("isSuccess", true)
                            .put("restoreVersion", volume.path("restoreVersion").asText(null))
                            .set("newMountPoints", JSON.createArrayNode().add("/mnt/" + volume.path("id").asText()));
                }
                Files.writeString(session.resolve("output.json"), "{\"issuccess\":true,\"volumes\":" + volumes + ","
                        + "\"hostname\":\"sql1\",\"ipAddresses\":[\"127.0.0.1\"],\"instances\":[{\"primaryKey\":\"" + instance
                        + "\",\"name\":\"MSSQLSERVER\",\"applicationType\":\"sql\",\"capabilities\":{\"supportedCommands\":[{\"command\":\"restorevalidate\"},"
                        + "{\"command\":\"restore\"},{\"command\":\"restorecleanup\"}]},\"databases\":[{\"primaryKey\":\"db" + instance.substring(4)
                        + "\",\"issuccess\":true}]}]}");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return "";
    }

    /** Starts a job of a restore policy with the given source and gives its session once it has ended. */
    private static String runRestore(String admin, Map<String, Object> source) throws Exception {
        return runRestore(admin, source, "RESTORE", "test", null);
    }

    /** As above, with the sub-policy's type and mode, started with the action name (null: the start). */
    static String runRestore(String admin, Map<String, Object> source, String type, String mode, String action)
            throws Exception {
        return runRestore(admin, "serviceprovider.recovery.application", "sql", source, type, mode, action);
    }

    /** As above, with the policy's type and sub-type. */
    static String runRestore(String admin, String policyType, String subType, Map<String, Object> source, String type,
            String mode, String action) throws Exception {
        String name = "apprestore" + System.nanoTime();
        Map<String, Object> spec = Map.of("source", List.of(source),
                "subpolicy", List.of(Map.of("type", type, "mode", mode, "name", name, "option", Map.of("autocleanup", true,
                        "continueonerror", false, "allowsessoverwrite", false, "overwriteVDisk", false, "applicationOption", Map.of()))));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin,
                Map.of("name", name, "type", policyType, "serviceId", policyType, "subType", subType, "spec", spec))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                action == null ? Map.of() : Map.of("actionname", action)).path("lastSessionId").asText();
        // a restore in test mode ends its run PENDING (the restored database stays until its cancel action)
        for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end
                && !expect(200, "GET", session, admin, null).path("status").asText().equals("PENDING"); Thread.sleep(500)) {
            if (!expect(200, "GET", session, admin, null).path("end").isNull()) {
                break;
            }
        }
        return session;
    }

    /**
     * A database of an application server registered at 127.0.0.1 (SSH), backed up to a vSnap: its
     * instance, its version (session 7001, recovery point, vSnap volume) in the catalogs.
     */
    static String catalogDatabase(String n, String server, String vsnapId, String volumeId, String snapshotId)
            throws Exception {
        String inst = "inst" + n, db = "db" + n, vol = vsnapId + ".volume." + volumeId, rp = "rp" + n;
        String instance = "{\"primaryKey\":\"" + inst + "\",\"pk\":\"" + inst + "\",\"id\":\"" + inst + "\",\"name\":\"MSSQLSERVER\","
                + "\"applicationType\":\"sql\",\"providerNodeId\":\"" + server + "\",\"osType\":\"linux\",\"metadataPath\":\"/APP:sql/DBINST:" + inst + "\",\"appServerVmInfos\":[{\"appServerId\":\"" + server + "\",\"appServerName\":\"sql1\"}]";
        insertCatalog("application", "InstanceInfo", inst, null, true, instance + "}");
        insertCatalog("recovery", "InstanceInfo", inst, 7001L, true, instance + ",\"sessionId\":7001}");
        insertCatalog("recovery", "DatabaseInfo", db, 7001L, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db + "\",\"id\":\"" + db
                + "\",\"name\":\"sales\",\"applicationType\":\"sql\",\"parentPrimaryKey\":\"" + inst + "\",\"metadataPath\":\"/APP:sql/DBINST:"
                + inst + "/DB:" + db + "\",\"providerNodeId\":\"" + server
                + "\",\"sessionId\":7001,\"protectionInfo\":{\"protectionMethod\":\"APPLICATION_BLI\",\"protectionTime\":1700000000000,"
                + "\"recoveryPoint\":\"" + rp + "\",\"backupMetadata\":\"md" + n + "\",\"applicationBliDestinationInfo\":{\"dataVolumePk\":\"" + vol + "\",\"dataVolumeType\":\"BLOCK\"},"
                + "\"storageSnapshots\":[{\"storageId\":\"" + vsnapId + "\",\"storageSnapshotId\":\"" + snapshotId + "\",\"storageVolumeId\":\""
                + vol + "\",\"storageType\":\"vsnap\",\"contentType\":\"DATA\"}]}}");
        insertCatalog("recovery", "StorageCatalogSnapshot", snapshotId, 7001L, true, "{\"primaryKey\":\"" + snapshotId + "\",\"pk\":\"" + snapshotId
                + "\",\"name\":\"snap1\",\"storageVolumeId\":\"" + volumeId + "\",\"storageSnapshotId\":\"" + snapshotId + "\",\"storageServerId\":\"" + vsnapId
                + "\",\"storageId\":\"" + vsnapId + "\",\"storageType\":\"vsnap\",\"siteId\":\"1000\",\"recoveryPoint\":\"" + rp
                + "\",\"sessionId\":7001,\"flags\":0,\"protectionInfo\":{\"policyName\":\"gold\",\"subPolicyName\":\"backup\",\"subPolicyType\":\"BACKUP\","
                + "\"protectionTime\":1700000000000,\"recoveryPoint\":\"" + rp + "\"}}");
        insertCatalog("recovery", "StorageCatalogVolume", vol, 7001L, true, "{\"primaryKey\":\"" + vol + "\",\"pk\":\"" + vol + "\",\"name\":\""
                + vol + "\",\"storageVolumeId\":\"" + volumeId + "\",\"storageId\":\"" + vsnapId + "\",\"storageServerId\":\"" + vsnapId
                + "\",\"storageType\":\"vsnap\",\"sessionId\":7001,"
                + "\"protectionInfo\":{\"recoveryPoint\":\"" + rp + "\",\"protectionTime\":1700000000000}}");
        insertCatalog("recovery", "BackupMetaData", "md" + n, 7001L, true, "{\"primaryKey\":\"md" + n + "\",\"pk\":\"md" + n
                + "\",\"sessionId\":7001,\"version\":2,\"appMetadataType\":\"sql\",\"metadata\":{\"" + server + "\":{\"appServerId\":\""
                + server + "\",\"appServerAddress\":\"127.0.0.1\",\"metadata\":{}}}}");
        insertCatalog("recovery", "RecoveryPoint", rp, 7001L, true, "{\"primaryKey\":\"" + rp + "\",\"pk\":\"" + rp + "\",\"sessionId\":7001,"
                + "\"protectionTime\":1700000000000}");
        return db;
    }

    /**
     * The restore variants of a catalogued database (its application server at 127.0.0.1 over SSH, its
     * backup on a vSnap), each from a policy of its sub-policy type and mode: each runs its resolve task
     * and its own task, whose steps (recorded in the task) load the catalog and the vSnap's snapshot, run
     * the agent's discovery (and restore validation), clone the snapshot on the vSnap, mount it through
     * the agent and restore.
     */
    @Test
    void restoreVariantsOfACataloguedDatabaseReachTheirHosts() throws Exception {
        String admin = adminSession();
        String user = ApplicationServerTest.osUser(admin, "sqlos", "secret"), n = String.valueOf(System.nanoTime());
        Path[] root = new Path[1];
        try (SshTestServer ssh = new SshTestServer("sqlos", "secret", command -> agent(root[0], command, "inst" + n));
                VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            root[0] = ssh.root;
            String server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", "sql1", "hostAddress", "127.0.0.1",
                    "applicationType", "sql", "osType", "linux", "addToCatJob", false, "osuser", Map.of("href", user)))
                    .path("id").asText();
            String certificate = expect(201, "POST", "/api/security/certificate", admin, Map.of("name", "vsnapcert", "type", "sp",
                    "crt", vsnap.certificate, "validate", false)).path("links").path("self").path("href").asText();
            String vsnapUser = ApplicationServerTest.osUser(admin, "vsnapadmin", "pw");
            String vsnapId = expect(201, "POST", "/api/storage/?action=register&type=Vsnap", admin, Map.of("name", "vsnap1",
                    "hostAddress", "127.0.0.1", "portNumber", 1, "sslConnection", true, "user", Map.of("href", vsnapUser),
                    "siteId", "1000", "certificate", Map.of("href", certificate))).path("storageId").asText();
            String onVsnap = "/api/storage/" + vsnapId + "/server/" + vsnapId + "/volume";
            String volume = expect(200, "POST", onVsnap, admin, Map.of("name", "sqlbackup", "size", 1024, "storagePoolIds",
                    new String[] {"1"})).path("storageVolumeId").asText();
            String snapshot = expect(200, "POST", onVsnap + "/" + volume + "/snapshot", admin, Map.of("name", "snap1"))
                    .path("storageSnapshotId").asText();
            String db = catalogDatabase(n, server, vsnapId, volume, snapshot);
            Map<String, Object> source = Map.of("href", base() + "/api/application/sql/database/" + db, "resourceType", "database",
                    "id", db, "version", Map.of("href", base() + "/api/application/sql/version/database." + db + ".7001"));
            // sub-policy type, mode, the task that runs, its last step, the session's status (the test-mode
            // variants wait for their end action, which unmounts and deletes the vSnap clone); DevOps clone,
            // test-mode restore and file restores: ApplicationRecoveryVariantsTest
            String[][] cases = {{"RESTORE", "production", "INFO_TASK_NAME_RA_START", "INFO_STEP_RESTOREDB", "COMPLETED"},
                    {"RESTORE", "granular", "INFO_TASK_NAME_GRANULAR_START", "INFO_STEP_GRANULAR_RESTOREDB", "PENDING"},
                    {"SEED", "test", "INFO_TASK_NAME_SEED_START", "INFO_STEP_OSVOLUMEMOUNT", "PENDING"},
                    {"IA", "test", "INFO_TASK_NAME_APP_IA_START", "INFO_STEP_OSVOLUMEMOUNT", "PENDING"}};
            String session = null;
            for (String[] c : cases) {
                session = runRestore(admin, source, c[0], c[1], null);
                JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
                String label = c[0] + "/" + c[1] + ": " + tasks;
                assertEquals(c[4], expect(200, "GET", session, admin, null).path("status").asText(), label);
                assertEquals(2, tasks.size(), label);
                assertEquals(c[2], tasks.path(1).path("type").asText(), label);
                assertEquals("COMPLETED", tasks.path(1).path("status").asText(), label);
                for (String step : List.of("INFO_STEP_LOADCATALOG", "INFO_STEP_LOADNETAPPDATA", "INFO_STEP_LOADDATADB",
                        "INFO_STEP_CREATESNAPSHOTCLONE", "INFO_STEP_MAPLUN", c[3])) {
                    assertTrue(tasks.path(1).path("properties").has(step), step + " " + label);
                }
            }
            // the agent ran on the application server; the vSnap cloned the backup's snapshot for each
            assertTrue(ssh.commands.stream().anyMatch(command -> command.startsWith("bash /tmp/cdm_guestapps_sqlos/unixagent.sh ")),
                    ssh.commands.toString());
            assertEquals(cases.length, vsnap.requests("POST /api/volume {\"name\":\"SPP_").size(), vsnap.requests.toString());
            // only the production restore cleaned up: its clone is deleted; the others keep theirs until their end action
            assertEquals(1, vsnap.requests("DELETE /api/volume/").size(), vsnap.requests.toString());
            // the last (IA test) session, resumed with the end action it offers, reads its saved job context back and deletes its clone
            JsonNode pending = expect(200, "GET", session, admin, null);
            expect(200, "POST", session + "?action=" + pending.path("actions").path(0).path("name").asText(), admin, Map.of());
            assertEquals("COMPLETED", endedSession(session, admin).path("status").asText(), pending.toString());
            assertEquals(2, vsnap.requests("DELETE /api/volume/").size(), vsnap.requests.toString());
            expect(204, "DELETE", "/api/storage/" + vsnapId, admin, null);
            expect(204, "DELETE", "/api/appserver/" + server, admin, null);
        }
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
