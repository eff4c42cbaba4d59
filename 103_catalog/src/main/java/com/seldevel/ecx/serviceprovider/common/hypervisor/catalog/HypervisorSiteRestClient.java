/*
 * Reads sites from a REST endpoint: getSites fetches the JSON at the client's base path with the
 * caller's session and turns each element of its "sites" array into a VersionCopySite with that
 * element's id and name text, in response order.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;

public class HypervisorSiteRestClient extends RestClient {
    public List<VersionCopySite> getSites(String clientSessionId) {
        JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
        List<VersionCopySite> sites = new ArrayList<VersionCopySite>();
        // path() yields a missing node when there is no "sites" field, so the loop runs zero times
        // and an empty list is returned.
        for (JsonNode siteNode : siteNodes.path("sites")) {
            VersionCopySite site = new VersionCopySite();
            String id = siteNode.get("id").asText();
            String name = siteNode.get("name").asText();
            site.setId(id);
            site.setName(name);
            sites.add(site);
        }
        return sites;
    }
}
