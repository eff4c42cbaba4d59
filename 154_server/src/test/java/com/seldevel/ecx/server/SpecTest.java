package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** SLA policies (storage profiles): created (not twice under one name), listed, read, changed and deleted; a missing one is not found. */
class SpecTest extends ServerTestBase {

    @Test
    void storageProfilesAreCreatedListedReadChangedAndDeleted() throws Exception {
        String admin = adminSession();
        String name = "sla" + System.currentTimeMillis();
        String profile = "/api/spec/storageprofile/" + expect(201, "POST", "/api/spec/storageprofile", admin,
                Map.of("name", name, "type", "storageprofile", "subType", "vmware", "description", "first", "spec", Map.of("simple", true)))
                .path("id").asText();
        assertTrue(expect(200, "GET", "/api/spec/storageprofile", admin, null).toString().contains(name));
        assertEquals("StorageProfileNameAlreadyExistException", expect(400, "POST", "/api/spec/storageprofile", admin,
                Map.of("name", name, "type", "storageprofile", "subType", "vmware", "spec", Map.of("simple", true))).path("id").asText());
        assertEquals("first", expect(200, "GET", profile, admin, null).path("description").asText());

        expect(200, "PUT", profile, admin,
                Map.of("name", name, "type", "storageprofile", "subType", "vmware", "description", "second", "spec", Map.of("simple", false)));
        assertEquals("second", expect(200, "GET", profile, admin, null).path("description").asText());

        expect(204, "DELETE", profile, admin, null);
        assertEquals("StorageProfileDoesNotExistException", expect(404, "GET", profile, admin, null).path("id").asText());
        assertTrue(!expect(200, "GET", "/api/spec/storageprofile", admin, null).toString().contains(name));
    }
}
