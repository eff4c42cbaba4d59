package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The cloud provider registry (/api/cloud, 010): the list, the schema of the cloud types and of one
 * provider (read from cloudprovider.schema), a registration without an access key refused, and an
 * unknown provider not found.
 */
class CloudApiTest extends ServerTestBase {

    @Test
    void registrySchemaAndRefusals() throws Exception {
        String session = adminSession();
        assertTrue(expect(200, "GET", "/api/cloud/", session, null).path("clouds").isArray());
        JsonNode types = expect(200, "GET", "/api/cloud/schema", session, null).path("links");
        assertTrue(types.has("s3") && types.has("compute"), types.toString());
        JsonNode generic = expect(200, "GET", "/api/cloud/schema?type=s3&provider=generic", session, null);
        assertEquals("hostname", generic.path("parameters").path(0).path("name").asText(), generic.toString());
        expect(400, "POST", "/api/cloud/", session, Map.of("name", "c1", "type", "s3", "provider", "generic"));
        assertEquals("CloudProviderDoesNotExistException",
                expect(404, "GET", "/api/cloud/12345", session, null).path("id").asText());
    }
}
