package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * VM backup job of 134 (type serviceprovider.protection.hypervisor): an SLA policy with one storage
 * workflow and one VM copy sub-policy, started by its sub-policy type and followed to its end by the job
 * engine. A VM in no inventory (no vCenter is registered) resolves to no VM, a total of 0 and the session ends
 * PARTIAL, the job's status for "no VMs to back up"; on the vCenter stand-in ({@link VCenterTestServer}) the backup
 * of two VMs of an SLA goes on to the vSnap and the VADP proxy.
 */
class HypervisorBackupJobTest extends ServerTestBase {

    @Test
    void vmBackupJobWithoutVmsEndsPartial() throws Exception {
        String admin = adminSession();
        String name = "vmbackup" + System.nanoTime();
        Map<String, Object> vmCopy = Map.of("name", "backup1", "id", "sp1", "type", "VMCOPY", "subtype", "vsnap",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "serviceprovider.protection.hypervisor", "spec", Map.of("option", Map.of(),
                        "source", List.of(Map.of("href", base() + "/api/hypervisor/999999/vm/1", "id", "1",
                                "resourceType", "vm", "include", true)),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "sla1", "subpolicy", List.of(vmCopy))))))
                .path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                Map.of("actionname", "VMCOPY")).path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        JsonNode backup = tasks.path(1);
        assertEquals("Snapshot", backup.path("type").asText(), tasks.toString());
        assertEquals("INFO_DONE_WITH_TOTAL_COUNT [0]",
                backup.path("properties").path("INFO_RESOLVING_SOURCE_VMS_PROTECTION").asText(), backup.toString());
        assertEquals(0, ended.path("statistics").path("statistics").path(0).path("total").asInt(-1), ended.toString());
    }

    /**
     * The VMware backup to a vSnap on the vCenter stand-in: an SLA applied to two of its VMs, a vSnap and a proxy
     * ({@link VadpApiTest.ProxyHost}) on the default site. The backup resolves both VMs, their datastore and disks, makes
     * one vSnap volume for their group and its NFS share, and stops at the data move, which the code does not have. By
     * default it mounts that share as a datastore on the VMs' ESX host and makes their VM folder before it (to
     * VsphereProvider.backupVm); with the target datastore skipped (the preference
     * pref.protection.protectionprovider.skipvadptargetdatastore) it is given the proxy by the proxy selection (which asks
     * the proxy for its work load, system and network) instead (to VsphereProvider.backup).
     */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void vmwareBackupReachesTheDataMove(boolean skipTargetDatastore) throws Exception {
        String admin = adminSession();
        try (VCenterTestServer vcenter = VCenterTestServer.start(); VsnapTestServer vsnap = new VsnapTestServer(8900);
                VadpApiTest.ProxyHost proxyHost = new VadpApiTest.ProxyHost();
                Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
                Statement sql = db.createStatement()) {
            String hypervisor = vcenter.register(admin, "vc" + System.nanoTime());
            String storage = ApplicationBackupJobTest.register(admin, vsnap, "127.0.0.1");
            proxyHost.start();
            expect(201, "POST", "/api/security/certificate", admin, Map.of("name", "vadpcert" + System.nanoTime(), "type", "sp",
                    "crt", proxyHost.certificate, "validate", false));
            String proxy = VadpApiTest.storeVadp("127.0.0.1", "ENABLED");
            // the preference, stored as the server stores preferences (no API sets it)
            if (skipTargetDatastore) {
                sql.executeUpdate("INSERT INTO xsb_record (kind, id, name, json) SELECT '" + PREFERENCE + "', n::text, '" + SKIP + "', "
                        + "json_build_object('id', n, 'nameKey', '" + SKIP + "', 'value', json_build_object('value', true))::text "
                        + "FROM (SELECT nextval('xsb_record_seq') AS n) s");
            }
            try {
                // the SLA is applied to the VMs of the catalog, which the hypervisor's catalog job fills
                HypervisorCatalogJobTest.runJob(admin, "/api/endeavour/policy/" + expect(201, "POST", "/api/endeavour/policy", admin,
                        Map.of("name", "vccatalog" + System.nanoTime(), "type", "serviceprovider.catalog.hypervisor", "spec", Map.of("option", Map.of(),
                                "source", List.of(Map.of("href", base() + "/api/hypervisor/" + hypervisor))))).path("id").asText());
                String sla = "vmgold" + System.nanoTime();
                String profile = expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", sla, "type", "storageprofile",
                        "subType", "vmware", "spec", Map.of("simple", true))).path("id").asText();
                List<Map<String, Object>> vms = new ArrayList<>();
                for (JsonNode vm : expect(200, "GET", "/api/hypervisor/" + hypervisor + "/vm", admin, null).path("vms")) {
                    if (vms.size() < 2) {
                        vms.add(Map.of("href", vm.path("links").path("self").path("href").asText(), "id", vm.path("id").asText(),
                                "metadataPath", vm.path("metadataPath").asText()));
                    }
                }
                expect(201, "POST", "/api/hypervisor/?action=applyStorageProfiles", admin, Map.of("resources", vms, "subtype", "vmware",
                        "storageProfiles", List.of(Map.of("id", profile, "name", sla, "href", base() + "/api/spec/storageprofile/" + profile))));
                Map<String, Object> site = Map.of("resourceType", "site", "id", "1000", "href", base() + "/api/site/1000");
                Map<String, Object> vmCopy = Map.of("name", "Backup", "id", "sp1", "type", "VMCOPY", "subtype", "vsnap", "site", "Primary",
                        "spec", Map.of("option", Map.of("retention", Map.of("age", 15), "vmsnapshot", Map.of()),
                                "destination", Map.of("target", site, "option", Map.of("retention", Map.of("age", 15)))));
                String session = "/api/endeavour/jobsession/" + start(admin, Map.of("name", sla, "type", "serviceprovider.protection.hypervisor",
                        "subType", "vmware", "spec", Map.of("source", List.of(), "option", Map.of(), "storageworkflow",
                                List.of(Map.of("id", profile, "name", sla, "subpolicy", List.of(vmCopy))))), "Backup");
                // the proxy selection waits for its proxy list to be refreshed (once a minute)
                JsonNode ended = expect(200, "GET", session, admin, null);
                for (long end = System.currentTimeMillis() + 240_000; ended.path("end").isNull() && System.currentTimeMillis() < end; ) {
                    Thread.sleep(1000);
                    ended = expect(200, "GET", session, admin, null);
                }
                assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
                JsonNode backup = expect(200, "GET", session + "/task", admin, null).path("tasks").path(1).path("properties");
                assertEquals("INFO_DONE_WITH_TOTAL_COUNT [2]", backup.path("INFO_RESOLVING_SOURCE_VMS_PROTECTION").asText(), backup.toString());
                assertEquals("0", backup.path("TOTAL_PROTECTED_VMS").asText(), backup.toString());
                assertEquals(1, vsnap.requests("POST /api/volume ").size(), vsnap.requests.toString());
                assertEquals(1, vsnap.requests("POST /api/volume/1/share").size(), vsnap.requests.toString());
                assertEquals(skipTargetDatastore, proxyHost.requests.containsAll(List.of("GET /system/workinfo", "GET /system",
                        "GET /system/network")), proxyHost.requests.toString());
                List<String> log = new ArrayList<>();
                try (ResultSet messages = sql.executeQuery("SELECT message FROM xsb_jobsession_log WHERE session_id = "
                        + Long.parseLong(ended.path("id").asText()))) {
                    while (messages.next()) {
                        log.add(messages.getString(1));
                    }
                }
                assertEquals(2, log.stream().filter(m -> m.startsWith("ERROR_UNPROTECTED_VM [") && m.contains("Moving VM data through a VADP proxy is not known"))
                        .count(), log.toString());
                // the recovery point the job made reads back through the hypervisor; the backup made no snapshot, so no snapshot link
                String point = expect(200, "GET", "/api/endeavour/catalog/recovery/recoverypoint?embed=(children(properties))&filter=" + URLEncoder.encode("[{\"property\":\"name\",\"op\":\"=\",\"value\":\""
                        + sla + "\"}]", StandardCharsets.UTF_8), admin, null).path("children").path(0).path("properties").path("pk").asText();
                JsonNode read = expect(200, "GET", "/api/hypervisor/" + hypervisor + "/recoverypoint/" + point, admin, null);
                assertEquals(point, read.path("id").asText(), read.toString());
                for (String link : List.of("vmSnapshots", "netappSnapshots", "ibmFlashCopies", "cloudSnapshots", "storageSnapshots")) {
                    assertTrue(read.path("links").path(link).path("href").isMissingNode(), read.toString());
                }
            } finally {
                sql.executeUpdate("DELETE FROM xsb_record WHERE kind = '" + PREFERENCE + "' AND name = '" + SKIP + "'");
                expect(204, "DELETE", "/api/storage/" + storage, admin, null);
                call("DELETE", "/api/hypervisor/" + hypervisor, admin, null);
                call("DELETE", "/api/vadp/" + proxy, admin, null);
            }
        }
    }

    /**
     * An SLA applied to a VM folder brings in the VMs below it, not the VM of a sibling folder whose key merely
     * starts with the folder's key ("FLDR:f" and "FLDR:f0"): the backup (of a vCenter not registered) counts one VM.
     */
    @Test
    void vmBackupOfAFolderLeavesASiblingFoldersVms() throws Exception {
        String admin = adminSession();
        String key = "f" + System.nanoTime(), folder = "/MS:999999/FLDR:" + key;
        for (String path : List.of(folder, folder + "/VM:" + key + "a", folder + "0/VM:" + key + "b")) {
            String pk = path.substring(path.lastIndexOf(':') + 1);
            boolean vm = !path.equals(folder);
            insertCatalog("hypervisor", vm ? "HypervisorVirtualMachineDTO" : "HypervisorFolderDTO", pk, null, true, "{\"primaryKey\":\"" + pk
                    + "\",\"id\":\"" + pk + "\",\"name\":\"" + pk + (vm ? "\",\"type\":\"vm" : "")
                    + "\",\"hypervisorType\":\"vmware\",\"hypervisorManagementServerID\":\"999999\",\"metadataPath\":\"" + path + "\"}");
        }
        String sla = "fldrgold" + System.nanoTime();
        String profile = expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", sla, "type", "storageprofile",
                "subType", "vmware", "spec", Map.of("simple", true))).path("id").asText();
        expect(201, "POST", "/api/hypervisor/?action=applyStorageProfiles&from=hlo", admin, Map.of("subtype", "vmware",
                "resources", List.of(Map.of("href", base() + "/api/hypervisor/999999/folder/" + key, "id", key, "metadataPath", folder)),
                "storageProfiles", List.of(Map.of("id", profile, "name", sla, "href", base() + "/api/spec/storageprofile/" + profile))));
        Map<String, Object> vmCopy = Map.of("name", "backup1", "id", "sp1", "type", "VMCOPY", "subtype", "vsnap",
                "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));
        String session = "/api/endeavour/jobsession/" + start(admin, Map.of("name", sla, "type", "serviceprovider.protection.hypervisor",
                "subType", "vmware", "spec", Map.of("source", List.of(), "option", Map.of(), "storageworkflow",
                        List.of(Map.of("id", profile, "name", sla, "subpolicy", List.of(vmCopy))))), "VMCOPY");

        JsonNode ended = endedSession(session, admin);
        assertEquals(1, ended.path("statistics").path("statistics").path(0).path("total").asInt(-1), ended.toString());
    }

    private static final String PREFERENCE = "com.syncsort.dp.xsb.persistence.dto.PreferenceDTO";
    private static final String SKIP = "pref.protection.protectionprovider.skipvadptargetdatastore";

    /** Creates the policy and a job of it and starts the job with that action; gives the session id. */
    private static String start(String admin, Map<String, Object> policy, String action) throws Exception {
        String policyId = expect(201, "POST", "/api/endeavour/policy", admin, policy).path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", policy.get("name"), "policyId", policyId)).path("id").asText();
        return expect(200, "POST", job + "?action=start", admin, Map.of("actionname", action)).path("lastSessionId").asText();
    }
}
