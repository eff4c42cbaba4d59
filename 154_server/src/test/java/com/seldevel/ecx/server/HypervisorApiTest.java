/*
 * Tests drive /api/hypervisor through HTTP calls as an admin session, checking status codes and
 * JSON bodies. Two short tests check the plain list, the refusal of an unknown type, and the
 * catalog view's handling of a bad id. The longest test opens a VCenterTestServer, registers
 * against it, and then walks the live browse endpoints, tags, the permission test, rename, a
 * catalog job and delete in that order, since each step relies on the registration made at its
 * start. The last test writes a recovery point straight into the catalog and checks that its self
 * link keeps the from parameter.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 017's hypervisor API (/api/hypervisor) over 103's registrar and catalog: the registry is listed,
 * a registration whose type no hypervisor plug-in accepts is refused before any host is called, and
 * the catalog view (?from=hlo) lists the cataloged hypervisors and refuses a non-numeric id; a vCenter
 * (the stand-in) is registered, browsed live, tested, updated, cataloged and unregistered (and so leaves the
 * catalog view).
 */
class HypervisorApiTest extends ServerTestBase {

    @Test
    void registryIsListedAndAnUnknownTypeIsRefused() throws Exception {
        String admin = adminSession();
        JsonNode list = expect(200, "GET", "/api/hypervisor/", admin, null);
        assertTrue(list.path("hypervisors").isArray(), list.toString());
        // The type is checked first, so the unresolvable plug-in gives a 400 with id
        // XSBPluginNotFoundException rather than a connection error.
        JsonNode refused = expect(400, "POST", "/api/hypervisor/", admin, Map.of("name", "hv1",
                "hostAddress", "localhost", "type", "nosuchhypervisor"));
        assertEquals("XSBPluginNotFoundException", refused.path("id").asText(), refused.toString());
    }

    @Test
    void catalogViewListsHypervisorsAndRefusesABadId() throws Exception {
        String admin = adminSession();
        JsonNode cataloged = expect(200, "GET", "/api/hypervisor/?from=hlo", admin, null);
        assertTrue(cataloged.path("hypervisors").isArray(), cataloged.toString());
        // The raw call is used here because only the status code matters for a non-numeric id.
        assertEquals(400, call("GET", "/api/hypervisor/notanumber?from=hlo", admin, null).statusCode());
    }

    /**
     * A vCenter (the stand-in) is registered over https with its certificate taken from it (a wrong
     * password is refused), browsed live, tagged, tested, renamed, cataloged and unregistered, which also drops it
     * from the catalog view.
     */
    @Test
    void vcenterIsRegisteredBrowsedTestedUpdatedAndUnregistered() throws Exception {
        try (VCenterTestServer vcenter = VCenterTestServer.start()) {
            String admin = adminSession();
            // A wrong password gives 401 with HypervisorConnectionAuthException, and nothing is
            // registered under the name vcbad.
            assertEquals("HypervisorConnectionAuthException", expect(401, "POST", "/api/hypervisor/", admin,
                    vcenter.registration(admin, "vcbad", "wrong")).path("id").asText());
            // register returns the new hypervisor's id, and every later path is built from it.
            String hv = "/api/hypervisor/" + vcenter.register(admin, "vc1");

            // The test server's inventory has four VMs, and the first of them is the one browsed
            // for vNICs below.
            assertEquals(4, expect(200, "GET", hv + "/vm", admin, null).path("vms").size());
            assertTrue(expect(200, "GET", hv, admin, null).at("/links/vmgroups/href").asText().endsWith(hv + "/vmgroup"));
            String vm = hv + "/vm/" + expect(200, "GET", hv + "/vm", admin, null).at("/vms/0/id").asText();
            JsonNode vnic = expect(200, "GET", vm + "/vnic", admin, null).path("vnics").path(0);
            assertTrue(vnic.at("/links/up/href").asText().endsWith(vm + "/vnic"), vnic.toString());
            // not cataloged yet: the catalog view's list of unprotected VMs is empty
            assertEquals(0, expect(200, "GET", hv + "/vm?from=hlo&filter=" + URLEncoder.encode(
                    "[{\"property\":\"unprotected\",\"op\":\"=\",\"value\":\"true\"}]", StandardCharsets.UTF_8), admin, null).path("vms").size());
            JsonNode hosts = expect(200, "GET", hv + "/host", admin, null).path("hosts");
            assertEquals(4, hosts.size(), hosts.toString());
            assertEquals("DC0_C0", expect(200, "GET", hv + "/cluster", admin, null).path("clusters").path(0).path("name").asText());
            assertEquals("LocalDS_0", expect(200, "GET", hv + "/volume", admin, null).path("volumes").path(0).path("name").asText());
            String host = hv + "/host/" + hosts.path(0).path("id").asText();
            assertTrue(expect(200, "GET", host + "/network", admin, null).toString().contains("\"VM Network\""));
            assertEquals("DC0", expect(200, "GET", hv + "/vmcontent", admin, null).path("contents").path(0).path("name").asText());
            assertEquals("DC0", expect(200, "GET", hv + "/storagecontent", admin, null).path("contents").path(0).path("name").asText());
            // The host-level vmcontent and storagecontent lists are empty, while the
            // hypervisor-level lists start at DC0.
            assertEquals(0, expect(200, "GET", host + "/vmcontent", admin, null).path("contents").size());
            assertEquals(0, expect(200, "GET", host + "/storagecontent", admin, null).path("contents").size());

            JsonNode created = expect(201, "POST", hv + "/tagcategory", admin, Map.of("name", "tier", "cardinality", "SINGLE",
                    "associableTypes", List.of("VirtualMachine")));
            // convertValue turns the JSON array into a List so it can be compared with List.of.
            assertEquals(List.of("VirtualMachine"), JSON.convertValue(created.path("associableTypes"), List.class), created.toString());
            String category = created.path("id").asText();
            expect(201, "POST", hv + "/tag", admin, Map.of("name", "gold", "categoryId", category));
            assertEquals("tier", expect(200, "GET", hv + "/tagcategory", admin, null).path("categories").path(0).path("name").asText());
            JsonNode tag = expect(200, "GET", hv + "/tag", admin, null).path("tags").path(0);
            assertEquals("gold", tag.path("name").asText(), tag.toString());
            assertTrue(tag.path("links").path("tagcategory").path("href").asText().endsWith("/tagcategory/" + category), tag.toString());

            // statusHref is absolute, so below it is cut from "/api/" onward to a path.
            String status = expect(200, "POST", hv + "?action=test", admin, Map.of("adminUsername", VCenterTestServer.USER,
                    "adminPassword", VCenterTestServer.PASSWORD)).path("statusHref").asText();
            JsonNode tested = expect(200, "GET", status.substring(status.indexOf("/api/")), admin, null);
            // Polls every 500 ms for up to 30 s until testsComplete is true.
            for (long end = System.currentTimeMillis() + 30_000; !tested.path("testsComplete").asBoolean() && System.currentTimeMillis() < end; ) {
                Thread.sleep(500);
                tested = expect(200, "GET", status.substring(status.indexOf("/api/")), admin, null);
            }
            JsonNode permissions = tested.path("configGroups").path(0).path("tests");
            // The size check keeps the SUCCESS loop below from passing on an empty list.
            assertTrue(permissions.size() > 0, tested.toString());
            for (JsonNode permission : permissions) {
                assertEquals("SUCCESS", permission.path("status").asText(), permission.toString());
            }
            assertEquals("vc1renamed", expect(200, "PUT", hv, admin, Map.of("name", "vc1renamed")).path("name").asText());
            // The catalog job runs under the new name so that the catalog view then shows
            // vc1renamed.
            runJob(admin, Map.of("name", "vc1catalog" + System.nanoTime(), "type", "serviceprovider.catalog.hypervisor", "spec",
                    Map.of("source", List.of(Map.of("href", base() + hv, "name", "vc1renamed")), "option", Map.of())), Map.of());
            assertTrue(expect(200, "GET", "/api/hypervisor/?from=hlo", admin, null).toString().contains("\"vc1renamed\""));
            // After DELETE the live resource is gone (404), and the catalog view must also drop
            // the renamed hypervisor.
            expect(204, "DELETE", hv, admin, null);
            expect(404, "GET", hv, admin, null);
            JsonNode cataloged = expect(200, "GET", "/api/hypervisor/?from=hlo", admin, null);
            assertFalse(cataloged.toString().contains("\"vc1renamed\""), cataloged.toString());
        }
    }

    /** A recovery point read from the catalog view names itself with the same from. */
    @Test
    void recoveryPointSelfLinkKeepsTheFrom() throws Exception {
        String admin = adminSession(), point = "rp" + System.nanoTime();
        // The recovery point is written straight into the recovery catalog with a unique key, so
        // no job is needed to read it.
        insertCatalog("recovery", "RecoveryPoint", point, 1L, true, "{\"primaryKey\":\"" + point + "\",\"sessionId\":1}");
        JsonNode read = expect(200, "GET", "/api/hypervisor/1/recoverypoint/" + point + "?from=hlo", admin, null);
        // The self href must carry ?from=hlo, so a client following it reads the same catalog view
        // again.
        assertEquals(base() + "/api/hypervisor/1/recoverypoint/" + point + "?from=hlo", read.path("links").path("self").path("href").asText(), read.toString());
    }
}
