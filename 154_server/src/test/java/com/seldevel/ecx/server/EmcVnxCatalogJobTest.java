/*
 * Registers an array with the loopback array test server, then makes a catalog policy whose source
 * is that registration. It creates and starts a job, waits for its session to end and requires
 * COMPLETED. It also requires that the array server recorded a GET of the instances endpoint for
 * each of ten object types.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * EMC VNX catalog job of 091: an array registered at /api/emcvnx ({@link EmcVnxTestServer} at 127.0.0.3) is catalogued
 * by a policy of its type; the job lists every object type of the array and ends COMPLETED.
 */
class EmcVnxCatalogJobTest extends ServerTestBase {

    @Test
    void emcVnxCatalogJobCataloguesTheArray() throws Exception {
        String admin = adminSession();
        try (EmcVnxTestServer array = new EmcVnxTestServer("127.0.0.3", "unity3", "vnxcat", "vnxsecret3")) {
            // One LUN in pool1 gives the array something to catalog.
            array.lun("lun1", "pool1");
            // The credentials match those the test server was built with, so the registration's
            // login succeeds.
            String id = EmcVnxApiTest.register(admin, "vnxcat", "vnxsecret3");
            String name = "emcvnxcatalog" + System.nanoTime();
            String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                    "type", "com.seldevel.ecx.serviceprovider.catalog.emcvnx", "spec", Map.of(
                            "source", List.of(Map.of("href", base() + "/api/emcvnx/" + id, "name", "vnx1")),
                            "option", Map.of("retention", "3"))))
                    .path("id").asText();
            String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                    Map.of("name", name, "policyId", policy)).path("id").asText();
            // Starting the job returns the job with lastSessionId, which names the session to
            // poll.
            String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                    .path("lastSessionId").asText();

            JsonNode ended = endedSession(session, admin);
            // The failure message appends the task list, so a non-COMPLETED run shows which task
            // failed.
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString()
                    + expect(200, "GET", session + "/task", admin, null));
            for (String type : List.of("pool", "storageResource", "lun", "filesystem", "replicationSession", "hostContainer",
                    "host", "cifsShare", "nasServer", "nfsShare")) {
                // startsWith matches a request line that begins with the method and instances
                // path, whatever query string follows.
                assertTrue(array.requests.stream().anyMatch(r -> r.startsWith("GET /api/types/" + type + "/instances")),
                        type + " " + array.requests);
            }
        }
    }
}
