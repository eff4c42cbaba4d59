package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Job: a job defined from a policy, started, followed and cancelled. The build holds no
 * JobExecutorInstanceFactory, so the policy's type is one no factory accepts: the job is defined,
 * but starting it is refused and opens no job session. A session cancelled while it runs ends CANCELLED.
 */
class JobTest extends ServerTestBase {

    @Test
    void jobOfATypeNoFactoryAcceptsIsDefinedButNotStarted() throws Exception {
        String admin = adminSession();
        String type = "t" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", type, "type", type)).path("id").asText();
        JsonNode job = expect(201, "POST", "/api/endeavour/job", admin, Map.of("name", type, "policyId", policy));
        String path = "/api/endeavour/job/" + job.path("id").asText();
        assertEquals(type, job.path("type").asText());
        assertTrue(expect(200, "GET", "/api/endeavour/job?filter=" + URLEncoder.encode(
                "[{\"property\":\"name\",\"value\":\"" + type + "\"}]", StandardCharsets.UTF_8), admin, null)
                .toString().contains(type));

        JsonNode refused = expect(400, "POST", path + "?action=start", admin, Map.of());
        assertTrue(refused.path("description").asText().contains("No job executor for type " + type), refused.toString());
        assertTrue(expect(200, "GET", path, admin, null).path("lastSessionId").isNull());
        expect(200, "POST", path + "?action=cancel", admin, null);

        expect(204, "DELETE", path, admin, null);
        expect(404, "GET", path, admin, null);
        expect(204, "DELETE", "/api/endeavour/policy/" + policy, admin, null);
        expect(404, "GET", "/api/endeavour/policy/" + policy, admin, null);
    }

    @Test
    void triggerIsScheduledChangedAndDeleted() throws Exception {
        String admin = adminSession();
        long later = System.currentTimeMillis() + 86_400_000L;
        String trigger = "/api/endeavour/trigger/" + expect(201, "POST", "/api/endeavour/trigger", admin,
                Map.of("type", "DAILY", "frequency", 1, "activateDate", later)).path("id").asText();
        assertEquals(later, expect(200, "GET", trigger, admin, null).path("nextFireTime").asLong());
        assertEquals(later + 3_600_000L, expect(200, "PUT", trigger, admin,
                Map.of("type", "HOURLY", "frequency", 1, "activateDate", later + 3_600_000L)).path("nextFireTime").asLong());
        expect(204, "DELETE", trigger, admin, null);
        expect(404, "GET", trigger, admin, null);
    }

    @Test
    void jobFromAMissingPolicyIsRefused() throws Exception {
        expect(400, "POST", "/api/endeavour/job", adminSession(), Map.of("name", "x", "policyId", "987654321"));
    }

    @Test
    void cancelOfAMissingJobSessionIsNotFound() throws Exception {
        expect(404, "POST", "/api/endeavour/jobsession/987654321?action=cancel", adminSession(), null);
    }

    /**
     * An instant access (146) of two volumes the storage protection job snapshotted, cancelled while its recovery
     * task waits for the vSnap (the test holds the fake, which answers nothing meanwhile): the session ends
     * CANCELLED, whatever the recovery executor reports at its end.
     */
    @Test
    void aSessionCancelledWhileItRunsEndsCancelled() throws Exception {
        String admin = adminSession();
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            List<String> ids = StorageProtectionJobTest.protectTwoVolumes(admin, vsnap);
            try {
                String session = StorageRecoveryJobTest.startInstantAccess(admin, ids);
                synchronized (vsnap) {
                    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                            && expect(200, "GET", session + "/task", admin, null).path("tasks").size() < 2; ) {
                        Thread.sleep(200);
                    }
                    expect(200, "POST", session + "?action=cancel", admin, null);
                }
                JsonNode ended = endedSession(session, admin);
                assertEquals("CANCELLED", ended.path("status").asText(), ended.toString());
            } finally {
                expect(204, "DELETE", "/api/storage/" + ids.get(0), admin, null);
            }
        }
    }
}
