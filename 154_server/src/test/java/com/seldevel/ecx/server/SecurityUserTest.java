package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** Job 2: a user's life through /api/security/user; a second user of a taken name is refused. */
class SecurityUserTest extends ServerTestBase {

    @Test
    void userIsCreatedChangedLockedAndDeleted() throws Exception {
        String admin = adminSession();
        String name = "u" + System.currentTimeMillis();
        JsonNode created = expect(201, "POST", "/api/security/user", admin,
                Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of()));
        String user = "/api/security/user/" + created.at("/links/self/href").asText().replaceAll(".*/", "");
        assertEquals("XSBDuplicateUserException", expect(400, "POST", "/api/security/user", admin,
                Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of())).path("id").asText());
        JsonNode read = expect(200, "GET", user, admin, null);
        assertEquals(name, read.path("name").asText());
        assertEquals(read.path("permissions"), expect(200, "PUT", user, admin, Map.of("name", name, "permissions", read.path("permissions"))).path("permissions"));
        assertTrue(expect(200, "GET", "/api/security/user", admin, null).toString().contains(name));

        expect(204, "POST", user + "?action=changePassword", admin, Map.of("oldPassword", "Passw0rd!one", "newPassword", "Passw0rd!two"));
        assertEquals(401, login(name, "Passw0rd!one", null).statusCode());
        String own = JSON.readTree(login(name, "Passw0rd!two", null).body()).path("sessionid").asText();
        expect(204, "POST", user + "?action=changeUsername", own, Map.of("oldUsername", name, "newUsername", name + "b"));
        assertEquals(name + "b", expect(200, "GET", user, admin, null).path("name").asText());

        assertTrue(expect(200, "POST", user + "?action=expirePassword", admin, null).path("passwordExpired").asBoolean());
        assertTrue(expect(200, "POST", user + "?action=lock", admin, null).path("accountLocked").asBoolean());
        assertEquals(401, login(name + "b", "Passw0rd!two", null).statusCode());
        expect(200, "POST", user + "?action=unlock", admin, null);
        assertTrue(expect(200, "POST", user + "?action=disable", admin, null).path("accountDisabled").asBoolean());
        expect(200, "POST", user + "?action=enable", admin, null);
        assertEquals(200, login(name + "b", "Passw0rd!two", null).statusCode());

        expect(204, "DELETE", user, admin, null);
        assertEquals(404, call("GET", user, admin, null).statusCode());
    }
}
