package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Asks the resource manager API (/api/resourcemanager, over the "recovery" catalog) for the
 * managers, the catalogued resource tokens and the version history of the tokens and of the storage manager.
 */
class ResourceManagerTest extends ServerTestBase {

    @Test
    void tokensAndVersionHistoriesAnswer() throws Exception {
        String session = adminSession();
        for (String path : new String[] { "/resourcetoken", "/resourcetokens/version", "/STORAGE/version" }) {
            JsonNode answer = expect(200, "GET", "/api/resourcemanager" + path, session, null);
            assertTrue(answer.path("elements").isArray(), path + ": " + answer);
            assertTrue(answer.path("links").path("self").path("href").asText().contains("/api/resourcemanager"), path + ": " + answer);
        }
    }

    /** Each resource manager (147's hypervisor and storage managers) keeps its record from the start. */
    @Test
    void theManagersOfEachTypeAreListed() throws Exception {
        String session = adminSession();
        JsonNode managers = expect(200, "GET", "/api/resourcemanager/", session, null).path("elements");
        assertEquals("HYPERVISOR", managers.path(0).path("resourceManagerType").asText(), managers.toString());
        assertEquals("STORAGE", managers.path(1).path("resourceManagerType").asText(), managers.toString());
        assertEquals("HYPERVISOR", expect(200, "GET", "/api/resourcemanager/HYPERVISOR", session, null).path("resourceManagerType").asText());
        expect(404, "GET", "/api/resourcemanager/NOSUCH", session, null);
    }
}
