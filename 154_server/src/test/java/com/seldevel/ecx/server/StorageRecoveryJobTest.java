package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Storage recovery (146): an instant-access volume recovery policy runs through the job engine and 144's
 * recovery framework. Of two vSnap volumes that the storage protection job (136) snapshotted, it clones and
 * shares the snapshots (catalogued in the recovery catalog), waits PENDING, and its end action deletes the clones
 * on the vSnap and from the catalog. Where the destination storage is not on this server, the recovery task's
 * catalog step cannot load it, the clone cleanup step runs, and the session ends FAILED.
 */
class StorageRecoveryJobTest extends ServerTestBase {

    /** With a CIFS share whose rules give a permission but no option, the policy passes its check too (146 PolicySpec). */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void instantAccessVolumeRecoveryFailsOnUnknownStorage(boolean cifsShare) throws Exception {
        String admin = adminSession();
        String name = "storagerecovery" + System.nanoTime();
        String storage = base() + "/api/storage/999999";
        Map<String, Object> source = Map.of("href", storage + "/volume/7", "resourceType", "volume",
                "version", Map.of("href", storage + "/volume/7/snapshot/1"));
        Map<String, Object> target = Map.of("href", storage, "resourceType", "storage");
        Map<String, Object> subpolicy = Map.of("type", "IA_VOL", "option", Map.of(), "destination", cifsShare
                ? Map.of("target", target, "mapCIFS", Map.of("share1", Map.of("resourceType", "cifsshare", "sharename", "share1",
                        "rules", Map.of("permissions", List.of(Map.of("username", "alice", "read", true))))))
                : Map.of("target", target));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "com.syncsort.dp.xsb.serviceprovider.recovery.netapp",
                "spec", Map.of("source", List.of(source), "subpolicy", List.of(subpolicy))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("FAILED", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
        assertTrue(tasks.path(1).path("properties").has("INFO_STEP_LOADCATALOG"), tasks.toString());
    }

    @Test
    void instantAccessOfTwoProtectedVolumesRunsToItsEnd() throws Exception {
        String admin = adminSession();
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            List<String> ids = StorageProtectionJobTest.protectTwoVolumes(admin, vsnap);
            try {
                String session = startInstantAccess(admin, ids);
                JsonNode started = expect(200, "GET", session, admin, null);
                for (long end = System.currentTimeMillis() + 60_000; !started.path("status").asText().equals("PENDING")
                        && started.path("end").isNull() && System.currentTimeMillis() < end; Thread.sleep(500)) {
                    started = expect(200, "GET", session, admin, null);
                }
                assertEquals("PENDING", started.path("status").asText(), started.toString());
                assertEquals(2, vsnap.requests("POST /api/volume").stream().filter(r -> r.contains("\"snapshot_id\":\"")).count(), vsnap.requests.toString());
                assertEquals(2, vsnap.requests.stream().filter(r -> r.matches("POST /api/volume/\\d+/share .*")).count(), vsnap.requests.toString());

                assertEquals(4, recoveryVolumes(admin, ids.get(0)).size()); // the two volumes and their two clones

                expect(200, "POST", session + "?action=end_ia_vol", admin, Map.of());
                JsonNode ended = endedSession(session, admin);
                assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
                assertEquals(2, vsnap.requests("DELETE /api/volume/").size(), vsnap.requests.toString());
                Set<String> left = new HashSet<>();
                recoveryVolumes(admin, ids.get(0)).forEach(volume -> left.add(volume.path("primaryKey").asText()));
                assertEquals(Set.of(ids.get(0) + ".volume." + ids.get(1), ids.get(0) + ".volume." + ids.get(2)), left);
            } finally {
                expect(204, "DELETE", "/api/storage/" + ids.get(0), admin, null);
            }
        }
    }

    /** The storage's volumes in the recovery catalog (those 136 stored and the clones 146 catalogued). */
    private static JsonNode recoveryVolumes(String admin, String storage) throws Exception {
        return expect(200, "GET", "/api/endeavour/catalog/recovery/storagevolume?embed=(children)&filter=" + URLEncoder.encode(
                "[{\"property\":\"storageId\",\"op\":\"=\",\"value\":\"" + storage + "\"}]", StandardCharsets.UTF_8), admin, null).path("children");
    }

    /**
     * Starts an instant access of the two volumes protected on the storage (as {@code ids} of
     * {@link StorageProtectionJobTest#protectTwoVolumes} give them), from their versions as the storage browser
     * lists them; gives the session's path.
     */
    static String startInstantAccess(String admin, List<String> ids) throws Exception {
        String storage = base() + "/api/storage/" + ids.get(0);
        List<Map<String, Object>> sources = new java.util.ArrayList<>();
        for (String volume : ids.subList(1, 3)) {
            String key = ids.get(0) + ".volume." + volume;
            JsonNode version = expect(200, "GET", "/api/storage/" + ids.get(0) + "/volume/" + key + "/version?time=0", admin, null).path("versions").path(0);
            sources.add(Map.of("href", storage + "/volume/" + key, "resourceType", "volume",
                    "version", Map.of("href", version.path("links").path("self").path("href").asText())));
        }
        Map<String, Object> subpolicy = Map.of("type", "IA_VOL", "option", Map.of(),
                "destination", Map.of("target", Map.of("href", storage, "resourceType", "storage")));
        String name = "storagerecovery" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "com.syncsort.dp.xsb.serviceprovider.recovery.netapp", "spec", Map.of("source", sources, "subpolicy", List.of(subpolicy))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin, Map.of("name", name, "policyId", policy)).path("id").asText();
        return "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of()).path("lastSessionId").asText();
    }
}
