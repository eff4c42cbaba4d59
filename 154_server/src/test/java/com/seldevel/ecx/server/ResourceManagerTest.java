package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Asks the resource manager API (/api/resourcemanager, over the "recovery" catalog) for the
 * catalogued resource tokens and the version history of the tokens and of the storage manager.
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
}
