package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Application backup job of 131 (type serviceprovider.protection.application, over the CAL agents): an
 * SQL server registered at 127.0.0.1 (the loopback SSH server; each agent run there leaves the output.json an
 * agent would write), its instance and database in the application catalog, the database associated with an
 * SLA, and a vSnap (VsnapTestServer) on the default site. A job of a policy of that SLA is started with
 * a sub-policy as its action and followed to its end by the job engine.
 */
class ApplicationBackupJobTest extends ServerTestBase {
    private static final String INSTANCE = "inst" + System.nanoTime(), DATABASE = "db" + System.nanoTime();
    /**
     * What the agent answers, both to discovery and to a backup: the host's disk and its volume (mounted at /data); the
     * instance with two folders (the second inside the first), a label and a storage class; its database in the inner
     * folder, labelled, of that storage class, with its file on the volume; and their outcome.
     */
    private static final String AGENT_OUTPUT = "{\"issuccess\":true,\"hostname\":\"sql1\",\"primaryKey\":\"host1\","
            + "\"disks\":[{\"primaryKey\":\"" + INSTANCE + "disk\",\"name\":\"sda\"}],\"volumes\":[{\"id\":\"" + INSTANCE + "vol\","
            + "\"name\":\"/data\",\"mountPoints\":[\"/data\"],\"disks\":[{\"parentDisk\":\"" + INSTANCE + "disk\"}]}],\"instances\":[{"
            + "\"primaryKey\":\"" + INSTANCE + "\",\"name\":\"MSSQLSERVER\",\"applicationType\":\"sql\",\"capabilities\":{\"supportedCommands\":"
            + "[{\"command\":\"restorevalidate\"},{\"command\":\"restore\"},{\"command\":\"restorecleanup\"},{\"command\":\"backup\",\"options\":{\"supportedBackupStorage\":[\"nfs\"],\"requiresMountedPath\":false}},"
            + "{\"command\":\"enablelogbackup\",\"options\":{\"supportedBackupStorage\":[\"nfs\"],\"requiresMountedPath\":false}}]},"
            + "\"folders\":[{\"primaryKey\":\"" + INSTANCE + "f1\",\"name\":\"finance\"},{\"primaryKey\":\"" + INSTANCE + "f2\",\"name\":\"ledger\","
            + "\"parentPrimaryKey\":\"" + INSTANCE + "f1\"}],\"labels\":[{\"primaryKey\":\"" + INSTANCE + "l1\",\"name\":\"gold\"}],"
            + "\"storageClasses\":[{\"primaryKey\":\"" + INSTANCE + "sc1\",\"name\":\"standard\"}],\"databases\":[{"
            + "\"primaryKey\":\"" + DATABASE + "\",\"name\":\"sales\",\"applicationType\":\"sql\",\"issuccess\":true,"
            + "\"folderPks\":[\"" + INSTANCE + "f2\"],\"labelPks\":[\"" + INSTANCE + "l1\"],\"storageClassPk\":\"" + INSTANCE + "sc1\","
            + "\"paths\":[{\"name\":\"/data/sales.mdf\",\"mountPoint\":\"/data\",\"fileType\":\"DATA\"}],"
            + "\"eligibility\":{\"backup\":{\"eligible\":true},\"snapshot\":{\"eligible\":true},\"logbackup\":{\"eligible\":true}}}]}]}";
    /** The server's host (its host key is trusted at registration, so one for all tests) and the vSnap. */
    private static SshTestServer ssh;
    private static VsnapTestServer vsnap;
    private static String sla, server, storage;

    /**
     * The backup sub-policy: the agent is asked twice (discovery, backup), the vSnap gets a volume, its share and a snapshot.
     * The job's later backups read the previous backup's metadata back and protect the database again; every copy stays
     * listed as a version of the database, and an older version, its copies and a copy's own link answer; so does the latest
     * version of the database's folder and of its label, with its copies. The storage browser's recovery view
     * ({@code /api/storage?time=0}) lists the vSnap; its volumes link lists the backup's volume, its servers link the
     * vSnap's server (whose id is the vSnap's). A version of the label and of the storage class answers by its own self link.
     */
    @Test
    void backupToVsnapProtectsTheDatabase() throws Exception {
        String admin = adminSession();
        setUp(admin);
        String job = job(admin, subPolicy("Backup", "VMCOPY", "", site()));
        List<String> sessions = new ArrayList<>();
        for (int run = 0; run < 3; run++) {
            ssh.commands.clear();
            vsnap.requests.clear();
            JsonNode ended = start(admin, job, "Backup");
            sessions.add(ended.path("id").asText());
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
            assertEquals(2, ssh.commands.stream().filter(c -> c.startsWith("bash /tmp/cdm_guestapps_sqlos/unixagent.sh")).count(),
                    run + ": " + ssh.commands);
            assertEquals(run == 0 ? 1 : 0, vsnap.requests("POST /api/volume ").size(), vsnap.requests.toString());
            assertTrue(vsnap.requests.stream().anyMatch(r -> r.matches("PUT /api/volume/\\d+/share .*\"allowed_hosts\":\\[\"127.0.0.1\"\\].*")),
                    vsnap.requests.toString());
            assertEquals(1, vsnap.requests.stream().filter(r -> r.matches("POST /api/volume/\\d+/snapshot.*")).count(), vsnap.requests.toString());
            JsonNode databases = ended.path("statistics").path("statistics").path(1);
            assertEquals("database 1 1", databases.path("resourceType").asText() + " " + databases.path("success").asInt()
                    + " " + databases.path("total").asInt(), ended.toString());
        }
        JsonNode links = null;
        for (JsonNode listed : expect(200, "GET", "/api/storage?time=0", admin, null).path("storages")) {
            links = storage.equals(listed.path("id").asText()) ? listed.path("links") : links;
        }
        assertTrue(links != null, "vSnap " + storage + " not listed");
        JsonNode backupVolumes = expect(200, "GET", links.path("volumes").path("href").asText().substring(base().length()), admin, null);
        List<String> volumeSessions = new ArrayList<>();
        backupVolumes.path("storageVolumes").forEach(volume -> volumeSessions.add(volume.path("sessionId").asText()));
        assertTrue(volumeSessions.stream().anyMatch(sessions::contains), sessions + " " + backupVolumes);
        JsonNode server = expect(200, "GET", links.path("servers").path("href").asText().substring(base().length()), admin, null)
                .path("storageServers").path(0);
        assertEquals(storage + " " + storage, server.path("storageId").asText() + " " + server.path("id").asText(), server.toString());
        JsonNode versions = expect(200, "GET", "/api/application/sql/instance/" + INSTANCE + "/database/" + DATABASE + "/version",
                admin, null);
        String oldest = "/version/database." + DATABASE + "." + sessions.get(0);
        JsonNode first = null;
        for (JsonNode version : versions.path("versions")) {
            String self = version.path("links").path("self").path("href").asText();
            sessions.removeIf(s -> self.endsWith("/version/database." + DATABASE + "." + s));
            first = self.endsWith(oldest) ? version : first;
        }
        assertTrue(sessions.isEmpty(), sessions + " " + versions);
        String self = first.path("links").path("self").path("href").asText().substring(base().length());
        assertTrue(expect(200, "GET", self, admin, null).path("links").path("self").path("href").asText().endsWith(oldest), self);
        JsonNode copies = expect(200, "GET", first.path("links").path("copies").path("href").asText().substring(base().length()), admin, null);
        assertEquals(1, copies.path("copies").size(), copies.toString());
        String copy = copies.path("copies").path(0).path("links").path("self").path("href").asText().substring(base().length());
        assertEquals(copies.path("copies").path(0).path("id"), expect(200, "GET", copy, admin, null).path("id"), copy);
        for (String latest : List.of("/folder/" + INSTANCE + "f2", "/label/" + INSTANCE + "l1")) {
            assertTrue(expect(200, "GET", "/api/application/sql/instance/" + INSTANCE + latest + "/version/latest?from=recovery", admin,
                    null).path("copies").isArray(), latest);
        }
        JsonNode labelVersions = expect(200, "GET", "/api/application/sql/instance/" + INSTANCE + "/label/" + INSTANCE + "l1/version?from=recovery",
                admin, null).path("versions");
        assertTrue(labelVersions.size() > 0 && labelVersions.path(0).path("copies").isArray(), labelVersions.toString());
        String storageClass = expect(200, "GET", "/api/application/sql/instance/" + INSTANCE + "/storageclass/" + INSTANCE + "sc1?from=recovery",
                admin, null).path("links").path("self").path("href").asText();
        for (String version : List.of(labelVersions.path(0).path("links").path("self").path("href").asText(), storageClass)) {
            assertTrue(version.contains("/version/"), version);
            assertEquals(version, expect(200, "GET", version.substring(base().length()), admin, null).path("links").path("self").path("href").asText());
        }
    }

    /**
     * The backup's discovery catalogs the agent's label and volume: the label's view answers, its databases (as catalogued and
     * as protected) list the database, and the disks link of the database's data volume lists the volume's disk.
     */
    @Test
    void discoveryCataloguesTheLabelAndVolumeOfTheDatabase() throws Exception {
        String admin = adminSession();
        setUp(admin);
        assertEquals("COMPLETED", start(admin, job(admin, subPolicy("Backup", "VMCOPY", "", site())), "Backup").path("status").asText());
        JsonNode label = expect(200, "GET", "/api/application/sql/instance/" + INSTANCE + "/label", admin, null).path("labels").path(0).path("links");
        for (String from : List.of("", "?from=recovery")) {
            String databases = label.path("self").path("href").asText().substring(base().length()) + "/database" + from;
            assertEquals(DATABASE, expect(200, "GET", databases, admin, null).path("databases").path(0).path("id").asText(), databases);
            String view = label.path("labelview").path("href").asText().substring(base().length()) + from;
            assertEquals(DATABASE, expect(200, "GET", view, admin, null).path("contents").path(0).path("id").asText(), view);
        }
        String volumes = expect(200, "GET", "/api/application/sql/database/" + DATABASE + "?from=hlo", admin, null).path("links")
                .path("dataVolumes").path("href").asText().substring(base().length());
        String disks = expect(200, "GET", volumes, admin, null).path("volumes").path(0).path("links").path("disks").path("href").asText();
        assertEquals(INSTANCE + "disk", expect(200, "GET", disks.substring(base().length()), admin, null).path("disks").path(0).path("id").asText());
    }

    /** The primary snapshot sub-policy: the agent snapshots the database itself, the vSnap gets no volume. */
    @Test
    void primarySnapshotIsTakenByTheAgent() throws Exception {
        String admin = adminSession();
        setUp(admin);
        JsonNode ended = start(admin, job(admin, subPolicy("Snapshot", "SNAPSHOT", "", site())), "Snapshot");
        assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
        assertEquals(2, ssh.commands.stream().filter(c -> c.startsWith("bash /tmp/cdm_guestapps_sqlos/unixagent.sh")).count(),
                ssh.commands.toString());
        assertTrue(vsnap.requests("POST /api/volume").isEmpty(), vsnap.requests.toString());
    }

    /**
     * The log backup sub-policy: a vSnap volume is made for the logs, shared and mounted on the server by its agent; a
     * backup of the job after it protects the database.
     */
    @Test
    void logBackupMountsAVsnapVolumeOnTheServer() throws Exception {
        String admin = adminSession();
        setUp(admin);
        String job = job(admin, subPolicy("Backup", "VMCOPY", "", site()), subPolicy("Log", "LOGBACKUP", "", site()));
        JsonNode ended = start(admin, job, "Log");
        assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
        assertEquals(1, vsnap.requests("POST /api/volume ").size(), vsnap.requests.toString());
        StringBuilder inputs = new StringBuilder();
        try (var files = Files.walk(ssh.root)) {
            for (Path input : (Iterable<Path>) files.filter(f -> f.endsWith("input.json"))::iterator) {
                inputs.append(Files.readString(input));
            }
        }
        assertTrue(inputs.toString().matches("(?s).*\"shareName\" : \"/vsnap/vpool1/fs\\d+\".*"), inputs.toString());
        assertTrue(inputs.toString().contains("\"command\" : \"logbackup\""), inputs.toString());

        // a later backup of the job loads the log volume the log backup made and protects the database
        JsonNode backup = start(admin, job, "Backup");
        assertEquals("COMPLETED", backup.path("status").asText(), backup.toString());
        assertEquals(1, backup.path("statistics").path("statistics").path(1).path("success").asInt(), backup.toString());
    }

    /**
     * Backups of a database whose options turn log backup on: the first makes the log volume and has the agent enable log
     * backup to it; the next reads that volume back and protects the database; the first's copy (a data and a log
     * snapshot), by then an older version, is restored by 137 in production and by instant access; the instance's logs
     * are then backed up on demand through the agent.
     */
    @Test
    void backupWithLogBackupOnEnablesItAndLogsAreBackedUpOnDemand() throws Exception {
        String admin = adminSession();
        setUp(admin);
        List<Map<String, String>> database = List.of(Map.of("href", base() + "/api/application/sql/database/" + DATABASE, "id", DATABASE,
                "metadataPath", "/DBINST:" + INSTANCE + "/DB:" + DATABASE));
        expect(201, "POST", "/api/application/?action=applyOptions", admin, Map.of("resources", database,
                "options", Map.of("logbackup", Map.of("performlogbackup", true)), "subtype", "sql"));
        try {
            String job = job(admin, subPolicy("Backup", "VMCOPY", "", site()));
            JsonNode first = start(admin, job, "Backup");
            assertEquals("COMPLETED", first.path("status").asText());
            JsonNode ended = start(admin, job, "Backup");
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
            assertEquals(1, ended.path("statistics").path("statistics").path(1).path("success").asInt(), ended.toString());
            restoreInProductionAndByInstantAccess(admin, first);
            ssh.commands.clear();
            expect(202, "POST", "/api/application/sql/instance/" + INSTANCE + "?action=backuplogs", admin, null);
            for (long end = System.currentTimeMillis() + 30_000; ssh.commands.stream().noneMatch(c -> c.contains("unixagent.sh"))
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(500);
            }
            assertTrue(ssh.commands.stream().anyMatch(c -> c.startsWith("bash /tmp/cdm_guestapps_sqlos/unixagent.sh")), ssh.commands.toString());
        } finally {
            expect(201, "POST", "/api/application/?action=applyOptions", admin, Map.of("resources", database,
                    "options", Map.of("logbackup", Map.of("performlogbackup", false)), "subtype", "sql"));
        }
    }

    /**
     * The copy a backup made is restored by 137 in production (the database restored in place, the vSnap clone deleted)
     * and by instant access (the clone mounted on the server, until its end action deletes it).
     */
    @Test
    void backupIsRestoredInProductionAndByInstantAccess() throws Exception {
        String admin = adminSession();
        setUp(admin);
        JsonNode backup = start(admin, job(admin, subPolicy("Backup", "VMCOPY", "", site())), "Backup");
        assertEquals("COMPLETED", backup.path("status").asText(), backup.toString());
        restoreInProductionAndByInstantAccess(admin, backup);
    }

    /** Restores the database from the copy the backup made, in production and by instant access (ended by its action). */
    private static void restoreInProductionAndByInstantAccess(String admin, JsonNode backup) throws Exception {
        Map<String, Object> source = Map.of("href", base() + "/api/application/sql/database/" + DATABASE, "resourceType", "database",
                "id", DATABASE, "version", Map.of("href", base() + "/api/application/sql/version/database." + DATABASE + "."
                + backup.path("id").asText()));
        vsnap.requests.clear();
        String production = ApplicationRestoreJobTest.runRestore(admin, source, "RESTORE", "production", null);
        assertEquals("COMPLETED", expect(200, "GET", production, admin, null).path("status").asText(),
                expect(200, "GET", production + "/task", admin, null).toString());
        String instant = ApplicationRestoreJobTest.runRestore(admin, source, "IA", "test", null);
        JsonNode pending = expect(200, "GET", instant, admin, null);
        assertEquals("PENDING", pending.path("status").asText(), expect(200, "GET", instant + "/task", admin, null).toString());
        expect(200, "POST", instant + "?action=" + pending.path("actions").path(0).path("name").asText(), admin, Map.of());
        assertEquals("COMPLETED", endedSession(instant, admin).path("status").asText(), pending.toString());
        assertEquals(2, vsnap.requests("POST /api/volume {\"name\":\"SPP_").size(), vsnap.requests.toString());
        assertEquals(2, vsnap.requests("DELETE /api/volume/").size(), vsnap.requests.toString());
    }

    /**
     * Replication of the backup to a second vSnap (127.0.0.2) paired with the first: the first is asked to replicate the volume to it.
     * The copy is catalogued (the job log says CATALOG_REPLICATION_SNAPSHOT): the storage browser's recovery view
     * ({@code /api/storage?time=0}) lists both vSnaps, the partner's servers link its server, its volumes link the copy's volume,
     * whose snapshots link lists the replicated snapshot; the first vSnap's volumes and servers links still answer;
     * a second backup is replicated over the same relationship.
     */
    @Test
    void replicationCopiesTheBackupToThePairedVsnap() throws Exception {
        String admin = adminSession();
        setUp(admin);
        String job = job(admin, subPolicy("Backup", "VMCOPY", "", site()), subPolicy("Replicate", "REPLICATION", "backup", site()));
        assertEquals("COMPLETED", start(admin, job, "Backup").path("status").asText());
        try (VsnapTestServer second = new VsnapTestServer("127.0.0.2", 8900)) {
            String partner = register(admin, second, "127.0.0.2");
            try {
                expect(200, "POST", "/api/storage/" + storage + "/management/partner?action=add", admin, Map.of("partnerStorageId", partner));
                JsonNode ended = start(admin, job, "Replicate");
                assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
                assertTrue(vsnap.requests.stream().anyMatch(r -> r.matches("POST /api/volume/\\d+/relationship\\?partner_type=vsnap .*\"partner_id\":\"fakevsnap127002\".*")),
                        vsnap.requests.toString());
                // the relationship is catalogued with the partner it was made to, which the next replication looks up
                try (java.sql.Connection db = java.sql.DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
                        java.sql.ResultSet copies = db.createStatement().executeQuery("SELECT count(*) FROM xsb_catalog WHERE kind = 'StorageCatalogReplication' "
                                + "AND json LIKE '%\"partnerId\":\"fakevsnap127002\"%'")) {
                    assertTrue(copies.next() && copies.getInt(1) > 0, "no replication record names the partner");
                }
                String log = jobLog(ended.path("id").asText(), admin);
                assertTrue(log.contains("CATALOG_REPLICATION_SNAPSHOT"), log);
                Map<String, JsonNode> listed = new java.util.HashMap<>();
                expect(200, "GET", "/api/storage?time=0", admin, null).path("storages").forEach(s -> listed.put(s.path("id").asText(), s));
                assertTrue(listed.containsKey(storage) && listed.containsKey(partner), listed.keySet() + " " + storage + " " + partner);
                JsonNode partnerServer = StorageApiTest.follow(admin, listed.get(partner), "servers").path("storageServers").path(0);
                assertEquals(partner + " " + partner, partnerServer.path("storageId").asText() + " " + partnerServer.path("id").asText(),
                        partnerServer.toString());
                JsonNode copyVolumes = StorageApiTest.follow(admin, listed.get(partner), "volumes").path("storageVolumes");
                assertEquals(1, copyVolumes.size(), copyVolumes.toString());
                String snapshotName = vsnap.requests("POST /api/relationship/").get(0).replaceFirst("^.*\"remote_snap_name\":\"([^\"]+)\".*$", "$1");
                JsonNode copySnapshots = StorageApiTest.follow(admin, copyVolumes.path(0), "snapshots");
                assertTrue(copySnapshots.toString().contains("\"name\":\"" + snapshotName + "\""), snapshotName + " " + copySnapshots);
                assertTrue(StorageApiTest.follow(admin, listed.get(storage), "volumes").path("storageVolumes").size() > 0, listed.get(storage).toString());
                assertEquals(storage, StorageApiTest.follow(admin, listed.get(storage), "servers").path("storageServers").path(0).path("storageId").asText());
                assertEquals("COMPLETED", start(admin, job, "Backup").path("status").asText());
                ended = start(admin, job, "Replicate");
                assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
                // the second replicates the new snapshot alone, over the relationship the first made
                String replications = String.join(",", vsnap.requests.stream().filter(r -> r.matches("POST /api/\\S*relationship\\S*partner_type=vsnap.*"))
                        .map(r -> r.replaceFirst("\\?.*", "")).toList());
                assertTrue(replications.matches("POST /api/volume/\\d+/relationship,POST /api/relationship/(\\d+)/session,POST /api/relationship/\\1/session"),
                        replications);
                expect(200, "POST", "/api/storage/" + storage + "/management/partner?action=remove", admin, Map.of("partnerStorageId", partner));
            } finally {
                expect(204, "DELETE", "/api/storage/" + partner, admin, null);
            }
        }
    }

    /** Copy and archive of the backup to object storage (S3TestServer): the vSnap is asked to copy the backup's snapshot there. */
    @Test
    void offloadAndArchiveCopyTheBackupToObjectStorage() throws Exception {
        String admin = adminSession();
        try (S3TestServer store = new S3TestServer()) {
            setUp(admin);
            Map<String, Object> cloud = cloud(admin, store);
            String job = job(admin, subPolicy("Backup", "VMCOPY", "", site()), subPolicy("Copy", "SPPOFFLOAD", "backup", cloud),
                    subPolicy("Archive", "SPPARCHIVE", "backup", cloud));
            assertEquals("COMPLETED", start(admin, job, "Backup").path("status").asText());
            for (String action : List.of("Copy", "Archive")) {
                String type = action.equals("Copy") ? "cloud" : "archive";
                vsnap.requests.clear();
                JsonNode ended = start(admin, job, action);
                assertEquals("COMPLETED", ended.path("status").asText(), action + ": " + ended);
                assertTrue(vsnap.requests.stream().anyMatch(r -> r.matches("POST /api/volume/\\d+/relationship\\?partner_type=" + type + " .*")),
                        action + ": " + vsnap.requests);
            }
            // the vSnap's partner list names a paired vSnap alone, not the cloud and archive partners of the copies
            try (VsnapTestServer second = new VsnapTestServer("127.0.0.2", 8900)) {
                String partner = register(admin, second, "127.0.0.2");
                try {
                    String partners = "/api/storage/" + storage + "/management/partner";
                    expect(200, "POST", partners + "?action=add", admin, Map.of("partnerStorageId", partner));
                    JsonNode listed = expect(200, "GET", partners, admin, null).path("partners");
                    assertEquals("1 127.0.0.2", listed.size() + " " + listed.path(0).path("address").asText(), listed.toString());
                    expect(200, "POST", partners + "?action=remove", admin, Map.of("partnerStorageId", partner));
                    assertEquals(0, expect(200, "GET", partners, admin, null).path("partners").size());
                } finally {
                    expect(204, "DELETE", "/api/storage/" + partner, admin, null);
                }
            }
        }
    }

    /** A backup whose target is a cloud: the agent is handed the object store (S3TestServer) to write to. */
    @Test
    void backupToObjectStorageHandsTheStoreToTheAgent() throws Exception {
        String admin = adminSession();
        try (S3TestServer store = new S3TestServer()) {
            setUp(admin);
            JsonNode ended = start(admin, job(admin, subPolicy("Backup", "VMCOPY", "", cloud(admin, store))), "Backup");
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
            assertTrue(vsnap.requests("POST /api/volume").isEmpty(), vsnap.requests.toString());
            StringBuilder inputs = new StringBuilder();
            try (var files = Files.walk(ssh.root)) {
                for (Path input : (Iterable<Path>) files.filter(f -> f.endsWith("input.json"))::iterator) {
                    inputs.append(Files.readString(input));
                }
            }
            assertTrue(inputs.toString().contains(String.valueOf(store.port())) && inputs.toString().contains("appbucket"), inputs.toString());
        }
    }

    @AfterAll
    static void stopHosts() throws Exception {
        if (ssh != null) {
            // tests share one database: later ones register servers and vSnaps at 127.0.0.1 too
            String admin = adminSession();
            expect(204, "DELETE", "/api/appserver/" + server, admin, null);
            expect(204, "DELETE", "/api/storage/" + storage, admin, null);
            ssh.close();
            vsnap.close();
        }
    }

    /** An action naming no sub-policy of the workflow is refused before any task: the session fails with none. */
    @Test
    void unknownActionFailsTheSession() throws Exception {
        String admin = adminSession();
        JsonNode ended = runJob(admin, Map.of("name", "appbackup" + System.nanoTime(), "type", "serviceprovider.protection.application",
                "subType", "sql", "spec", Map.of("source", List.of(), "option", Map.of(), "storageworkflow", List.of(Map.of("id", "1",
                        "name", "Gold", "subpolicy", List.of(Map.of("name", "Backup", "id", "sp1", "type", "VMCOPY")))))),
                Map.of("actionname", "Snapshot"));
        assertEquals("FAILED", ended.path("status").asText());
        assertEquals(0, expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null)
                .path("tasks").size());
    }

    /**
     * Registers (once) the vSnap, the SQL server and the SLA, catalogs the instance and its database as
     * the server's, and associates the database with the SLA.
     */
    private static synchronized void setUp(String admin) throws Exception {
        if (sla != null) {
            ssh.commands.clear();
            vsnap.requests.clear();
            return;
        }
        ssh = new SshTestServer("sqlos", "secret", command -> agent(command));
        vsnap = new VsnapTestServer(8900);
        String user = ApplicationServerTest.osUser(admin, "sqlos", "secret");
        storage = register(admin, vsnap, "127.0.0.1");
        server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", "sql1", "hostAddress", "127.0.0.1",
                "applicationType", "sql", "osType", "linux", "addToCatJob", false, "osuser", Map.of("href", user))).path("id").asText();
        String path = "/DBINST:" + INSTANCE + "/DB:" + DATABASE;
        insertCatalog("application", "InstanceInfo", INSTANCE, null, true, "{\"primaryKey\":\"" + INSTANCE + "\",\"pk\":\"" + INSTANCE
                + "\",\"name\":\"MSSQLSERVER\",\"applicationType\":\"sql\",\"metadataPath\":\"/DBINST:" + INSTANCE
                + "\",\"appServerVmInfos\":[{\"appServerId\":\"" + server + "\",\"appServerName\":\"sql1\"}]}");
        insertCatalog("application", "DatabaseInfo", DATABASE, null, true, "{\"primaryKey\":\"" + DATABASE + "\",\"pk\":\"" + DATABASE
                + "\",\"name\":\"sales\",\"applicationType\":\"sql\",\"parentPrimaryKey\":\"" + INSTANCE + "\",\"metadataPath\":\"" + path
                + "\",\"eligibility\":{\"backup\":{\"eligible\":true}}}");
        String name = "sqlgold" + System.nanoTime();
        JsonNode profile = expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", name, "type", "storageprofile",
                "subType", "sql", "spec", Map.of("simple", true)));
        expect(201, "POST", "/api/application/?action=applyStorageProfiles", admin, Map.of("resources", List.of(Map.of(
                "href", base() + "/api/application/sql/database/" + DATABASE, "id", DATABASE, "metadataPath", path)),
                "storageProfiles", List.of(Map.of("id", profile.path("id").asLong(), "name", name,
                        "href", base() + "/api/spec/storageprofile/" + profile.path("id").asText())), "subtype", "sql"));
        sla = profile.path("id").asText();
    }

    /** Registers the vSnap at that address on the default site; gives its storage id. */
    static String register(String admin, VsnapTestServer vsnap, String address) throws Exception {
        String certificate = expect(201, "POST", "/api/security/certificate", admin, Map.of("name", "vsnapcert" + System.nanoTime(),
                "type", "sp", "crt", vsnap.certificate, "validate", false)).path("links").path("self").path("href").asText();
        return expect(201, "POST", "/api/storage/?action=register&type=Vsnap", admin, Map.of("name", "vsnap" + System.nanoTime(),
                "hostAddress", address, "portNumber", 1, "sslConnection", true, "user", Map.of("href",
                ApplicationServerTest.osUser(admin, "sqlos", "secret")), "siteId", "1000", "certificate", Map.of("href", certificate)))
                .path("storageId").asText();
    }

    /** Registers the object store as a cloud with its bucket "appbucket"; gives it as a sub-policy target. */
    private static Map<String, Object> cloud(String admin, S3TestServer store) throws Exception {
        store.blobStore().createContainerInLocation(null, "appbucket");
        String key = base() + "/api/identity/key/" + expect(200, "POST", "/api/identity/key", admin, Map.of("name", "s3" + System.nanoTime(),
                "keytype", "aws_key", "access", S3TestServer.ACCESS_KEY, "secret", S3TestServer.SECRET_KEY)).path("id").asText();
        String cloud = expect(201, "POST", "/api/cloud/", admin, Map.of("name", "s3" + System.nanoTime(), "type", "s3", "provider", "generic",
                "accesskey", Map.of("href", key), "properties", Map.of("hostname", "127.0.0.1", "port", store.port(), "ssl", false,
                "bucket", "appbucket", "backupBucket", "appbucket", "archiveBucket", "appbucket", "endpoint", "http://127.0.0.1:" + store.port())))
                .path("id").asText();
        return Map.of("resourceType", "cloud", "id", cloud, "href", base() + "/api/cloud/" + cloud);
    }

    /** Creates a job of an SQL policy of the SLA with the given sub-policies; gives its path. */
    private static String job(String admin, Map<?, ?>... subPolicies) throws Exception {
        String name = "sqlbackup" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name, "type", "serviceprovider.protection.application",
                "subType", "sql", "spec", Map.of("source", List.of(), "option", Map.of(), "storageworkflow", List.of(Map.of("id", sla,
                        "name", "sqlgold", "subpolicy", List.of(subPolicies)))))).path("id").asText();
        return "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin, Map.of("name", name, "policyId", policy))
                .path("id").asText();
    }

    /** Starts the job with the action (a sub-policy name) and gives its session once it has ended. */
    private static JsonNode start(String admin, String job, String action) throws Exception {
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of("actionname", action))
                .path("lastSessionId").asText();
        // discovery waits 20 s for the catalog and every agent run is polled every 10 s
        JsonNode ended = expect(200, "GET", session, admin, null);
        for (long end = System.currentTimeMillis() + 180_000; ended.path("end").isNull() && System.currentTimeMillis() < end; ) {
            Thread.sleep(1000);
            ended = expect(200, "GET", session, admin, null);
        }
        assertFalse(ended.path("end").isNull(), ended.toString());
        return ended;
    }

    /** A sub-policy of the given type to that target, copying from the named one (or from none). */
    private static Map<String, Object> subPolicy(String name, String type, String source, Map<String, Object> target) {
        Map<String, Object> retention = Map.of("retention", Map.of("age", 15));
        return Map.of("name", name, "id", name.toLowerCase(), "type", type, "subtype", "vsnap", "site", "Primary", "source", source,
                "spec", Map.of("option", retention, "destination", Map.of("target", target, "option", retention)));
    }

    private static Map<String, Object> site() throws Exception {
        return Map.of("resourceType", "site", "id", "1000", "href", base() + "/api/site/1000");
    }

    /**
     * The agent run "bash <agent> <session folder> …" writes its output.json into the session folder; to a mount
     * (an input with shares or volumes) it answers each share or volume mounted under /mnt.
     */
    private static String agent(String command) {
        String[] words = command.split(" ");
        if (words.length > 2 && words[0].equals("bash") && words[1].endsWith("/unixagent.sh")) {
            try {
                Path session = Files.createDirectories(ssh.root.resolve(words[2].substring(1)));
                ObjectNode output = (ObjectNode) JSON.readTree(AGENT_OUTPUT);
                Path input = session.resolve("input.json");
                for (JsonNode share : Files.exists(input) ? JSON.readTree(input.toFile()).path("shares") : JSON.createArrayNode()) {
                    output.withArray("shares").addObject().put("isSuccess", true).put("shareName", share.path("shareName").asText())
                            .set("newMountPoints", JSON.createArrayNode().add("/mnt" + share.path("shareName").asText()));
                    output.putObject("mountMetadata").put("mountPoint", "/mnt" + share.path("shareName").asText());
                }
                for (JsonNode volume : Files.exists(input) ? JSON.readTree(input.toFile()).path("volumes") : JSON.createArrayNode()) {
                    output.withArray("volumes").addObject().put("id", volume.path("id").asText()).put("isSuccess", true)
                            .set("newMountPoints", JSON.createArrayNode().add("/mnt/" + volume.path("id").asText()));
                }
                Files.writeString(session.resolve("output.json"), output.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return "";
    }
}
