/*
 * Registers a FlashCopy Manager node at the loopback address, where an SSH server answers vmcli
 * commands from answer. The test checks that registration ran the configuration inquiry, and that
 * addToCatJob made a job named after the node whose policy points at the node and which a trigger
 * fires. It then checks that listing backups runs only the detail inquiry and returns the one
 * canned backup, and that deletion leaves the node unreadable. answer is static and
 * package-visible, so other tests reuse the same vmcli output. storeSite writes the site row
 * straight into the database.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 018 over 059: a FlashCopy Manager node registered at 127.0.0.1, where {@link SshTestServer} answers its
 * vmcli the way a node with a vCenter, one device class and one backup does. Registering with
 * addToCatJob makes the node's catalog policy, job and trigger at the server's own endpoints.
 */
class FcmCliTest extends ServerTestBase {
    /**
     * Every command the node is expected to run starts with this path.
     */
    private static final String VMCLI = "/opt/tivoli/tsm/tdpvmware/fcm/vmcli";

    @Test
    void fcmNodeIsRegisteredWithItsCatalogJobBrowsedAndDeleted() throws Exception {
        // The SSH credentials match the user registered below, so the server's login succeeds.
        try (SshTestServer node = new SshTestServer("fcmadmin", "fcmsecret1", FcmCliTest::answer)) {
            String admin = adminSession();
            String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "fcmadmin", "username", "fcmadmin", "password", "fcmsecret1"))
                    .path("links").path("self").path("href").asText();
            // siteId is sent as a number, parsed from the id string the insert returned.
            String id = expect(201, "POST", "/api/ibmfcm/", admin, Map.of("name", "fcm1", "hostAddress", "127.0.0.1",
                    "user", Map.of("href", user), "siteId", Long.valueOf(storeSite()), "addToCatJob", true)).path("id").asText();
            // Registering inquires the node's configuration over SSH before the POST answers.
            assertTrue(node.commands.contains(VMCLI + " -f inquire_config -t FCM"), node.commands.toString());
            assertEquals("fcm1", expect(200, "GET", "/api/ibmfcm/" + id, admin, null).path("name").asText());

            JsonNode job = null;
            // All jobs are scanned; if several share the name, the last one listed is kept.
            for (JsonNode j : expect(200, "GET", "/api/endeavour/job", admin, null).path("jobs")) {
                if (j.path("name").asText().equals("catalog_node_" + id)) {
                    job = j;
                }
            }
            assertTrue(job != null, "no catalog job of node " + id);
            JsonNode policy = expect(200, "GET", "/api/endeavour/policy/" + job.path("policyId").asText(), admin, null);
            assertEquals("com.seldevel.ecx.serviceprovider.catalog.ibmfcm", policy.path("type").asText(), policy.toString());
            assertTrue(policy.path("spec").path("source").path(0).path("href").asText().endsWith("/api/ibmfcm/" + id), policy.toString());
            boolean triggered = false;
            for (JsonNode t : expect(200, "GET", "/api/endeavour/trigger", admin, null).path("triggers")) {
                // |= keeps triggered true once any trigger names the job.
                triggered |= t.path("jobId").asText().equals(job.path("id").asText());
            }
            assertTrue(triggered, "no trigger of job " + job);

            // Cleared so the next assertion sees only the commands run for the backup listing.
            node.commands.clear();
            JsonNode backups = expect(200, "GET", "/api/ibmfcm/" + id + "/backup", admin, null).path("backups");
            // Comparing the whole list proves that listing backups ran exactly this one command.
            assertEquals("[" + VMCLI + " -f inquire_detail -t FCM]", node.commands.toString());
            assertEquals("A0JB7TQ1VW", backups.path(0).path("backupId").asText(), backups.toString());

            expect(204, "DELETE", "/api/ibmfcm/" + id, admin, null);
            // After deletion the node must no longer be readable.
            expect(404, "GET", "/api/ibmfcm/" + id, admin, null);
        }
    }

    /** vmcli's answers: its configuration (vCenter and device class), its version and its backups. */
    static String answer(String command) {
        // The version check comes first; any command that matches none of the cases answers an
        // empty string.
        if (command.endsWith(" -V")) {
            return "vmcli version 4.1.6.0\nFCM version 4.1.6.0\n";
        }
        if (command.contains("-f inquire_config")) {
            return "#TASK 1 inquire_config\n#RUN 1 20261214190000\n#SECTION VMWARE\n#PARAM VCENTER_SERVER=localhost\n"
                    + "#PARAM VCENTER_SERVER_USER=administrator\n#SECTION DEVICE_CLASS:STANDARD\n#PARAM COPYSERVICES_HARDWARE_TYPE=SVC\n"
                    + "#END RUN 1 20261214190001\n#END TASK 1\n";
        }
        if (command.contains("-f inquire_detail")) {
            return "#TASK 2 inquire_detail\n#RUN 2 20261214190000\n#BACKUP A0JB7TQ1VW\n#PARAM STATUS=success\n#PARAM BYTES_TOTAL=1073741824\n"
                    + "#END RUN 2 20261214190001\n#END TASK 2\n";
        }
        return "";
    }

    /** A site of the test's own, stored as the server stores sites; returns its id. */
    private static String storeSite() throws Exception {
        // Uses its own site name, and the id nextval gives keeps it apart from sites stored by
        // other tests.
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'fcmclisite', json_build_object('id', n, 'siteName', 'fcmclisite')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            // The INSERT returns one row, the new id.
            row.next();
            return row.getString(1);
        }
    }
}
