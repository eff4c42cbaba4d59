package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Storage protection (136): a job of a snapshot policy started with its storage workflow runs its resolve
 * task through the job engine, then a snapshot task per storage. Volumes of a registered vSnap
 * ({@link VsnapTestServer}) named by href are snapshotted; a volume on a storage this server does not have
 * fails the resolve task, naming the unresolved selection, and the session ends FAILED. Every link of a snapshotted
 * volume's version in the storage browser (034) and of its copies answers, the storage at that time and its servers among them;
 * with an SLA applied to the storage, the volume's storageprofiles link (followed as given) lists that SLA alone and its
 * snapshots link its snapshot alone; that snapshot's self and up links answer it and that list. After a 096 catalog run,
 * so do they in the index view (?from=hlo), and the catalog view (?from=catalog) answers the storage.
 */
class StorageProtectionJobTest extends ServerTestBase {

    @Test
    void storageProtectionJobFailsOnUnknownStorage() throws Exception {
        String admin = adminSession();
        String name = "storageprotection" + System.nanoTime();
        String volume = base() + "/api/storage/999999/volume/7";
        Map<String, Object> snapshot = Map.of("name", "Snap", "id", "sp1", "type", "SNAPSHOT", "subtype", "pure",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.protection.storage", "spec", Map.of("source", List.of(Map.of("href", volume)),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot))))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                Map.of("actionname", "1")).path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("FAILED", ended.path("status").asText(), ended.toString());
        JsonNode resolve = expect(200, "GET", session + "/task", admin, null).path("tasks").path(0);
        assertEquals("FAILED", resolve.path("status").asText(), resolve.toString());
        assertEquals(volume, resolve.path("properties").path("PROTECTION_FAILED_TO_RESOLVE_VOLUMES").asText(), resolve.toString());
    }

    @Test
    void volumesGivenByHrefAreSnapshotted() throws Exception {
        String admin = adminSession();
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            List<String> ids = protectTwoVolumes(admin, vsnap);
            String name = "gold" + System.nanoTime(), sla = null;
            for (String slaName : List.of(name + "other", name)) { // the last one is applied
                sla = expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", slaName, "type", "storageprofile",
                        "subType", "storage", "spec", Map.of("simple", true))).path("id").asText();
            }
            expect(201, "POST", "/api/storage/?action=applyStorageProfiles", admin, Map.of("subtype", "storage",
                    "resources", List.of(Map.of("href", base() + "/api/storage/" + ids.get(0), "id", ids.get(0), "metadataPath", "/storage:" + ids.get(0))),
                    "storageProfiles", List.of(Map.of("id", sla, "name", name, "href", base() + "/api/spec/storageprofile/" + sla))));
            try {
                // a 096 catalog run of the storage fills its index view (?from=hlo); its catalog view (?from=catalog) lists it
                runJob(admin, Map.of("name", "storagecatalog" + System.nanoTime(), "type", "serviceprovider.catalog.storage", "spec",
                        Map.of("source", List.of(Map.of("href", base() + "/api/storage/" + ids.get(0))), "option", Map.of())), Map.of());
                for (String path : List.of("?from=catalog", ids.get(0) + "?from=catalog")) {
                    assertTrue(expect(200, "GET", "/api/storage/" + path, admin, null).toString().contains("\"storageId\":\"" + ids.get(0) + "\""));
                }
                // the storage's servers link in the ?time=0 view, as given, lists the vSnap's server
                JsonNode servers = expect(200, "GET", expect(200, "GET", "/api/storage/" + ids.get(0) + "?time=0", admin, null)
                        .path("links").path("servers").path("href").asText().substring(base().length()), admin, null);
                assertTrue(servers.toString().contains("\"storageServerId\":\"" + ids.get(0) + "\""), servers.toString());
                // and the listed server's self, as given, answers that server
                for (JsonNode server : servers.path("storageServers")) {
                    assertEquals(server.path("storageServerId"), expect(200, "GET", server.path("links").path("self").path("href").asText()
                            .substring(base().length()), admin, null).path("storageServerId"), server.toString());
                }
                for (String volume : ids.subList(1, 3)) {
                    assertEquals(1, vsnap.requests("POST /api/volume/" + volume + "/snapshot").size(), vsnap.requests.toString());
                    // every link of the volume's version in the storage browser answers (its storage at that time too),
                    // and every link of its copies
                    String volumeUrl = "/api/storage/" + ids.get(0) + "/volume/" + ids.get(0) + ".volume." + volume;
                    JsonNode version = expect(200, "GET", volumeUrl + "/version?time=0", admin, null).path("versions").path(0);
                    assertTrue(version.path("links").has("storage"), version.toString());
                    for (JsonNode copy : followLinks(admin, version).path("copies").path("copies")) {
                        followLinks(admin, copy);
                    }
                    // the volume's storageprofiles link, followed as given, lists the storage's SLA alone; its snapshots
                    // link lists its one snapshot, not the other volume's
                    JsonNode volumeLinks = expect(200, "GET", volumeUrl + "?time=0", admin, null).path("links");
                    JsonNode profiles = expect(200, "GET", volumeLinks.path("storageprofiles").path("href").asText().substring(base().length()),
                            admin, null).path("storageprofiles");
                    assertEquals(1, profiles.size(), profiles.toString());
                    assertEquals(sla, profiles.path(0).path("id").asText(), profiles.toString());
                    JsonNode snapshots = expect(200, "GET", volumeLinks.path("snapshots").path("href").asText().substring(base().length()), admin, null);
                    assertEquals(1, snapshots.path("total").asInt(), snapshots.toString());
                    assertEquals(volume, snapshots.path("storageSnapshots").path(0).path("storageVolumeId").asText(), snapshots.toString());
                    JsonNode links = followLinks(admin, snapshots.path("storageSnapshots").path(0));
                    assertEquals(snapshots.path("storageSnapshots").path(0).path("storageSnapshotId"), links.path("self").path("storageSnapshotId"), links.toString());
                    assertEquals(1, links.path("up").path("total").asInt(), links.toString());
                    // so does its snapshots link in the index view, and that snapshot's self and up answer
                    snapshots = expect(200, "GET", expect(200, "GET", volumeUrl + "?from=hlo", admin, null).path("links").path("snapshots")
                            .path("href").asText().substring(base().length()), admin, null);
                    assertEquals(volume, snapshots.path("storageSnapshots").path(0).path("storageVolumeId").asText(), snapshots.toString());
                    assertEquals(snapshots.path("total"), followLinks(admin, snapshots.path("storageSnapshots").path(0)).path("up").path("total"));
                }
            } finally {
                expect(204, "DELETE", "/api/storage/" + ids.get(0), admin, null);
            }
        }
    }

    @ParameterizedTest
    @ValueSource(ints = {1, 112})
    void snapshotsBeyondRetentionAreCondensed(int idDigits) throws Exception {
        // a policy without consistency groups that keeps one snapshot: its second run deletes the first run's snapshot, also
        // when the sub-policy's id is so long (114 characters) that the name is cut to vSnap's 128 (the prefix stays whole)
        String admin = adminSession();
        try (VsnapTestServer vsnap = new VsnapTestServer(8900)) {
            String id = VsnapStorageTest.register(admin, vsnap).path("storageId").asText();
            try {
                String volume = expect(200, "POST", "/api/storage/" + id + "/server/" + id + "/volume", admin,
                        Map.of("name", "vol1", "size", 1024, "storagePoolIds", new String[] {"1"})).path("storageVolumeId").asText();
                Map<String, Object> snapshot = Map.of("name", "Snap", "id", "sp" + "1".repeat(idDigits), "type", "SNAPSHOT", "subtype", "vsnap",
                        "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 1))));
                String name = "storageprotection" + System.nanoTime();
                String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name, "type", "serviceprovider.protection.storage",
                        "spec", Map.of("source", List.of(Map.of("href", base() + "/api/storage/" + id + "/volume/" + volume)), "option", Map.of(),
                                "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot)))))).path("id").asText();
                String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                        Map.of("name", name, "policyId", policy)).path("id").asText();
                for (int run = 0; run < 2; run++) {
                    JsonNode ended = endedSession("/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                            Map.of("actionname", "1")).path("lastSessionId").asText(), admin);
                    assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
                }
                assertEquals(2, vsnap.requests("POST /api/volume/" + volume + "/snapshot").size(), vsnap.requests.toString());
                assertEquals(1, vsnap.requests("DELETE /api/snapshot/").size(), vsnap.requests.toString());
            } finally {
                expect(204, "DELETE", "/api/storage/" + id, admin, null);
            }
        }
    }

    /** Follows every link of the object (each must answer 200); gives what each link answers, by the link's name. */
    private static JsonNode followLinks(String admin, JsonNode object) throws Exception {
        ObjectNode answers = JSON.createObjectNode();
        for (Iterator<Map.Entry<String, JsonNode>> links = object.path("links").fields(); links.hasNext(); ) {
            Map.Entry<String, JsonNode> link = links.next();
            answers.set(link.getKey(), expect(200, "GET", link.getValue().path("href").asText().substring(base().length()), admin, null));
        }
        return answers;
    }

    /**
     * Registers the vSnap, makes two volumes on it and snapshots them by a storage protection job that names
     * them by href; gives the storage id and the two volumes' ids. The caller unregisters the storage.
     */
    static List<String> protectTwoVolumes(String admin, VsnapTestServer vsnap) throws Exception {
        String id = VsnapStorageTest.register(admin, vsnap).path("storageId").asText();
        List<String> ids = new ArrayList<>(List.of(id));
        List<Map<String, String>> source = new ArrayList<>();
        for (String name : List.of("vol1", "vol2")) {
            ids.add(expect(200, "POST", "/api/storage/" + id + "/server/" + id + "/volume", admin,
                    Map.of("name", name, "size", 1024, "storagePoolIds", new String[] {"1"})).path("storageVolumeId").asText());
            source.add(Map.of("href", base() + "/api/storage/" + id + "/volume/" + ids.get(ids.size() - 1)));
        }
        Map<String, Object> snapshot = Map.of("name", "Snap", "id", "sp1", "type", "SNAPSHOT", "subtype", "vsnap",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        JsonNode ended = runJob(admin, Map.of("name", "storageprotection" + System.nanoTime(), "type", "serviceprovider.protection.storage",
                "spec", Map.of("source", source, "option", Map.of(), "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", List.of(snapshot))))),
                Map.of("actionname", "1"));
        assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
        return ids;
    }
}
