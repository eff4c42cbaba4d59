/*
 * The tests drive the running server through its REST API with an admin session. They write
 * recovery catalog entries directly with insertCatalog, so the handlers find databases and log
 * backup records that no real backup produced. The first test registers an SSH test server, which
 * records each command and answers every one with empty output, as an application server. It then
 * polls the recorded commands until the agent script shows up. The second test posts a log backup
 * result and lists it back, then checks how the availability endpoint answers. System.nanoTime
 * suffixes keep names and keys unique across runs.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Log backup of 003 (LogBackupHandler over 120's LogBackupHelper): a manual log backup of an instance
 * whose databases the recovery catalog records as log-backed-up by a registered application server
 * runs the agent on that server over SSH; log backup results are recorded and listed, and their
 * availability is asked for a time window only (with no location, for a database the recovery catalog holds).
 */
class ApplicationLogBackupTest extends ServerTestBase {

    @Test
    void backsUpTheLogsOfAnInstanceThroughItsServer() throws Exception {
        String admin = adminSession();
        // The OS user gets the same credentials the SSH test server accepts, so the registered
        // server can log in to it.
        String user = ApplicationServerTest.osUser(admin, "sqlos", "secret");
        // Try-with-resources closes the SSH server even when an assertion below fails.
        try (SshTestServer ssh = new SshTestServer("sqlos", "secret", command -> "")) {
            String server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", "sql1", "hostAddress", "127.0.0.1",
                    "applicationType", "sql", "osType", "linux", "addToCatJob", false, "osuser", Map.of("href", user)))
                    .path("id").asText();
            String instance = "inst" + System.nanoTime(), db = "db" + System.nanoTime();
            String database = "{\"instanceName\":\"MSSQLSERVER\",\"instancePk\":\"" + instance + "\",\"databaseName\":\"sales\","
                    + "\"databasePk\":\"" + db + "\"}";
            // The entry nests the database under the new server's id, in appServerLogBackupInfos,
            // then server, then database key. Its parentPk is the instance, which is how the
            // backup request finds the server to run on.
            insertCatalog("recovery", "LogBackupInfo", "log" + instance, 31L, true, "{\"primaryKey\":\"log" + instance + "\",\"pk\":\"log"
                    + instance + "\",\"parentPk\":\"" + instance + "\",\"applicationType\":\"sql\",\"sessionId\":31,"
                    + "\"appServerLogBackupInfos\":{\"" + server + "\":{\"" + db + "\":" + database + "}}}");
            // A 202 means the backup runs asynchronously, hence the polling that follows.
            expect(202, "POST", "/api/application/sql/instance/" + instance + "?action=backuplogs", admin, null);
            // The loop stops once a command mentions unixagent.sh or 30 seconds have passed; the
            // assertion below reports which.
            for (long end = System.currentTimeMillis() + 30_000; ssh.commands.stream().noneMatch(c -> c.contains("unixagent.sh"))
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(500);
            }
            // The assertion demands the full bash invocation under the OS user's folder, not just
            // the script name.
            assertTrue(ssh.commands.stream().anyMatch(c -> c.startsWith("bash /tmp/cdm_guestapps_sqlos/unixagent.sh")), ssh.commands.toString());
            // The server is unregistered while the SSH server is still open.
            expect(204, "DELETE", "/api/appserver/" + server, admin, null);
        }
    }

    @Test
    void recordsAndListsLogBackupResults() throws Exception {
        String admin = adminSession();
        String db = "db" + System.nanoTime();
        // The unique databasePk lets the list check find this record among those of earlier runs.
        expect(201, "POST", "/api/application/sql/logbackupstatus", admin, Map.of("databaseName", "sales", "databasePk", db,
                "instanceName", "MSSQLSERVER", "instancePk", "inst1", "startTransactionId", "100", "endTransactionId", "200",
                "status", "COMPLETED", "time", System.currentTimeMillis(), "message", "ok"));
        JsonNode results = expect(200, "GET", "/api/application/sql/logbackupstatus", admin, null);
        assertTrue(results.toString().contains(db), results.toString());

        // availability needs a time window, and is asked of databases the recovery catalog holds
        assertEquals(404, call("POST", "/api/application/sql/logbackupavailability?from=recovery&resourceType=database", admin,
                Map.of("resourceIds", List.of(db), "startTime", "0", "endTime", String.valueOf(System.currentTimeMillis()))).statusCode());
        // The same request without startTime and endTime gets 500. The windowed request above got
        // 404 because db is in no catalog.
        assertEquals(500, call("POST", "/api/application/sql/logbackupavailability?from=recovery&resourceType=database", admin,
                Map.of("resourceIds", List.of(db))).statusCode());

        // a database of the recovery catalog, asked without a location, gets its entry
        String inst = "inst" + db, known = "k" + db;
        // The instance entry is written first; the database's parentPrimaryKey and metadataPath
        // refer to it.
        insertCatalog("recovery", "InstanceInfo", inst, 31L, true, "{\"primaryKey\":\"" + inst + "\",\"pk\":\"" + inst
                + "\",\"name\":\"MSSQLSERVER\",\"applicationType\":\"sql\",\"metadataPath\":\"/DBINST:" + inst + "\",\"sessionId\":31}");
        insertCatalog("recovery", "DatabaseInfo", known, 31L, true, "{\"primaryKey\":\"" + known + "\",\"pk\":\"" + known
                + "\",\"name\":\"sales\",\"applicationType\":\"sql\",\"parentPrimaryKey\":\"" + inst + "\",\"metadataPath\":\"/DBINST:"
                + inst + "/DB:" + known + "\",\"sessionId\":31,\"protectionInfo\":{\"protectionTime\":1700000000000,\"recoveryPoint\":\"rp31\"}}");
        // The window runs from 100 to 200 seconds after the database's protectionTime of
        // 1700000000000.
        JsonNode available = expect(200, "POST", "/api/application/sql/logbackupavailability?from=recovery&resourceType=database", admin,
                Map.of("resourceIds", List.of(known), "startTime", "1700000100000", "endTime", "1700000200000"));
        assertEquals(known, available.path("logbackupAvailability").path(0).path("id").asText(), available.toString());
    }
}
