/*
 * Signs in as admin, then checks the hypervisor catalog's root listing, its vm object's catalogued
 * objects and the refusal of an unsupported object name, all through the REST API.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** 013: browsing the hypervisor catalog's supported objects and their catalogued objects. */
class HypervisorCatalogTest extends ServerTestBase {

    @Test
    void supportedObjectsAreBrowsedAndAnUnknownOneIsRefused() throws Exception {
        String admin = adminSession();
        String catalog = "/api/endeavour/catalog/hypervisor";
        // Matches the whole answer as text, so a vm entry nested anywhere passes.
        assertTrue(expect(200, "GET", catalog + "/", admin, null).toString().contains("\"name\":\"vm\""));
        assertTrue(expect(200, "GET", catalog + "/vm", admin, null).path("catalogObjects").isArray());
        assertEquals(400, call("GET", catalog + "/nosuchobject", admin, null).statusCode());
    }
}
