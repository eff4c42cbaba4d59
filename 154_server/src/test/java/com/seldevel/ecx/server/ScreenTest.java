package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** Job: GET /api/screen/ lists the screens of the new UI that the caller may view. */
class ScreenTest extends ServerTestBase {

    @Test
    void adminSeesTheScreens() throws Exception {
        JsonNode screens = expect(200, "GET", "/api/screen/", adminSession(), null);
        assertTrue(screens.toString().contains("\"Jobs\""), screens.toString());
        assertEquals(7, screens.path("total").asInt(), screens.toString());
    }

    @Test
    void userWithoutPermissionsSeesNoScreens() throws Exception {
        String admin = adminSession();
        String name = "v" + System.nanoTime();
        JsonNode user = expect(201, "POST", "/api/security/user", admin,
                Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of()));
        String own = JSON.readTree(login(name, "Passw0rd!one", null).body()).path("sessionid").asText();
        assertEquals(0, expect(200, "GET", "/api/screen/", own, null).path("total").asInt());
        expect(204, "DELETE", user.at("/links/self/href").asText().replaceAll("^http://[^/]+", ""), admin, null);
    }
}
