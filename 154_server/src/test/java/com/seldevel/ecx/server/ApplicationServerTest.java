package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The application server registry of 008 (over 099's registrar): its server kinds (038's SAP HANA,
 * 037's Caché), and a registration, which first checks that the server answers over SSH. No SSH
 * server listens on this machine, so the registration is refused and nothing is stored; a
 * registration without any credential is refused before that.
 */
class ApplicationServerTest extends ServerTestBase {

    @Test
    void registrationChecksTheServerAndItsCredential() throws Exception {
        String admin = adminSession();
        JsonNode types = expect(200, "GET", "/api/appserver/types", admin, null).path("applicationServerTypes");
        assertTrue(types.toString().contains("\"SAPHANA\"") && types.toString().contains("\"ISCACHE\""), types.toString());

        String user = expect(201, "POST", "/api/identity/user", admin,
                Map.of("name", "hana" + System.nanoTime(), "username", "hana", "password", "pw", "type", "system"))
                .path("links").path("self").path("href").asText();
        Map<String, Object> server = Map.of("name", "hana1", "hostAddress", "localhost", "applicationType", "saphana",
                "osType", "linux", "addToCatJob", false);

        assertEquals("ApplicationServerInvalidArgumentException",
                expect(400, "POST", "/api/appserver/", admin, server).path("id").asText());

        Map<String, Object> withUser = new HashMap<>(server);
        withUser.put("osuser", Map.of("href", user));
        assertEquals("RemoteExecutorSshException", expect(500, "POST", "/api/appserver/", admin, withUser).path("id").asText());
        assertEquals(0, expect(200, "GET", "/api/appserver/", admin, null).path("total").asInt());
    }
}
