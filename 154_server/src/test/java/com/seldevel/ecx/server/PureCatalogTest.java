/*
 * Browses the purestorage catalog: its root must name a host object, the host listing must hold a
 * catalogObjects array, and an unknown object is refused.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** 014: browsing the Pure storage catalog's supported objects and their catalogued objects. */
class PureCatalogTest extends ServerTestBase {

    @Test
    void supportedObjectsAreBrowsedAndAnUnknownOneIsRefused() throws Exception {
        String admin = adminSession();
        String catalog = "/api/endeavour/catalog/purestorage";
        assertTrue(expect(200, "GET", catalog + "/", admin, null).toString().contains("\"name\":\"host\""));
        assertTrue(expect(200, "GET", catalog + "/host", admin, null).path("catalogObjects").isArray());
        // call returns the raw response, so the 400 status is read from it directly.
        assertEquals(400, call("GET", catalog + "/nosuchobject", admin, null).statusCode());
    }
}
