package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Snapshot-based application backup of 130 (type com.seldevel.ecx.serviceprovider.protection.application):
 * a job of an application policy with one storage workflow, started with the workflow as its action (or
 * the masking action); its database is catalogued on an application server at 127.0.0.1 (SSH) that
 * answers nothing, so nothing is protected and the second task fails.
 */
class ApplicationSnapshotBackupJobTest extends ServerTestBase {

    /**
     * The resolve task hands on to the Oracle protection task, which finds the catalogued database and
     * discovers it on its application server with the Oracle agent.
     */
    @Test
    void oracleBackupDiscoversTheDatabaseOnItsServer() throws Exception {
        List<String> commands = new ArrayList<>();
        backup("oracle", "Protection (Oracle)", Map.of("performlogbackup", false), "1", "", commands);
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("bash /tmp/cdm_guestapps_appos/oracletools.sh")), commands.toString());
    }

    /** The Oracle agent leaves no output, so its discovery fails; the session folder on the server is still removed. */
    @Test
    void failedOracleDiscoveryRemovesItsSessionFolder() throws Exception {
        List<String> commands = new ArrayList<>();
        backup("oracle", "Protection (Oracle)", Map.of("performlogbackup", false), "1", "", commands);
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("rm -rf '/tmp/spp_session_appos/")), commands.toString());
    }

    /**
     * With log backup on for all databases, the Oracle protection task enables it on the server of the
     * database that the application API gives as eligible, then discovers: the agent runs twice.
     */
    @Test
    void oracleLogBackupIsEnabledOnTheServer() throws Exception {
        List<String> commands = new ArrayList<>();
        JsonNode task = backup("oracle", "Protection (Oracle)", Map.of("performlogbackup", true, "includealldatabases", true,
                "destinationmountpoint", "/logs"), "1", ",\"eligibility\":{\"logbackup\":{\"eligible\":true}}", commands);
        assertEquals("INFO_DONE_WITH_TOTAL_COUNT [1]", task.path("properties").path("INFO_ENABLE_LOG_BACKUP").asText(), task.toString());
        assertEquals(2, commands.stream().filter(c -> c.startsWith("bash /tmp/cdm_guestapps_appos/oracletools.sh")).count(),
                commands.toString());
    }

    /**
     * The SQL protection task finds the servers of the database's instance and discovers on them with 125's
     * VSS provider, whose WinRM remote executor runs a Ruby WinRM client that this machine lacks.
     */
    @Test
    void sqlBackupDiscoversOnTheServersOfTheInstance() throws Exception {
        JsonNode task = backup("sql", "Protection (SQL)", Map.of("performlogbackup", false), "1", "", new ArrayList<>());
        List<String> log = sessionLog(task.path("jobsessionId").asLong());
        assertFalse(log.stream().anyMatch(m -> m.startsWith("Failed to get application server")), log.toString());
        assertTrue(log.contains("Failed to find primary instance application server for database. sales, it will not be protected."),
                log.toString());
    }

    /**
     * The job's log backup record of an instance no longer in the policy gets a worker that switches log backup
     * off on its server; the server is gone, so the worker fails, and the record stays for the next run.
     */
    @Test
    void sqlLogBackupRecordOfADroppedInstanceStaysWhenItsWorkerFails() throws Exception {
        String admin = adminSession();
        String n = String.valueOf(System.nanoTime());
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", "sqllog" + n,
                "type", "com.seldevel.ecx.serviceprovider.protection.application", "subType", "sql", "applicationType", "sql",
                "spec", Map.of("applicationtype", "sql", "source", List.of(), "option", Map.of(), "logbackup", Map.of("performlogbackup", false),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(Map.of("name", "Snapshot",
                                "id", "sp1", "type", "SNAPSHOT", "subtype", "NETAPP", "site", "Primary", "retention", Map.of("age", 15),
                                "options", Map.of()))))))).path("id").asText();
        String job = expect(201, "POST", "/api/endeavour/job", admin, Map.of("name", "sqllog" + n, "policyId", policy)).path("id").asText();
        String pk = policy + "_inst" + n;
        insertCatalog("recovery", "LogBackupInfo", pk, null, true, "{\"primaryKey\":\"" + pk + "\",\"pk\":\"" + pk + "\",\"jobId\":\"" + job
                + "\",\"appServerUrl\":\"" + base() + "/api/appserver/0\",\"instance\":\"MSSQLSERVER\",\"instanceId\":\"inst" + n
                + "\",\"logBackupInfos\":{\"db" + n + "\":{\"databaseName\":\"sales\",\"databasePk\":\"db" + n + "\"}}}");
        endedSession("/api/endeavour/jobsession/" + expect(200, "POST", "/api/endeavour/job/" + job + "?action=start", admin,
                Map.of("actionname", "1")).path("lastSessionId").asText(), admin);
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"));
                PreparedStatement record = db.prepareStatement("SELECT count(*) FROM xsb_catalog WHERE catalog = 'recovery' AND pk = ?")) {
            record.setString(1, pk);
            try (ResultSet rs = record.executeQuery()) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }
    }

    /** Other types go to the generic handler with the integration provider of their type (Caché: 037's). */
    @Test
    void cacheBackupDiscoversTheDatabaseOnItsServer() throws Exception {
        List<String> commands = new ArrayList<>();
        backup("iscache", "Protection (Intersystems Database)", Map.of("performlogbackup", false), "1", "", commands);
        assertTrue(commands.stream().anyMatch(c -> c.contains("cacheagent.sh")), commands.toString());
    }

    /**
     * Started with the masking action, the job runs the Oracle data masking task, which looks for protected
     * copies of the policy's masking sources in the recovery catalog; there are none.
     */
    @Test
    void dataMaskingRunsItsTask() throws Exception {
        JsonNode task = backup("oracle", "Datamasking (Oracle)", Map.of("performlogbackup", false), "DATA_MASK(Manual)", "",
                new ArrayList<>());
        assertEquals("INFO_DONE_WITH_TOTAL_COUNT [0]", task.path("properties").path("INFO_FINDING_SOURCE_DBS").asText(), task.toString());
    }

    /**
     * An Oracle database on a VM of a registered vCenter (the stand-in; the server registered as virtual with that
     * vCenter as its vsphereId, one of its VMs reporting the server's address as its guest address) is discovered on
     * VMware disks and handed on to VM protection, after which the application catalog task would run: the task looks
     * the vCenter up at /api/hypervisor/{id}, logs in with its registered user and finds the server's VM by its
     * address, then reads that VM at /api/hypervisor/{id}/vm/{its BIOS UUID}, which 017 does not know (it keys VMs by
     * its own key), and fails there.
     */
    @Test
    void oracleBackupOnAVirtualServerStopsReadingItsVmByUuid() throws Exception {
        String admin = adminSession();
        String user = ApplicationServerTest.osUser(admin, "appos", "secret");
        String n = String.valueOf(System.nanoTime()), inst = "inst" + n, db = "db" + n;
        Path[] root = new Path[1];
        try (VCenterTestServer vcenter = VCenterTestServer.start(); SshTestServer ssh = new SshTestServer("appos", "secret",
                command -> oracleOnVmware(root[0], command, inst, db))) {
            root[0] = ssh.root;
            vcenter.guestAddress("DC0_H0_VM0", "127.0.0.1");
            String server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", "ora" + n, "hostAddress", "127.0.0.1",
                    "applicationType", "oracle", "osType", "linux", "serverType", "virtual", "vsphereId", vcenter.register(admin, "vc" + n),
                    "addToCatJob", false, "osuser", Map.of("href", user))).path("id").asText();
            try {
                insertCatalog("application", "InstanceInfo", inst, null, true, "{\"primaryKey\":\"" + inst + "\",\"pk\":\"" + inst
                        + "\",\"id\":\"" + inst + "\",\"name\":\"ORCL\",\"applicationType\":\"oracle\",\"providerNodeId\":\"" + server
                        + "\",\"metadataPath\":\"/APP:oracle/DBINST:" + inst + "\",\"appServerVmInfos\":[{\"appServerId\":\"" + server + "\"}]}");
                insertCatalog("application", "DatabaseInfo", db, null, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db + "\",\"id\":\""
                        + db + "\",\"name\":\"sales\",\"applicationType\":\"oracle\",\"parentPrimaryKey\":\"" + inst + "\",\"providerNodeId\":\""
                        + server + "\",\"serverid\":\"" + server + "\",\"metadataPath\":\"/APP:oracle/DBINST:" + inst + "/DB:" + db + "\"}");
                String href = base() + "/api/application/oracle/instance/" + inst + "/database/" + db;
                JsonNode ended = runJob(admin, Map.of("name", "ora" + n, "type", "com.seldevel.ecx.serviceprovider.protection.application",
                        "subType", "oracle", "applicationType", "oracle", "spec", Map.of("applicationtype", "oracle", "option", Map.of(),
                                "source", List.of(Map.of("href", href, "resourceType", "database", "id", db, "include", true,
                                        "metadata", Map.of("name", "sales"))), "logbackup", Map.of("performlogbackup", false),
                                "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(Map.of("name", "Snapshot",
                                        "id", "sp1", "type", "SNAPSHOT", "subtype", "vsnap", "site", "Primary", "retention", Map.of("age", 15),
                                        "options", Map.of())))))), Map.of("actionname", "1"));
                JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null).path("tasks");
                assertEquals(2, tasks.size(), tasks.toString());
                assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
                assertEquals("INFO_DONE_WITH_TOTAL_COUNT [1]", tasks.path(1).path("properties").path("INFO_RESOLVING_DATABASE_DISKS [VMware]").asText(),
                        tasks.toString());
                List<String> log = sessionLog(ended.path("id").asLong());
                assertTrue(log.contains("Chunk of task 2 failed: 404 : \"{\"id\":\"HypervisorObjectNotFoundException\","
                        + "\"description\":\"Did not find object with key.\"}\""), log.toString());
            } finally {
                expect(204, "DELETE", "/api/appserver/" + server, admin, null);
            }
        }
    }

    /** The messages of the job session's log. */
    private static List<String> sessionLog(long session) throws Exception {
        List<String> log = new ArrayList<>();
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"));
                PreparedStatement messages = db.prepareStatement("SELECT message FROM xsb_jobsession_log WHERE session_id = ?")) {
            messages.setLong(1, session);
            try (ResultSet rs = messages.executeQuery()) {
                while (rs.next()) {
                    log.add(rs.getString(1));
                }
            }
        }
        return log;
    }

    /** oracletools.sh writes its output.json into its session folder: the instance, the database and its one VMware disk. */
    private static String oracleOnVmware(Path root, String command, String inst, String db) {
        String[] words = command.split(" ");
        if (words.length > 2 && words[0].equals("bash") && words[1].endsWith("/oracletools.sh")) {
            String disk = "6000c29000000000000000000000000a";
            try {
                Files.writeString(root.resolve(words[2].substring(1)).resolve("output.json"), "{\"issuccess\":true,\"instances\":[{"
                        + "\"primaryKey\":\"" + inst + "\",\"name\":\"ORCL\",\"databases\":[{\"primaryKey\":\"" + db + "\",\"name\":\"sales\","
                        + "\"issuccess\":true,\"datafiles\":[{\"name\":\"/u01/sales.dbf\",\"disks\":[{\"primaryKey\":\"disk0\",\"name\":\"sdb\","
                        + "\"vendor\":\"VMware\",\"model\":\"Virtual disk\",\"type\":\"DISK\",\"uuid\":\"" + disk + "\"}]}]}]}],\"volumes\":[{"
                        + "\"primaryKey\":\"vol0\",\"name\":\"/u01\",\"fsType\":\"ext4\",\"mountPoints\":[\"/u01\"],\"disks\":[{\"parentDisk\":\""
                        + disk + "\"}]}]}");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return "";
    }

    /**
     * Runs a job of a policy of the type on a database catalogued (with dbJson added) on a server registered
     * at 127.0.0.1; asserts the resolve task completes and the next task (named taskType) fails; adds the
     * commands the server received to commands and answers that task.
     */
    private JsonNode backup(String type, String taskType, Map<String, Object> logbackup, String action, String dbJson,
            List<String> commands) throws Exception {
        String admin = adminSession();
        String user = ApplicationServerTest.osUser(admin, "appos", "secret");
        try (SshTestServer ssh = new SshTestServer("appos", "secret", command -> "")) {
            String server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", type + "1", "hostAddress", "127.0.0.1",
                    "applicationType", type, "osType", "linux", "serverType", "physical", "addToCatJob", false,
                    "osuser", Map.of("href", user))).path("id").asText();
            try {
                String n = String.valueOf(System.nanoTime()), inst = "inst" + n, db = "db" + n;
                String href = base() + "/api/application/" + type + "/instance/" + inst + "/database/" + db;
                insertCatalog("application", "InstanceInfo", inst, null, true, "{\"primaryKey\":\"" + inst + "\",\"pk\":\"" + inst
                        + "\",\"id\":\"" + inst + "\",\"name\":\"ORCL\",\"applicationType\":\"" + type + "\",\"providerNodeId\":\""
                        + server + "\",\"metadataPath\":\"/APP:" + type + "/DBINST:" + inst + "\",\"appServerVmInfos\":[{\"appServerId\":\""
                        + server + "\"}]}");
                insertCatalog("application", "DatabaseInfo", db, null, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db
                        + "\",\"id\":\"" + db + "\",\"name\":\"sales\",\"applicationType\":\"" + type + "\",\"parentPrimaryKey\":\"" + inst
                        + "\",\"providerNodeId\":\"" + server + "\",\"serverid\":\"" + server + "\",\"metadataPath\":\"/APP:" + type
                        + "/DBINST:" + inst + "/DB:" + db + "\"" + dbJson + "}");
                Map<String, Object> snapshot = Map.of("name", "Snapshot", "id", "sp1", "type", "SNAPSHOT", "subtype", "NETAPP",
                        "site", "Primary", "retention", Map.of("age", 15), "options", Map.of());
                JsonNode ended = runJob(admin, Map.of("name", type + n, "type", "com.seldevel.ecx.serviceprovider.protection.application",
                        "subType", type, "applicationType", type, "spec", Map.of("applicationtype", type,
                                "source", List.of(Map.of("href", href, "resourceType", "database", "id", db, "include", true,
                                        "metadata", Map.of("name", "sales"))),
                                "option", Map.of(), "logbackup", logbackup, "datamasking", Map.of("sourcecopy", "snapshot",
                                        "retention", Map.of("age", 15), "source", List.of(Map.of("href", href, "resourceType", "database",
                                                "id", db))),
                                "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot))))),
                        Map.of("actionname", action));
                JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null)
                        .path("tasks");
                assertEquals("Resolve", tasks.path(0).path("type").asText(), tasks.toString());
                assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
                assertEquals(taskType, tasks.path(1).path("type").asText(), tasks.toString());
                assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
                commands.addAll(ssh.commands);
                return tasks.path(1);
            } finally {
                expect(204, "DELETE", "/api/appserver/" + server, admin, null);
            }
        }
    }
}
