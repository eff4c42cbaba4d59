package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The per-type application controllers of 004-007 (Caché, Oracle, SAP HANA, SQL) at
 * /api/application/{iscache,oracle,saphana,sql}, over the info beans the start registers: each serves
 * its type and instances (Oracle's homes only 005 serves), while 003's generic controllers still
 * serve the other types and the actions the per-type ones lack.
 */
class ApplicationTypeControllersTest extends ServerTestBase {

    @Test
    void perTypeControllersServeTheirTypes() throws Exception {
        String admin = adminSession();
        for (String type : List.of("iscache", "oracle", "saphana", "sql")) {
            JsonNode application = expect(200, "GET", "/api/application/" + type, admin, null);
            assertEquals(type, application.path("type").asText(), application.toString());
            assertTrue(application.path("links").path("instances").path("href").asText()
                    .endsWith("/api/application/" + type + "/instance"), application.toString());
            assertTrue(expect(200, "GET", "/api/application/" + type + "/instance", admin, null).path("total").isInt());
        }
        assertTrue(expect(200, "GET", "/api/application/oracle/oraclehome", admin, null).path("total").isInt());
        assertEquals("db2", expect(200, "GET", "/api/application/db2", admin, null).path("type").asText());
        // an action only the generic controller has, on a type that has its own controller
        assertTrue(expect(200, "GET", "/api/application/sql/logbackupstatus", admin, null).path("results").isArray());
    }
}
