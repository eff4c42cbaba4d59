package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 017's hypervisor API (/api/hypervisor) over 103's registrar and catalog: the registry is listed,
 * a registration whose type no hypervisor plug-in accepts is refused before any host is called, and
 * the catalog view (?from=hlo) lists the cataloged hypervisors and refuses a non-numeric id.
 */
class HypervisorApiTest extends ServerTestBase {

    @Test
    void registryIsListedAndAnUnknownTypeIsRefused() throws Exception {
        String admin = adminSession();
        JsonNode list = expect(200, "GET", "/api/hypervisor/", admin, null);
        assertTrue(list.path("hypervisors").isArray(), list.toString());
        JsonNode refused = expect(400, "POST", "/api/hypervisor/", admin, Map.of("name", "hv1",
                "hostAddress", "localhost", "type", "nosuchhypervisor"));
        assertEquals("XSBPluginNotFoundException", refused.path("id").asText(), refused.toString());
    }

    @Test
    void catalogViewListsHypervisorsAndRefusesABadId() throws Exception {
        String admin = adminSession();
        JsonNode cataloged = expect(200, "GET", "/api/hypervisor/?from=hlo", admin, null);
        assertTrue(cataloged.path("hypervisors").isArray(), cataloged.toString());
        assertEquals(400, call("GET", "/api/hypervisor/notanumber?from=hlo", admin, null).statusCode());
    }
}
