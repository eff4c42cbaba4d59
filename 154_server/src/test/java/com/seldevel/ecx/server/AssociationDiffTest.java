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
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"));
                PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_catalog (catalog, kind, pk, session_id, base, json) "
                        + "VALUES ('hypervisor', 'HypervisorVirtualMachineDTO', ?, NULL, true, ?)")) {
            insert.setString(1, vm);
            insert.setString(2, "{\"primaryKey\":\"" + vm + "\",\"id\":\"" + vm + "\",\"name\":\"" + vm + "\",\"metadataPath\":\"" + path + "\"}");
            insert.executeUpdate();
        }
        List<Map<String, String>> resources = List.of(Map.of("href", base() + "/api/hypervisor/1/vm/" + vm, "id", vm, "metadataPath", path));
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
}
