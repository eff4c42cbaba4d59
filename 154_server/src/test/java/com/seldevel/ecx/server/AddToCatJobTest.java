/*
 * Registers or inventories nodes through the running server's REST API and checks the catalog job
 * and policy each one gets. Each test finds the job by the name it expects with job(), then checks
 * its policy's type and first source href with policyOf(). It then waits for the job's last
 * session to end with ended(). SSH test servers answer the commands a catalog run sends, so a run
 * can complete. store() inserts records straight into the xsb_record table when a test needs a
 * site, hypervisor or application server without registering it.
 */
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
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * AddToCatJob's node forms: a registered node gets a catalog policy of the type its catalog job
 * executor runs (its resource as the source) and a job "catalog_&lt;type&gt;_&lt;id&gt;" of that policy.
 */
class AddToCatJobTest extends ServerTestBase {

    @Test
    void svcRegisteredWithAddToCatJobIsInventoriedByItsCatalogJob() throws Exception {
        // The SSH server accepts these credentials, and the identity user created below carries
        // the same pair, so the registered node can log in to it. Closing the server ends the
        // test's use of it.
        try (SshTestServer array = new SshTestServer("svcadmin", "svcsecret1", IbmSvcCliTest::answer)) {
            String admin = adminSession();
            String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "svccat", "username", "svcadmin", "password", "svcsecret1"))
                    .path("links").path("self").path("href").asText();
            // The site record comes from store(), so the registration points at an id that exists
            // in the database.
            String id = expect(201, "POST", "/api/ibmsvc/", admin, Map.of("name", "svccat", "hostAddress", "127.0.0.1",
                    "user", Map.of("href", user), "siteId", store("SiteDTO", "svccatsite", "{\"siteName\":\"svccatsite\"}"),
                    "addToCatJob", true, "startCatalog", true)).path("id").asText();

            // The expected policy type here carries the full package prefix; the hypervisor's
            // expected type below does not.
            JsonNode policy = policyOf(admin, job(admin, "catalog_ibmsvc_" + id), "com.seldevel.ecx.serviceprovider.catalog.ibmsvc", "/api/ibmsvc/" + id);
            // The session is read only after it has ended, so its tasks can be checked for a final
            // status.
            JsonNode session = ended(admin, job(admin, "catalog_ibmsvc_" + id));
            assertEquals(policy.path("type").asText(), session.path("type").asText(), session.toString());
            JsonNode tasks = expect(200, "GET", "/api/endeavour/jobsession/" + session.path("id").asText() + "/task", admin, null).path("tasks");
            // The second task of the session is checked for COMPLETED.
            assertEquals("COMPLETED", tasks.path(1).path("status").asText(), tasks.toString());
            // Seeing lsvdisk among the commands the SSH server received shows that the catalog run
            // actually queried the array.
            assertTrue(array.commands.contains("lsvdisk -bytes -delim ,"), array.commands.toString());
            expect(204, "DELETE", "/api/ibmsvc/" + id, admin, null);
        }
    }

    @Test
    void inventoryOfAHypervisorAndAnAppServerMakesTheirPoliciesWhichFollowRenameAndRemoval() throws Exception {
        String admin = adminSession();
        String hv = store("HypervisorDTO", "hvcat", "{\"type\":\"vmware\",\"hostAddress\":\"127.0.0.1\"}");
        String app = store("ApplicationServerDTO", "hanacat", "{\"applicationType\":\"saphana\",\"hostAddress\":\"127.0.0.1\"}");
        // The hypervisor inventory answers 204 with no body, so its job is looked up by name; the
        // application server's inventory answers 201 with the job itself.
        expect(204, "POST", "/api/hypervisor/" + hv + "?action=inventory", admin, Map.of());
        policyOf(admin, job(admin, "catalog_hypervisorcommon_" + hv), "serviceprovider.catalog.hypervisor", "/api/hypervisor/" + hv);
        JsonNode appJob = expect(201, "POST", "/api/appserver/" + app + "?action=inventory", admin, Map.of());
        // For an application server the job name embeds the application type, e.g.
        // "catalog_application.saphana_" followed by the record id.
        assertEquals("catalog_application.saphana_" + app, appJob.path("name").asText(), appJob.toString());
        JsonNode appPolicy = policyOf(admin, appJob, "com.seldevel.ecx.serviceprovider.catalog.application", "/api/appserver/" + app);
        assertEquals("saphana", appPolicy.path("spec").path("applicationtype").asText(), appPolicy.toString());

        // Renaming through the job's nodeName is expected to change the name of the policy's first
        // source.
        expect(200, "PUT", "/api/endeavour/job/" + appJob.path("id").asText(), admin, Map.of("nodeName", "hanarenamed"));
        assertEquals("hanarenamed", policyOf(admin, appJob, appPolicy.path("type").asText(), "/api/appserver/" + app)
                .path("spec").path("source").path(0).path("name").asText());

        ended(admin, appJob);
        expect(204, "DELETE", "/api/appserver/" + app, admin, null);
        // After the application server is deleted, both its job and that job's policy answer 404.
        assertEquals(404, call("GET", "/api/endeavour/job/" + appJob.path("id").asText(), admin, null).statusCode());
        assertEquals(404, call("GET", "/api/endeavour/policy/" + appJob.path("policyId").asText(), admin, null).statusCode());
    }

    /**
     * A Caché server registered with addToCatJob: its catalog job runs cacheagent.sh's discovery over SSH and completes;
     * the instance and database it catalogs are listed by the iscache API and counted by the coverage, and leave both once
     * the server is unregistered.
     */
    @Test
    void cacheServerRegisteredWithAddToCatJobIsCatalogued() throws Exception {
        // n is a nanosecond timestamp, so names and keys differ between runs.
        String admin = adminSession(), n = String.valueOf(System.nanoTime());
        // The SSH server's answer function needs the server's root, which exists only once the
        // server is constructed. The one-element array lets the lambda read root[0] after it is
        // filled in on the next line.
        Path[] root = new Path[1];
        try (SshTestServer ssh = new SshTestServer("appos", "secret", command -> discover(root[0], command, n))) {
            root[0] = ssh.root;
            String id = expect(201, "POST", "/api/appserver/", admin, Map.of("name", "cache" + n, "hostAddress", "127.0.0.1",
                    "applicationType", "iscache", "osType", "linux", "serverType", "physical", "addToCatJob", true, "startCatalog", true,
                    "osuser", Map.of("href", ApplicationServerTest.osUser(admin, "appos", "secret")))).path("id").asText();
            JsonNode session = ended(admin, job(admin, "catalog_application.iscache_" + id));
            assertEquals("COMPLETED", session.path("status").asText(), session.toString());
            JsonNode instance = expect(200, "GET", "/api/application/iscache/instance/inst" + n, admin, null);
            assertEquals("/DBINST:inst" + n, instance.path("metadataPath").asText(), instance.toString());
            JsonNode databases = expect(200, "GET", "/api/application/iscache/instance/inst" + n + "/database", admin, null);
            assertEquals("/DBINST:inst" + n + "/DB:db" + n, databases.path("databases").path(0).path("metadataPath").asText(), databases.toString());
            // The second stats entry's totalResources is read before the deletion so that the drop
            // by exactly one can be checked afterwards.
            int covered = expect(200, "GET", "/api/spec/coverage", admin, null).path("stats").path(1).path("totalResources").asInt();
            expect(204, "DELETE", "/api/appserver/" + id, admin, null);
            assertEquals(404, call("GET", "/api/application/iscache/database/db" + n, admin, null).statusCode());
            assertFalse(expect(200, "GET", "/api/application/iscache/instance", admin, null).toString().contains("inst" + n));
            assertEquals(covered - 1, expect(200, "GET", "/api/spec/coverage", admin, null).path("stats").path(1).path("totalResources").asInt());
        }
    }

    /**
     * The discoveries as the agents write them into the session folder: cacheagent.sh's one instance with one database,
     * unixagent.sh's (the OS's) nothing.
     */
    private static String discover(Path root, String command, String n) {
        // A command such as "bash /x/cacheagent.sh /tmp/s1" splits into words whose third word is
        // the session folder. Dropping its leading slash makes resolve place output.json under the
        // SSH root, at root/tmp/s1/output.json, rather than at the absolute path.
        String[] words = command.split(" ");
        if (words.length > 2 && words[0].equals("bash") && words[1].matches(".*/(cacheagent|unixagent)\\.sh")) {
            try {
                // unixagent.sh gets only a success flag. cacheagent.sh gets one instance keyed
                // "inst"+n holding one database keyed "db"+n.
                Files.writeString(root.resolve(words[2].substring(1)).resolve("output.json"), words[1].endsWith("/unixagent.sh")
                        ? "{\"issuccess\":true}" : JSON.writeValueAsString(Map.of("issuccess", true,
                        "instances", List.of(Map.of("primaryKey", "inst" + n, "name", "CACHE", "applicationType", "iscache",
                        "databases", List.of(Map.of("primaryKey", "db" + n, "name", "sales")))))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Every command, matched or not, is answered with empty output; the agents' results travel
        // through output.json only.
        return "";
    }

    /** The job of that name. */
    private static JsonNode job(String admin, String name) throws Exception {
        // The job list is scanned by exact name; the first match is returned.
        for (JsonNode job : expect(200, "GET", "/api/endeavour/job", admin, null).path("jobs")) {
            if (name.equals(job.path("name").asText())) {
                return job;
            }
        }
        // Throwing AssertionError fails the test with the missing job's name.
        throw new AssertionError("no job " + name);
    }

    /** The job's policy, checked to be of that type with the one source at that path of this server. */
    private static JsonNode policyOf(String admin, JsonNode job, String type, String path) throws Exception {
        JsonNode policy = expect(200, "GET", "/api/endeavour/policy/" + job.path("policyId").asText(), admin, null);
        assertEquals(type, policy.path("type").asText(), policy.toString());
        // Source hrefs are absolute, so the expected value prefixes the path with base().
        assertEquals(base() + path, policy.path("spec").path("source").path(0).path("href").asText(), policy.toString());
        return policy;
    }

    /** The job's last session, once it has ended. */
    private static JsonNode ended(String admin, JsonNode job) throws Exception {
        // The job is fetched again here, so lastSessionId is the latest session at call time, not
        // the one in the job snapshot passed in.
        return endedSession("/api/endeavour/jobsession/" + expect(200, "GET", "/api/endeavour/job/" + job.path("id").asText(), admin, null)
                .path("lastSessionId").asText(), admin);
    }

    /** A record stored as the server's DAOs store a DTO of that class (its fields as JSON); returns its id. */
    private static String store(String dto, String name, String fields) throws Exception {
        // A single statement takes the id from xsb_record_seq and stores it as text. It also
        // builds the JSON column as the given fields merged with id and name. Because jsonb ||
        // lets the right side win, these override the same keys in fields. For
        // store("HypervisorDTO", "hvcat", ...) the kind is
        // com.syncsort.dp.xsb.persistence.dto.HypervisorDTO and the JSON gains "id":n and
        // "name":"hvcat".
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT ?, n::text, ?, (?::jsonb || jsonb_build_object('id', n, 'name', ?))::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id")) {
            insert.setString(1, "com.syncsort.dp.xsb.persistence.dto." + dto);
            insert.setString(2, name);
            insert.setString(3, fields);
            insert.setString(4, name);
            try (ResultSet row = insert.executeQuery()) {
                // RETURNING yields one row, holding the new id as text.
                row.next();
                return row.getString(1);
            }
        }
    }
}
