/*
 * As the admin, reads the catalog root, then one supported object filtered by storage type, then
 * checks that an unknown object is refused with 400.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** 015: browsing the storage catalog's supported objects and their catalogued objects. */
class StorageCatalogTest extends ServerTestBase {

    @Test
    void supportedObjectsAreBrowsedAndAnUnknownOneIsRefused() throws Exception {
        String admin = adminSession();
        String catalog = "/api/endeavour/catalog/storage";
        // Matches the compact JSON text, with no spaces around the colon.
        assertTrue(expect(200, "GET", catalog + "/", admin, null).toString().contains("\"name\":\"volume\""));
        assertTrue(expect(200, "GET", catalog + "/volume?storageType=pure", admin, null).path("catalogObjects").isArray());
        // call, unlike expect, gives the raw response, so the status is checked here.
        assertEquals(400, call("GET", catalog + "/nosuchobject", admin, null).statusCode());
    }
}
