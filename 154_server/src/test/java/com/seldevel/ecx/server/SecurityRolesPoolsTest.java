package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Job 3: roles (with permissions of the catalogue) and resource pools through /api/security:
 * create (an empty or taken role name is refused), list (with a name filter), change and delete.
 */
class SecurityRolesPoolsTest extends ServerTestBase {

    @Test
    void rolesAndResourcePools() throws Exception {
        String admin = adminSession();
        String name = "rp" + System.currentTimeMillis();

        String role = "/api/security/role/" + expect(201, "POST", "/api/security/role", admin,
                Map.of("name", name, "description", "d", "permissionIds", List.of("role.view", "resourcepool.view"))).at("/links/self/href").asText().replaceAll(".*/", "");
        assertEquals(404, call("POST", "/api/security/role", admin, Map.of("name", name + "x", "permissionIds", List.of("no.such"))).statusCode());
        assertEquals("XSBDuplicateRoleException", expect(400, "POST", "/api/security/role", admin,
                Map.of("name", name, "permissionIds", List.of("role.view"))).path("id").asText());
        assertEquals("XSBRoleNameNotValidException", expect(400, "POST", "/api/security/role", admin,
                Map.of("name", "", "permissionIds", List.of("role.view"))).path("id").asText());
        assertTrue(expect(200, "GET", "/api/security/role?filter=" + nameFilter(name), admin, null).toString().contains(name));
        JsonNode changed = expect(200, "PUT", role, admin, Map.of("name", name + "b", "description", "e", "permissionIds", List.of("role.view")));
        assertEquals(name + "b", changed.path("name").asText());
        assertEquals("e", changed.path("description").asText());
        expect(204, "DELETE", role, admin, null);
        assertEquals(404, call("GET", role, admin, null).statusCode());

        HttpResponse<String> created = call("POST", "/api/security/resourcepool", admin, Map.of("name", name, "description", "d",
                "resources", List.of(Map.of("path", "root:0/hypervisor:0", "include", true, "metadata", Map.of("name", "all hypervisors")))));
        assertEquals(201, created.statusCode(), created.body());
        String pool = URI.create(created.headers().firstValue("Location").orElse("")).getPath();
        JsonNode pools = expect(200, "GET", "/api/security/resourcepool?filter=" + nameFilter(name + "*"), admin, null);
        assertEquals(1, pools.path("total").asInt(), pools.toString());
        assertEquals(name + "b", expect(200, "PUT", pool, admin, Map.of("name", name + "b", "description", "e", "resources", List.of())).path("name").asText());
        expect(204, "DELETE", pool, admin, null);
        assertEquals(404, call("GET", pool, admin, null).statusCode());
    }

    private static String nameFilter(String value) {
        return URLEncoder.encode("[{\"property\":\"name\",\"value\":\"" + value + "\",\"op\":\"=\"}]", StandardCharsets.UTF_8);
    }
}
