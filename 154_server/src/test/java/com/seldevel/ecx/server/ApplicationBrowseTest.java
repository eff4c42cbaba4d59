package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The application (database) browser of 003 over the application catalog: an application type with
 * its links, its instances (whatever other tests catalogued), and an unknown type.
 */
class ApplicationBrowseTest extends ServerTestBase {

    @Test
    void browsesAnApplicationTypeAndRefusesAnUnknownOne() throws Exception {
        String admin = adminSession();
        JsonNode sql = expect(200, "GET", "/api/application/sql", admin, null);
        assertEquals("sql", sql.path("type").asText());
        assertEquals("root:0/app:0/app.type:sql", sql.path("rbacPath").asText());
        String instances = sql.path("links").path("instances").path("href").asText();
        assertTrue(instances.endsWith("/api/application/sql/instance"), sql.toString());

        JsonNode list = expect(200, "GET", "/api/application/sql/instance", admin, null);
        assertEquals(list.path("instances").size(), list.path("total").asInt(), list.toString());
        assertTrue(list.path("instances").isArray(), list.toString());

        assertEquals("InvalidApplicationTypeException",
                expect(400, "GET", "/api/application/nosuch", admin, null).path("id").asText());
    }
}
