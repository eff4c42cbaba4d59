package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Options applied to and removed from a catalogued VM (017 through 102's association manager) are
 * recorded in the option change history (081), which /api/resource/association lists (025).
 */
class AssociationDiffTest extends ServerTestBase {

    @Test
    void optionChangesOnAVmAreListedAsDiffs() throws Exception {
        String admin = adminSession();
        String vm = "vm" + System.nanoTime(), path = "/MS:1/VM:" + vm;
        List<Map<String, String>> resources = catalogVm(vm, path);
        expect(201, "POST", "/api/hypervisor/?action=applyOptions&from=hlo", admin,
                Map.of("resources", resources, "options", Map.of("makepermanent", "enabled"), "subtype", "vmware"));
        expect(204, "POST", "/api/hypervisor/?action=removeOptions&from=hlo", admin, Map.of("resources", resources, "subtype", "vmware"));

        JsonNode diffs = expect(200, "GET", "/api/resource/association/diff/option", admin, null).path("diffs");
        StringBuilder changes = new StringBuilder();
        for (JsonNode diff : diffs) {
            if (path.equals(diff.path("metadataPath").asText())) {
                changes.append(diff.path("added").path(0).path("key").asText()).append(diff.path("removed").path(0).path("key").asText()).append(';');
            }
        }
        assertEquals("makepermanent;makepermanent;", changes.toString(), diffs.toString());
    }

    /**
     * An SLA policy applied to a catalogued VM (017, 102), then taken off again by applying none, is
     * recorded in the SLA change history (081) that /api/resource/association lists; a sibling VM whose path
     * merely starts with the VM's path ("/MS:1/VM:x" and "/MS:1/VM:x0") keeps its own SLA.
     */
    @Test
    void slaPolicyChangesOnAVmAndAStorageAreListedAsDiffs() throws Exception {
        String admin = adminSession();
        String name = "gold" + System.nanoTime();
        long sla = expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", name, "type", "storageprofile",
                "subType", "vmware", "spec", Map.of("simple", true))).path("id").asLong();
        List<Map<String, Object>> profiles = List.of(Map.of("id", sla, "name", name, "href", base() + "/api/spec/storageprofile/" + sla));

        String vm = "vm" + System.nanoTime(), vmPath = "/MS:1/VM:" + vm, siblingPath = vmPath + "0";
        // a sibling VM whose path merely starts with the VM's path keeps its own SLA throughout
        expect(201, "POST", "/api/hypervisor/?action=applyStorageProfiles&from=hlo", admin,
                Map.of("resources", catalogVm(vm + "0", siblingPath), "storageProfiles", profiles, "subtype", "vmware"));
        List<Map<String, String>> vms = catalogVm(vm, vmPath);
        expect(201, "POST", "/api/hypervisor/?action=applyStorageProfiles&from=hlo", admin,
                Map.of("resources", vms, "storageProfiles", profiles, "subtype", "vmware"));
        expect(201, "POST", "/api/hypervisor/?action=applyStorageProfiles&from=hlo", admin,
                Map.of("resources", vms, "storageProfiles", List.of(), "subtype", "vmware"));

        JsonNode diffs = expect(200, "GET", "/api/resource/association/diff/profile", admin, null).path("diffs");
        StringBuilder changes = new StringBuilder(), sibling = new StringBuilder();
        for (JsonNode diff : diffs) {
            String path = diff.path("metadataPath").asText();
            if (vmPath.equals(path) || siblingPath.equals(path)) {
                (vmPath.equals(path) ? changes : sibling).append(diff.path("included").path("added").path(0).path("name").asText()).append('-')
                        .append(diff.path("included").path("removed").path(0).path("name").asText()).append(';');
            }
        }
        assertEquals(name + "-;-" + name + ";", changes.toString(), diffs.toString());
        assertEquals(name + "-;", sibling.toString(), diffs.toString());
    }

    /** A VM stored in the hypervisor catalog as the inventory stores it; gives it as the resource list of an association call. */
    private static List<Map<String, String>> catalogVm(String vm, String path) throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"));
                PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_catalog (catalog, kind, pk, session_id, base, json) "
                        + "VALUES ('hypervisor', 'HypervisorVirtualMachineDTO', ?, NULL, true, ?)")) {
            insert.setString(1, vm);
            insert.setString(2, "{\"primaryKey\":\"" + vm + "\",\"id\":\"" + vm + "\",\"name\":\"" + vm + "\",\"hypervisorType\":\"vmware\",\"metadataPath\":\"" + path + "\"}");
            insert.executeUpdate();
        }
        return List.of(Map.of("href", base() + "/api/hypervisor/1/vm/" + vm, "id", vm, "metadataPath", path));
    }
}
