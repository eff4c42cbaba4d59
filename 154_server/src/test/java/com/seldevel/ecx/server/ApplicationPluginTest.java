package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The Oracle (122), file system (124) and SQL Server (125) plug-ins as the start wires them: their
 * server kinds in 008's types list, and 089's catalog job handing each type to its plug-in. No agent
 * host is registered: the Oracle and file system catalog tasks fail on the empty source; the SQL job
 * resolves its selected server through 125 (whose catalog task then fails, the server being unknown).
 */
class ApplicationPluginTest extends ServerTestBase {

    @Test
    void typesListNamesThePlugins() throws Exception {
        String types = expect(200, "GET", "/api/appserver/types", adminSession(), null).path("applicationServerTypes").toString();
        assertTrue(types.contains("\"Oracle\"") && types.contains("\"osvolume\"") && types.contains("\"SQL\""), types);
    }

    @Test
    void catalogJobReachesEachPlugin() throws Exception {
        String admin = adminSession();
        assertCatalog(admin, Map.of("applicationtype", "oracle"), "Application Inventory (Oracle)");
        assertCatalog(admin, Map.of("applicationtype", "osvolume"), "server");
        Map<String, Object> source = Map.of("href", base() + "/api/appserver/1001", "resourceType", "appserver",
                "id", "1001", "include", true, "metadata", Map.of("name", "sql1"));
        assertCatalog(admin, Map.of("applicationtype", "sql", "source", List.of(source)), "Application Inventory (SQL) (sql1)");
    }

    /** Runs a catalog job of the spec: resolve completes, the plug-in's task fails, the session is PARTIAL. */
    private static void assertCatalog(String admin, Map<String, Object> spec, String taskType) throws Exception {
        String name = "catalog" + System.nanoTime();
        String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", name,
                "type", "com.seldevel.ecx.serviceprovider.catalog.application", "spec", spec)).path("id").asText();
        String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                Map.of("name", name, "policyId", policy)).path("id").asText();
        String session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin, Map.of())
                .path("lastSessionId").asText();

        JsonNode ended = endedSession(session, admin);
        assertEquals("PARTIAL", ended.path("status").asText(), ended.toString());
        JsonNode tasks = expect(200, "GET", session + "/task", admin, null).path("tasks");
        assertEquals("COMPLETED", tasks.path(0).path("status").asText(), tasks.toString());
        assertEquals(taskType, tasks.path(1).path("type").asText(), tasks.toString());
        assertEquals("FAILED", tasks.path(1).path("status").asText(), tasks.toString());
    }
}
