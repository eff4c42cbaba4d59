/*
 * Fetches the site list from a remote endpoint as JSON and maps each entry to a VersionCopySite
 * that holds only its id and name.
 */
package com.seldevel.ecx.api.application.query;

import com.seldevel.ecx.api.application.versioncopy.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSiteRestClient extends RestClient {
    public List<VersionCopySite> getSites(String clientSessionId) {
        JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
        List<VersionCopySite> sites = new ArrayList<VersionCopySite>();
        // path() yields a missing node when there is no sites field, so the loop runs zero times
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
