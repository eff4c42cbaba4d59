package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.StreamSupport;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import org.junit.jupiter.api.Test;

/**
 * Hypervisor inventory (catalog) job of 092, run by the job engine from a policy of its type.
 */
class HypervisorCatalogJobTest extends ServerTestBase {
    private static final String VM = "HypervisorVirtualMachineDTO";


    /**
     * The one source is a hypervisor this server has not registered: the resolve task completes, the
     * catalog task drops the source from the stored policy and then fails looking the hypervisor up, and
     * the session ends PARTIAL.
     */
    @Test
    void hypervisorCatalogJobDropsAnUnregisteredSource() throws Exception {
        String admin = adminSession();
        String policy = "/api/endeavour/policy/" + expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name",
                "hypervisorcatalog" + System.nanoTime(), "type", "serviceprovider.catalog.hypervisor", "spec", Map.of(
                        "source", List.of(Map.of("href", base() + "/api/hypervisor/999999", "name", "vc1")),
                        "option", Map.of())))
                .path("id").asText();
        String session = runJob(admin, policy);

        JsonNode ended = expect(200, "GET", session, admin, null);
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
        JsonNode sources = expect(200, "GET", policy, admin, null).path("spec").path("source");
        assertTrue(sources.isArray() && sources.size() == 0, sources.toString());
    }

    /** A policy whose spec lists no sources at all: the resolve task completes (with a warning) as for an empty list. */
    @Test
    void hypervisorCatalogJobWithoutASourceListCompletes() throws Exception {
        String admin = adminSession();
        String policy = "/api/endeavour/policy/" + expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name",
                "hypervisornosource" + System.nanoTime(), "type", "serviceprovider.catalog.hypervisor", "spec", Map.of("option", Map.of())))
                .path("id").asText();
        String session = runJob(admin, policy);
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
    }

    /**
     * At its end the job marks the inventoried VMs from their copies in the recovery catalog: a VM with
     * any protected copy is protected, one whose newest copy failed is failed, and a copy of a VM no
     * longer in the inventory is marked out of it (inHLO false).
     */
    @Test
    void hypervisorCatalogJobMarksVmsFromTheirCopies() throws Exception {
        String admin = adminSession();
        String a = "vm-a" + System.nanoTime(), b = "vm-b" + System.nanoTime(), gone = "vm-gone" + System.nanoTime();
        String hlo = "hypervisor", recovery = "recovery";
        insertCatalog(hlo, VM, a, null, true, "{\"primaryKey\":\"" + a + "\"}");
        insertCatalog(hlo, VM, b, null, true, "{\"primaryKey\":\"" + b + "\",\"isFailed\":true}");
        insertCatalog(recovery, VM, a, 1L, false, "{\"primaryKey\":\"" + a + "\",\"sessionId\":1,\"isProtected\":true}");
        insertCatalog(recovery, VM, a, 2L, true, "{\"primaryKey\":\"" + a + "\",\"sessionId\":2,\"isFailed\":true}");
        insertCatalog(recovery, VM, b, 1L, false, "{\"primaryKey\":\"" + b + "\",\"sessionId\":1,\"isFailed\":true}");
        insertCatalog(recovery, VM, b, 2L, true, "{\"primaryKey\":\"" + b + "\",\"sessionId\":2,\"isProtected\":true}");
        insertCatalog(recovery, VM, gone, 1L, true, "{\"primaryKey\":\"" + gone + "\",\"sessionId\":1,\"isProtected\":true}");
        String policy = "/api/endeavour/policy/" + expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name",
                "hypervisorhlo" + System.nanoTime(), "type", "serviceprovider.catalog.hypervisor", "spec", Map.of(
                        "source", List.of(), "option", Map.of())))
                .path("id").asText();
        runJob(admin, policy);

        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"))) {
            JsonNode vmA = row(db, hlo, a), vmB = row(db, hlo, b);
            assertTrue(vmA.path("isProtected").asBoolean() && vmA.path("isFailed").asBoolean(), vmA.toString());
            assertTrue(vmB.path("isProtected").asBoolean() && !vmB.path("isFailed").asBoolean(), vmB.toString());
            assertTrue(row(db, recovery, a).path("inHLO").asBoolean());
            assertFalse(row(db, recovery, gone).path("inHLO").asBoolean(true));
        }
    }

    /**
     * The inventory of a registered vCenter (the stand-in) that has a tag and a VM with two snapshots: the job
     * ends COMPLETED, and the catalog views (?from=hlo) list the VMs, hosts, datastores and the VM's snapshots
     * it stored, and its content views the tree.
     */
    @Test
    void hypervisorCatalogJobInventoriesAVCenter() throws Exception {
        try (VCenterTestServer vcenter = VCenterTestServer.start()) {
            String admin = adminSession();
            String id = vcenter.register(admin, "vccatalog");
            String hv = "/api/hypervisor/" + id;
            expect(201, "POST", hv + "/tag", admin, Map.of("name", "gold", "categoryId", expect(201, "POST", hv + "/tagcategory",
                    admin, Map.of("name", "backup", "cardinality", "SINGLE", "associableTypes", List.of())).path("id").asText()));
            ServiceInstance si = new ServiceInstance(new URL("https://" + VCenterTestServer.HOST + ":" + vcenter.port() + "/sdk"),
                    VCenterTestServer.USER, VCenterTestServer.PASSWORD, true);
            VirtualMachine vm0 = (VirtualMachine) new InventoryNavigator(si.getRootFolder()).searchManagedEntity("VirtualMachine", "DC0_H0_VM0");
            for (String name : List.of("snap1", "snap2")) {
                vm0.createSnapshot_Task(name, null, false, false).waitForTask();
            }
            si.getServerConnection().logout();
            String policy = "/api/endeavour/policy/" + expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name",
                    "vccatalog" + System.nanoTime(), "type", "serviceprovider.catalog.hypervisor", "spec", Map.of(
                            "source", List.of(Map.of("href", base() + hv, "name", "vccatalog")), "option", Map.of())))
                    .path("id").asText();
            String session = runJob(admin, policy);
            JsonNode ended = expect(200, "GET", session, admin, null);
            assertEquals("COMPLETED", ended.path("status").asText(), expect(200, "GET", session + "/task", admin, null).toString());
            // its cluster stage ends completed; its totals count the VMs' details, and a VM's stats its two snapshots
            String tasks = expect(200, "GET", session + "/task", admin, null).toString();
            assertTrue(tasks.matches("(?s).*\"cluster\":\"STATUS_COMPLETED.*"), tasks);
            String log = jobLog(ended.path("id").asText(), admin);
            assertTrue(log.matches("(?s).*STATS_FORMAT \\[vmdetail, [1-9].*") && log.matches("(?s).*DC0_H0_VM0, ([^,\\]]+, ){11}2\\.0, .*"), log);
            // the tag category is counted once, without its tags
            assertEquals(2, log.split("STATS_FORMAT \\[tagcategory, 1\\.0\\]").length, log);

            JsonNode vms = expect(200, "GET", hv + "/vm?from=hlo", admin, null).path("vms");
            assertEquals(4, vms.size());
            JsonNode vm = StreamSupport.stream(vms.spliterator(), false)
                    .filter(v -> v.path("name").asText().equals("DC0_H0_VM0")).findFirst().orElseThrow();
            JsonNode snaps = view(admin, vm, "snapshots", "snapshots");
            assertEquals(Set.of("snap1", "snap2"), Set.of(snaps.path(0).path("name").asText(), snaps.path(1).path("name").asText()));
            assertEquals(snaps.path(0).path("name").asText(), view(admin, snaps.path(0), "self", "name").asText());
            assertEquals(4, expect(200, "GET", hv + "/host?from=hlo", admin, null).path("hosts").size());
            assertEquals("DC0_C0", expect(200, "GET", hv + "/cluster?from=hlo", admin, null).path("clusters").path(0).path("name").asText());
            JsonNode dc = expect(200, "GET", hv + "/vmcontent?from=hlo", admin, null).path("contents").path(0);
            assertEquals("DC0", dc.path("name").asText(), dc.toString());
            assertEquals(4, view(admin, dc, "vmview").size());
            JsonNode hosts = view(admin, dc, "hostview");
            assertEquals(Set.of("DC0_C0", "DC0_H0"), Set.of(hosts.path(0).path("name").asText(), hosts.path(1).path("name").asText()));
            assertEquals("LocalDS_0", view(admin, dc, "storageview").path(0).path("name").asText());
            expect(204, "DELETE", hv, admin, null);
        }
    }

    /** The contents of the object's content view (its link of that name). */
    private static JsonNode view(String admin, JsonNode object, String view) throws Exception {
        return view(admin, object, view, "contents");
    }

    /** The field of what the object's link of that name answers. */
    private static JsonNode view(String admin, JsonNode object, String link, String field) throws Exception {
        String href = object.path("links").path(link).path("href").asText();
        return expect(200, "GET", href.substring(href.indexOf("/api/")), admin, null).path(field);
    }

    /** Starts a job of the policy, waits for its session to end and gives the session's path. */
    static String runJob(String admin, String policy) throws Exception {
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", "job" + System.nanoTime(), "policyId", policy.substring(policy.lastIndexOf('/') + 1)))
                .path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();
        endedSession(session, admin);
        return session;
    }

    /** The current (base) object of the key in the catalog. */
    private static JsonNode row(Connection db, String catalog, String pk) throws Exception {
        try (PreparedStatement query = db.prepareStatement("SELECT json FROM xsb_catalog WHERE catalog = ? "
                + "AND kind = 'HypervisorVirtualMachineDTO' AND pk = ? AND base")) {
            query.setString(1, catalog);
            query.setString(2, pk);
            try (ResultSet rows = query.executeQuery()) {
                assertTrue(rows.next(), catalog + " " + pk);
                return JSON.readTree(rows.getString(1));
            }
        }
    }
}
