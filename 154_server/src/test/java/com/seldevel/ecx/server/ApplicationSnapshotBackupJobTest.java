package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Snapshot-based application backup of 130 (type com.seldevel.ecx.serviceprovider.protection.application):
 * a job of an Oracle policy with one storage workflow, started with the workflow as its action.
 */
class ApplicationSnapshotBackupJobTest extends ServerTestBase {

    /**
     * The resolve task hands on to the Oracle protection task, which finds the catalogued database and
     * discovers it on its application server (127.0.0.1, SSH) with the Oracle agent; the fake host
     * answers nothing, so nothing is protected and the protection task fails.
     */
    @Test
    void oracleBackupDiscoversTheDatabaseOnItsServer() throws Exception {
        String admin = adminSession();
        String user = ApplicationServerTest.osUser(admin, "oraos", "secret");
        try (SshTestServer ssh = new SshTestServer("oraos", "secret", command -> "")) {
            String server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", "ora1", "hostAddress", "127.0.0.1",
                    "applicationType", "oracle", "osType", "linux", "addToCatJob", false, "osuser", Map.of("href", user)))
                    .path("id").asText();
            String n = String.valueOf(System.nanoTime()), inst = "inst" + n, db = "db" + n;
            insertCatalog("application", "InstanceInfo", inst, null, true, "{\"primaryKey\":\"" + inst + "\",\"pk\":\"" + inst
                    + "\",\"id\":\"" + inst + "\",\"name\":\"ORCL\",\"applicationType\":\"oracle\",\"providerNodeId\":\"" + server
                    + "\",\"metadataPath\":\"/APP:oracle/DBINST:" + inst + "\",\"serverids\":[\"" + server + "\"]}");
            insertCatalog("application", "DatabaseInfo", db, null, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db + "\",\"id\":\""
                    + db + "\",\"name\":\"sales\",\"applicationType\":\"oracle\",\"parentPk\":\"" + inst + "\",\"providerNodeId\":\""
                    + server + "\",\"serverid\":\"" + server + "\",\"metadataPath\":\"/APP:oracle/DBINST:" + inst + "/DB:" + db + "\"}");
            Map<String, Object> snapshot = Map.of("name", "Snapshot", "id", "sp1", "type", "SNAPSHOT", "subtype", "NETAPP",
                    "site", "Primary", "retention", Map.of("age", 15), "options", Map.of());
            JsonNode ended = runJob(admin, Map.of("name", "ora" + n, "type", "com.seldevel.ecx.serviceprovider.protection.application",
                    "subType", "oracle", "applicationType", "oracle", "spec", Map.of("applicationtype", "oracle",
                            "source", List.of(Map.of("href", base() + "/api/application/oracle/instance/" + inst + "/database/" + db,
                                    "resourceType", "database", "id", db, "metadata", Map.of("name", "sales"))),
                            "option", Map.of(), "logbackup", Map.of("performlogbackup", false),
                            "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot))))),
                    Map.of("actionname", "1"));
            JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null)
                    .path("tasks");
            assertEquals("Resolve", tasks.path(0).path("type").asText(), tasks.toString());
            assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
            assertEquals("Protection (Oracle)", tasks.path(1).path("type").asText(), tasks.toString());
            assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
            assertTrue(ssh.commands.stream().anyMatch(c -> c.startsWith("bash /tmp/cdm_guestapps_oraos/oracletools.sh")),
                    ssh.commands.toString());
            expect(204, "DELETE", "/api/appserver/" + server, admin, null);
        }
    }
}
