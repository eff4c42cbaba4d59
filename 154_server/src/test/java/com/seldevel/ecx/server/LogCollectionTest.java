/*
 * Fetches zipped log bundles and reads one entry from each through `entry`. The job-session case
 * runs a catalog protection job whose backup targets storage id 999999, polls until the session
 * has an end, and then expects its job log entry, named from the policy name and the session id.
 * The audit case creates a uniquely named user, finds that action by regex pattern and by
 * description phrase, and looks for it in the downloaded export.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Logs (065-069, 100, 101): the system log bundle and a job session's log bundle are zips of what the
 * steps find on this machine, the latter with the session's job log; an audited action (a user created) is found
 * by the audit search and export.
 */
class LogCollectionTest extends ServerTestBase {

    @Test
    void systemBundleIsAZipWithEntries() throws Exception {
        // An empty name matches every entry, because `contains("")` is always true, so a non-null
        // result means the zip has at least one entry.
        assertNotNull(entry("/api/endeavour/log/system", adminSession(), ""));
    }

    @Test
    void jobSessionBundleIsAZipWithEntries() throws Exception {
        String admin = adminSession();
        String name = "logjob" + System.nanoTime();
        // Only the session's end matters here, not whether this backup sub-policy succeeds.
        Map<String, Object> backup = Map.of("name", "Catalog Backup", "id", "sp1", "type", "VMCOPY",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3)),
                        "destination", Map.of("target", Map.of("href", base() + "/api/storage/999999",
                                "resourceType", "storage", "id", "999999"))));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.protection.catalog",
                "spec", Map.of("storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(backup))))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = expect(200, "POST", job + "?action=start", admin, Map.of()).path("lastSessionId").asText();
        JsonNode ended = expect(200, "GET", "/api/endeavour/jobsession/" + session, admin, null);
        // Polls every 500 ms while `end` is null, for up to 60 s. A timeout is not asserted; the
        // bundle is fetched anyway and the log check then decides.
        for (long end = System.currentTimeMillis() + 60_000; ended.path("end").isNull() && System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
            ended = expect(200, "GET", "/api/endeavour/jobsession/" + session, admin, null);
        }
        // For example, policy "logjob123" and session 45 look for an entry containing
        // "joblog_logjob123_45".
        String log = entry("/api/endeavour/log/jobsession/" + session, admin, "joblog_" + name + "_" + session);
        assertTrue(log != null && log.contains("Job session " + session + " of policy " + name), log);
        // A session id that does not exist gives 404 rather than an empty zip.
        expect(404, "GET", "/api/endeavour/log/jobsession/987654321", admin, null);
    }

    @Test
    void auditedActionIsFoundAndExported() throws Exception {
        String admin = adminSession();
        String name = "audited" + System.nanoTime();
        expect(201, "POST", "/api/security/user", admin,
                Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of()));
        // The pattern is a regex around the name. Because the name carries `System.nanoTime()`,
        // exactly one entry is expected.
        JsonNode found = expect(200, "GET", "/api/endeavour/log/audit?pattern=.*" + name + ".*", admin, null);
        assertEquals(1, found.path("total").asInt(), found.toString());
        assertTrue(found.path("logs").path(0).path("description").asText().contains(name), found.toString());
        // a phrase that is only part of the description finds the entry as well
        assertEquals(1, expect(200, "GET", "/api/endeavour/log/audit?description=" + name, admin, null).path("total").asInt());
        // `call` returns the raw body, because the export is CSV text rather than JSON.
        HttpResponse<String> csv = call("GET", "/api/endeavour/log/audit/download", admin, null);
        assertEquals(200, csv.statusCode(), csv.body());
        assertTrue(csv.body().contains(name), csv.body());
    }

    /** GETs a zip bundle and gives the text of its first entry whose name holds {@code name} (null for none). */
    private static String entry(String path, String session, String name) throws Exception {
        // Uses a raw `HttpClient` with a byte-array handler because the body is a binary zip,
        // which the JSON-returning `expect` cannot give.
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + path))
                .header(SESSION_HEADER, session).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode(), new String(response.body()));
        assertFalse(response.body().length == 0);
        // `ZipInputStream` walks the entries in order, and `readAllBytes` here reads only the
        // current entry's data. The text is decoded with the platform default charset.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().contains(name)) {
                    return new String(zip.readAllBytes());
                }
            }
            // Reached when no entry name contains `name`.
            return null;
        }
    }
}
