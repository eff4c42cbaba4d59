package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
     * A node registered at 127.0.0.1, whose vmcli {@link SshTestServer} plays ({@link #vmcli}), as it plays the CLI of an
     * IBM SVC registered there ({@link IbmSvcCliTest#answer}): the catalog task reads the node, opens its session and
     * looks for the node's vCenter (its VCENTER_SERVER, localhost, resolved to 127.0.0.1) among the registered
     * hypervisors. With none, the task ends FAILED there; with the vCenter stand-in registered at 127.0.0.1, the task
     * reads the node's backup (device class STANDARD, hardware type SVC: a VM of the vCenter's datacenter on a datastore
     * of the SVC's vol0, FlashCopied to vol1), finds the datacenter live in the vCenter, the volume and FlashCopy mapping
     * on the SVC, and catalogs it. A second run, where the node lists another backup beside it, catalogs that one; a third,
     * where the node lists the first alone, purges the second: what both backups held (vCenter, datacenter, host, datastore,
     * SVC volume and system) stays current in the catalog as the first stored it.
     */
    @Test
    void fcmCatalogJobFindsTheNodesVcenterAndReadsItsBackups() throws Exception {
        String[] backup = {"A0JB7TQ1VW"};
        try (SshTestServer node = new SshTestServer("fcmadmin", "fcmsecret1", c -> c.startsWith("/opt/") ? vmcli(c).replace("A0JB7TQ1VW", backup[0]) : IbmSvcCliTest.answer(c));
             VCenterTestServer vcenter = VCenterTestServer.start()) {
            String admin = adminSession();
            Map<String, Object> user = Map.of("href", ApplicationServerTest.osUser(admin, "fcmadmin", "fcmsecret1"));
            String site = ApplicationSnapshotSvcJobTest.sql("INSERT INTO xsb_record (kind, id, name, json) SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', "
                    + "n::text, 'fcmcatsite', json_build_object('id', n, 'siteName', 'fcmcatsite')::text FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id", null);
            String fcm = "/api/ibmfcm/" + expect(201, "POST", "/api/ibmfcm/", admin, Map.of("name", "fcmcat", "hostAddress", "127.0.0.1",
                    "user", user, "siteId", Long.valueOf(site))).path("id").asText();
            String svc = "/api/ibmsvc/" + expect(201, "POST", "/api/ibmsvc/", admin, Map.of("name", "fcmsvc", "hostAddress", "127.0.0.1",
                    "user", user, "siteId", site)).path("id").asText();
            String hv = null;
            try {
                JsonNode task = catalogTask(admin, fcm);
                assertEquals("FAILED", task.path("status").asText(), task.toString());

                hv = "/api/hypervisor/" + vcenter.register(admin, "fcmvc");
                task = catalogTask(admin, fcm);
                assertEquals("COMPLETED", task.path("status").asText(), task.toString());
                assertEquals("STATUS_COMPLETED_WITH_COUNT [1]", task.path("properties").path("Backup(s) being cataloged").asText(), task.toString());
                // the VM is catalogued under its datacenter as found live in the vCenter (its key there), at the backup's start
                String dc = expect(200, "GET", hv + "/vm", admin, null).path("vms").path(0).path("datacenter").path("key").asText();
                String vm = "SELECT json::json->>'name' || ' ' || (json::json#>>'{protectionInfo,protectionTime}') "
                        + "FROM xsb_catalog WHERE catalog = 'recovery' AND kind = 'VsphereVM' AND json::json->>'parentPrimaryKey' = ?";
                assertEquals("DC0_H0_VM0 1797274800000", ApplicationSnapshotSvcJobTest.sql(vm, dc));
                // the datacenter lists the backup's VM, and the FlashCopy's source volume is on the SVC's site
                String where = "FROM xsb_catalog WHERE catalog = 'recovery' AND base AND json::json->>'host' = 'fcmvc' AND kind = ?";
                assertEquals("DC0_H0_VM0", ApplicationSnapshotSvcJobTest.sql("SELECT json::json#>>'{vms,0}' " + where, "VsphereDatacenter"));
                assertEquals(site, ApplicationSnapshotSvcJobTest.sql("SELECT json::json#>>'{protectionInfo,primaryVolumeInfo,siteId}' " + where, "IBMSVCFlashCopy"));

                backup[0] = "B1KC8UR2WX\n#BACKUP A0JB7TQ1VW";
                task = catalogTask(admin, fcm);
                assertEquals("STATUS_COMPLETED_WITH_COUNT [1]", task.path("properties").path("Backup(s) being cataloged").asText(), task.toString());
                backup[0] = "A0JB7TQ1VW";
                task = catalogTask(admin, fcm);
                assertEquals("STATUS_COMPLETED_WITH_COUNT [1]", task.path("properties").path("Backup(s) being purged from catalog").asText(), task.toString());
                assertEquals("DC0_H0_VM0 1797274800000", ApplicationSnapshotSvcJobTest.sql(vm, dc), task.toString());
                assertEquals("FCM_localhost_administrator.A0JB7TQ1VW", ApplicationSnapshotSvcJobTest.sql("SELECT string_agg(pk, ' ') FROM xsb_catalog WHERE kind = ?", "IbmFcmBackup"));
                assertEquals("IBMSVCFlashCopy IBMSVCSystemInfo IBMSVCVolume IbmFcmBackup RecoveryPoint VsphereDatacenter VsphereDatastore VsphereHost "
                        + "VsphereNodeInfo VsphereVDisk VsphereVM VsphereVsnapShot", ApplicationSnapshotSvcJobTest.sql("SELECT string_agg(kind, ' ' ORDER BY kind) "
                        + "FROM xsb_catalog WHERE catalog = 'recovery' AND base AND json::json->>'host' = ?", "fcmvc"));
                assertEquals("vol0", expect(200, "GET", svc + "/volume?time=0", admin, null).path("volumes").path(0).path("name").asText());
                // the backup's recovery point, read through the hypervisor, links its VM snapshot
                JsonNode point = expect(200, "GET", hv + "/recoverypoint/" + ApplicationSnapshotSvcJobTest.sql("SELECT pk FROM xsb_catalog "
                        + "WHERE catalog = 'recovery' AND kind = 'RecoveryPoint' AND json::json->>'host' = ?", "fcmvc"), admin, null);
                String link = point.path("links").path("vmSnapshots").path("href").asText();
                assertTrue(link.startsWith(base()), point.toString());
                assertEquals("FCM_SNAP_A0JB7TQ1VW", expect(200, "GET", link.substring(base().length()), admin, null)
                        .path("children").path(0).path("properties").path("name").asText(), point.toString());
            } finally {
                if (hv != null) {
                    expect(204, "DELETE", hv, admin, null);
                }
                expect(204, "DELETE", svc, admin, null);
                expect(204, "DELETE", fcm, admin, null);
            }
        }
    }

    /** vmcli as {@link FcmCliTest#answer}, and its inquiry of the one backup: a VM of DC0 on LocalDS_0 (the LUN of vol0). */
    private static String vmcli(String command) {
        if (!command.contains("-f inquire -B")) {
            return FcmCliTest.answer(command);
        }
        String vm = "\n#PARENT vmuuid:4213a1b2-0000-0000-0000-000000000001\n";
        String ds = "\n#PARENT datastoreurl:ds:///vmfs/volumes/LocalDS_0/\n";
        return "#TASK 3 fcmbackup1\n#RUN 3 Mon 14 Dec 2026 19:00:00 PM +0000\n#PARAM VM_BACKUP_MODE=SNAPSHOT_EXCL_MEM\n#PARAM DEVICE_CLASS=STANDARD\n"
                + "#CHILD vminstanceuuid:5013a1b2-0000-0000-0000-000000000001" + vm + "#CHILD vmname:DC0_H0_VM0" + vm
                + "#CHILD datacentername:DC0" + vm + "#CHILD esxhostname:DC0_H0" + vm
                + "#PHASE FLASH\n#CHILD datastoreurl:ds:///vmfs/volumes/LocalDS_0/" + vm
                + "#CHILD datastorename:LocalDS_0" + ds + "#CHILD lunid:6005076400000000000000000000000A" + ds
                + "#CHILD diskkey:2000" + vm + "#CHILD disklabel:Hard disk 1\n#PARENT diskkey:2000\n"
                + "#CHILD parentdiskfile:[LocalDS_0] DC0_H0_VM0/disk1.vmdk\n#PARENT diskkey:2000\n"
                + "#FLASHCOPY\n#PARAM SOURCE=vol0\n#PARAM TARGET=vol1\n#END RUN 3 20261214190001\n#END TASK 3\n";
    }

    /** Runs a catalog policy of the node; gives its catalog task. */
    private static JsonNode catalogTask(String admin, String fcm) throws Exception {
        JsonNode ended = runJob(admin, Map.of("name", "fcmcatalog" + System.nanoTime(), "type", "CATALOG.IBM.FCM", "spec", Map.of(
                "source", List.of(Map.of("href", base() + fcm, "name", "fcmcat")), "option", Map.of())), Map.of());
        return expect(200, "GET", "/api/endeavour/jobsession/" + ended.path("id").asText() + "/task", admin, null).path("tasks").path(1);
    }
}
