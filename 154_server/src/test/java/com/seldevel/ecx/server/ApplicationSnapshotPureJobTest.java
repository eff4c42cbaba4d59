/*
 * Runs one Oracle snapshot backup end to end against a local SSH server, which answers as the
 * Oracle host, and a recording Pure REST server. It first writes a site by SQL and registers the
 * array and the application server over REST. It then writes instance and database catalog
 * records, creates a policy with a Pure SNAPSHOT sub-policy and a job for it, starts the job and
 * polls its session until it ends. Last, it checks the protection task's counters and the array
 * requests the server recorded. The finally block deletes the two registrations whatever the
 * outcome.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 130's Oracle snapshot backup of a database on a volume of a registered Pure FlashArray ({@link PureTestServer} at
 * 127.0.0.1), whose disk's uuid is the volume's serial; the loopback SSH server is the Oracle server
 * ({@link ApplicationSnapshotSvcJobTest#answer}).
 */
class ApplicationSnapshotPureJobTest extends ServerTestBase {

    /**
     * The protection task resolves the disk to the Pure volume of its serial, snapshots it in a protection group, and
     * counts the database protected.
     */
    @Test
    void oracleBackupSnapshotsThePureVolume() throws Exception {
        String admin = adminSession();
        String user = ApplicationServerTest.osUser(admin, "appos", "secret");
        String n = String.valueOf(System.nanoTime()), inst = "inst" + n, db = "db" + n;
        // The answer lambda is built before the SSH server exists, so the server's root folder
        // reaches it through this one-slot array, filled right after construction and before any
        // job can send a command.
        Path[] root = new Path[1];
        try (SshTestServer ssh = new SshTestServer("appos", "secret", command -> ApplicationSnapshotSvcJobTest.answer(root[0], command, inst, db));
                PureTestServer source = new PureTestServer("127.0.0.1", "pure1")) {
            root[0] = ssh.root;
            // The serial given is DISK upper-cased, while the agent reports the disk uuid in lower
            // case, so resolving the disk to salesvol must match the two regardless of case.
            source.volume("salesvol", ApplicationSnapshotSvcJobTest.DISK.toUpperCase(), "orahost");
            // Takes the next xsb_record_seq value as both the record id and the JSON id, and
            // RETURNING id hands that id back as text for the storage registration.
            String site = ApplicationSnapshotSvcJobTest.sql("INSERT INTO xsb_record (kind, id, name, json) SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, "
                    + "'pureappsite', json_build_object('id', n, 'siteName', 'pureappsite', 'storageType', 'NONE')::text FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id", null);
            String pure1 = register(admin, "pure1" + n, "127.0.0.1", user, site);
            String server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", "oracle" + n, "hostAddress", "127.0.0.1",
                    "applicationType", "oracle", "osType", "linux", "serverType", "physical", "addToCatJob", false,
                    "osuser", Map.of("href", user))).path("id").asText();
            try {
                String href = base() + "/api/application/oracle/instance/" + inst + "/database/" + db;
                // The database record points to the instance through parentPrimaryKey and to the
                // server through providerNodeId and serverid; its metadataPath nests DB under the
                // instance's DBINST path.
                insertCatalog("application", "InstanceInfo", inst, null, true, "{\"primaryKey\":\"" + inst + "\",\"pk\":\"" + inst + "\",\"id\":\""
                        + inst + "\",\"name\":\"ORCL\",\"applicationType\":\"oracle\",\"providerNodeId\":\"" + server + "\",\"metadataPath\":\"/APP:oracle/DBINST:"
                        + inst + "\",\"appServerVmInfos\":[{\"appServerId\":\"" + server + "\"}]}");
                insertCatalog("application", "DatabaseInfo", db, null, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db + "\",\"id\":\"" + db
                        + "\",\"name\":\"sales\",\"applicationType\":\"oracle\",\"parentPrimaryKey\":\"" + inst + "\",\"providerNodeId\":\"" + server
                        + "\",\"serverid\":\"" + server + "\",\"metadataPath\":\"/APP:oracle/DBINST:" + inst + "/DB:" + db + "\"}");
                // The sub-policy id sp1 reappears in the protection group name the array
                // assertions expect (spp-<digits>-sp1).
                String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", "pureapp" + n,
                        "type", "com.seldevel.ecx.serviceprovider.protection.application", "subType", "oracle", "applicationType", "oracle",
                        "spec", Map.of("applicationtype", "oracle", "source", List.of(Map.of("href", href, "resourceType", "database", "id", db,
                                "include", true, "metadata", Map.of("name", "sales"))), "option", Map.of(), "logbackup", Map.of("performlogbackup", false),
                                "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(
                                        Map.of("name", "Snapshot", "id", "sp1", "type", "SNAPSHOT", "subtype", "pure", "site", "Primary",
                                                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3)))))))))).path("id").asText();
                String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin, Map.of("name", "pureapp" + n, "policyId", policy))
                        .path("id").asText();
                // The action name "1" selects the storageworkflow whose id is "1" in the policy
                // above.
                String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of("actionname", "1"))
                        .path("lastSessionId").asText();
                // Polls once a second until the session has an end time or 150 000 ms pass; for
                // example, a job that ends after 40 s leaves the loop after about 40 polls.
                for (long end = System.currentTimeMillis() + 150_000; expect(200, "GET", session, admin, null).path("end").isNull()
                        && System.currentTimeMillis() < end; ) {
                    Thread.sleep(1000);
                }
                // A session still without an end time is cancelled, so no job keeps running past
                // the test.
                if (expect(200, "GET", session, admin, null).path("end").isNull()) {
                    expect(200, "POST", job + "?action=cancel", admin, null);
                }
                JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
                // The second task is the protection task; status and counter are joined so a
                // mismatch shows both, and a pass reads "COMPLETED 1".
                JsonNode protection = tasks.path(1);
                assertEquals("COMPLETED 1", protection.path("status").asText() + " " + protection.path("properties").path("TOTAL_PROTECTED_DBS").asText(),
                        tasks.toString());
                // The first pattern expects salesvol to be added to the sub-policy's protection
                // group. The second expects a POST that snapshots that group, with any further
                // body allowed by the trailing .*.
                assertTrue(matches(source, "PUT /api/1.13/pgroup/spp-\\d+-sp1 \\{\"addvollist\":\\[\"salesvol\"\\]\\}"), source.requests.toString());
                assertTrue(matches(source, "POST /api/1.13/pgroup \\{\"source\":\\[\"spp-\\d+-sp1\"\\].*"), source.requests.toString());
            } finally {
                expect(204, "DELETE", "/api/appserver/" + server, admin, null);
                expect(204, "DELETE", "/api/storage/" + pure1, admin, null);
            }
        }
    }

    /**
     * String.matches must match the whole recorded request, which is why patterns end in .* when
     * the body may continue.
     */
    private static boolean matches(PureTestServer array, String request) {
        return array.requests.stream().anyMatch(r -> r.matches(request));
    }

    /**
     * Registers the array as type pure on port 443 over SSL, using the OS user's href as
     * credentials and the given site; returns the new storage id.
     */
    private static String register(String admin, String name, String address, String user, String site) throws Exception {
        return expect(201, "POST", "/api/storage/?action=register&type=pure", admin, Map.of("name", name, "hostAddress", address,
                "portNumber", 443, "sslConnection", true, "user", Map.of("href", user), "siteId", site)).path("id").asText();
    }
}
