package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * FlashCopy Manager catalog job of 093, run by the job engine from a policy of its type
 * (CATALOG.IBM.FCM): the resolve task makes one catalog task for the source node. A node this server has
 * not registered fails that task reading the node, and the session ends PARTIAL.
 */
class FcmCatalogJobTest extends ServerTestBase {

    @Test
    void fcmCatalogJobFailsOnAnUnregisteredNode() throws Exception {
        String admin = adminSession();
        String name = "fcmcatalog" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "CATALOG.IBM.FCM", "spec", Map.of(
                        "source", List.of(Map.of("href", base() + "/api/ibmfcm/999999", "name", "fcm1")),
                        "option", Map.of())))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("PARTIAL", ended.path("status").asText(), ended + " " + tasks);
        assertEquals(2, tasks.size(), tasks.toString());
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
    }

    /**
     * A node registered at 127.0.0.1, whose vmcli {@link SshTestServer} plays ({@link FcmCliTest#answer}), as it plays
     * the CLI of an IBM SVC registered there ({@link IbmSvcCliTest#answer}): the catalog task reads the node, opens its
     * session and looks for the node's vCenter (its VCENTER_SERVER, localhost) among the registered hypervisors. With
     * none, the task ends FAILED there; with a vCenter registered (a record, as registration would store it), the task
     * goes on to the registered arrays and reads the node's backups (one, whose detail names no device class, so it is
     * counted unsupported).
     */
    @Test
    void fcmCatalogJobFindsTheNodesVcenterAndReadsItsBackups() throws Exception {
        try (SshTestServer node = new SshTestServer("fcmadmin", "fcmsecret1", c -> c.startsWith("/opt/") ? FcmCliTest.answer(c) : IbmSvcCliTest.answer(c))) {
            String admin = adminSession();
            Map<String, Object> user = Map.of("href", ApplicationServerTest.osUser(admin, "fcmadmin", "fcmsecret1"));
            String site = ApplicationSnapshotSvcJobTest.sql("INSERT INTO xsb_record (kind, id, name, json) SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', "
                    + "n::text, 'fcmcatsite', json_build_object('id', n, 'siteName', 'fcmcatsite')::text FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id", null);
            String fcm = "/api/ibmfcm/" + expect(201, "POST", "/api/ibmfcm/", admin, Map.of("name", "fcmcat", "hostAddress", "127.0.0.1",
                    "user", user, "siteId", Long.valueOf(site))).path("id").asText();
            String svc = "/api/ibmsvc/" + expect(201, "POST", "/api/ibmsvc/", admin, Map.of("name", "fcmsvc", "hostAddress", "127.0.0.1",
                    "user", user, "siteId", site)).path("id").asText();
            String vcenter = null;
            try {
                JsonNode task = catalogTask(admin, fcm);
                assertEquals("FAILED", task.path("status").asText(), task.toString());

                vcenter = ApplicationSnapshotSvcJobTest.sql("INSERT INTO xsb_record (kind, id, name, json) SELECT 'com.syncsort.dp.xsb.persistence.dto.HypervisorDTO', "
                        + "n::text, 'vc1', json_build_object('id', n, 'name', 'vc1', 'hostAddress', 'localhost', 'type', 'vmware', 'portNumber', 443, 'siteId', ?)::text "
                        + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id", site);
                task = catalogTask(admin, fcm);
                assertEquals("COMPLETED", task.path("status").asText(), task.toString());
                assertEquals("1", task.path("properties").path("Total number of FCM backup(s)").asText(), task.toString());
            } finally {
                ApplicationSnapshotSvcJobTest.sql("DELETE FROM xsb_record WHERE kind = 'com.syncsort.dp.xsb.persistence.dto.HypervisorDTO' AND id = ? RETURNING id", String.valueOf(vcenter));
                expect(204, "DELETE", svc, admin, null);
                expect(204, "DELETE", fcm, admin, null);
            }
        }
    }

    /** Runs a catalog policy of the node; gives its catalog task. */
    private static JsonNode catalogTask(String admin, String fcm) throws Exception {
        JsonNode ended = runJob(admin, Map.of("name", "fcmcatalog" + System.nanoTime(), "type", "CATALOG.IBM.FCM", "spec", Map.of(
                "source", List.of(Map.of("href", base() + fcm, "name", "fcmcat")), "option", Map.of())), Map.of());
        return expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null).path("tasks").path(1);
    }
}
