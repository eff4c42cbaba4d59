package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Job 3 (the parts that run): tenants and personas through /api/security, and the permission
 * check on RBAC paths: a user may view itself but not edit the admin nor create a role (refused as
 * the parts that name XSBAuthorizationException answer it, 401); a listed virtual resource's self answers it as listed.
 */
class SecurityRbacTest extends ServerTestBase {

    @Test
    void tenantsPersonasAndThePermissionCheck() throws Exception {
        String admin = adminSession();
        String name = "r" + System.currentTimeMillis();

        String tenant = "/api/security/tenant/" + expect(201, "POST", "/api/security/tenant", admin, Map.of("name", name, "description", "d",
                "admin", Map.of("name", name + "adm", "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of()))).path("id").asText();
        assertTrue(expect(200, "GET", "/api/security/tenant", admin, null).toString().contains(name));
        assertEquals("e", expect(200, "PUT", tenant, admin, Map.of("name", name, "description", "e")).path("description").asText());
        expect(204, "DELETE", tenant + "?force=true", admin, null);
        assertEquals(404, call("GET", tenant, admin, null).statusCode());

        expect(201, "POST", "/api/security/persona", admin, Map.of("name", name, "description", "d", "permissions", List.of()));
        assertTrue(expect(200, "GET", "/api/security/persona", admin, null).toString().contains(name));

        JsonNode user = expect(201, "POST", "/api/security/user", admin,
                Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of()));
        String own = JSON.readTree(login(name, "Passw0rd!one", null).body()).path("sessionid").asText();
        expect(204, "POST", "/api/security/permission/user.view/action/check", own, Map.of("resourcePath", "root:0/" + user.path("rbacPath").asText()));
        JsonNode refused = expect(401, "POST", "/api/security/permission/user.edit/action/check", own,
                Map.of("resourcePath", "user:0/user:1000"));
        assertEquals("XSBAuthorizationException", refused.path("id").asText());
        assertEquals("XSBAuthorizationException", expect(401, "POST", "/api/security/role", own,
                Map.of("name", name, "permissionIds", List.of("role.view"))).path("id").asText());
        String role = expect(201, "POST", "/api/security/role", admin, Map.of("name", name, "description", "d", "permissionIds", List.of("role.view")))
                .at("/links/self/href").asText().replaceAll(".*/", "");
        JsonNode granted = expect(200, "POST", "/api/security/permissions?action=add", admin, Map.of("rbacPath", "root:0/hypervisor:0",
                "permissions", List.of(Map.of("accountId", user.path("id").asText(), "roleIds", List.of(role)))));
        assertTrue(granted.path("permissions").toString().contains("{\"accountId\":\"" + user.path("id").asText() + "\",\"roleIds\":[\"" + role + "\"]}"),
                granted.toString());
        expect(204, "DELETE", user.at("/links/self/href").asText().replaceAll("^http://[^/]+", ""), admin, null);

        for (JsonNode listed : expect(200, "GET", "/api/security/virtualresource", admin, null).path("virtualresources")) {
            assertEquals(listed, expect(200, "GET", listed.at("/links/self/href").asText().replaceAll("^http://[^/]+", ""), admin, null));
        }
    }
}
