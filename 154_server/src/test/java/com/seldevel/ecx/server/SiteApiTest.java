/*
 * Checks through the API, as admin, the default site made at first start, then registers a storage
 * at that site. It picks the site flagged defaultSite from the site list, matches its id and name
 * against the settings, follows its self link back to the same object, and expects 404 for an
 * unknown id. A registration with a new identity user, that site's id and an unresolvable host is
 * refused with a StorageProviderException naming the host, which shows the site check was passed.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 153: the default site, created at first start from the settings, served at /api/site (the list and one
 * site by its self link); a storage registration at that site gets past the site check to the storage's
 * address, where no storage answers.
 */
class SiteApiTest extends ServerTestBase {

    @Test
    void theDefaultSiteIsServedAndTakesRegistrations() throws Exception {
        String admin = adminSession();
        JsonNode defaultSite = null;
        // If several entries were flagged, the last would be kept; if none is flagged, the null
        // fails the check below.
        for (JsonNode site : expect(200, "GET", "/api/site", admin, null).path("sites")) {
            if (site.path("defaultSite").asBoolean()) {
                defaultSite = site;
            }
        }
        assertNotNull(defaultSite);
        String id = setting("xsb.site.default.id");
        assertEquals(id, defaultSite.path("id").asText(), defaultSite.toString());
        assertEquals(setting("xsb.site.default.name"), defaultSite.path("name").asText(), defaultSite.toString());

        // getPath drops scheme, host and port, so the self href can be passed like the other
        // relative paths.
        String self = URI.create(defaultSite.path("links").path("self").path("href").asText()).getPath();
        assertEquals("/api/site/" + id, self);
        assertEquals(defaultSite, expect(200, "GET", self, admin, null));
        expect(404, "GET", "/api/site/999997", admin, null);

        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "siteuser", "username", "sdk", "password", "pw"))
                .path("links").path("self").path("href").asText();
        // The .invalid host never resolves, so the provider's first call fails and its description
        // names that host.
        JsonNode unreachable = expect(400, "POST", "/api/storage/?action=register&type=awsebs", admin, Map.of("name", "sdk2",
                "hostAddress", "nosuchsitestorage.invalid", "portNumber", 8443, "sslConnection", true, "user", Map.of("href", user),
                "siteId", id));
        assertEquals("StorageProviderException", unreachable.path("id").asText(), unreachable.toString());
        assertTrue(unreachable.path("description").asText().contains("nosuchsitestorage.invalid"), unreachable.toString());
    }
}
