/*
 * Reads the site list from a REST endpoint through the inherited getRemote call and turns each
 * entry of the response's "sites" array into a VersionCopySite. Only id and name are copied, both
 * as text.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.type.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXSiteRestClient extends RestClient {
	
	private @Autowired EnumMessageSource logMessages;
	
	
	/**
	 * Retrieves a list of sites
	 * @param clientSessionId session used for the request
	 * @return the sites with their id and name
	 */
	public List<VersionCopySite> getSites(final String clientSessionId) {
		final JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
		final List<VersionCopySite> sites = new ArrayList<VersionCopySite>();
		// path returns a missing node when "sites" is absent, and iterating it yields nothing, so
		// the method then returns an empty list.
		for(final JsonNode siteNode : siteNodes.path("sites")) {
			VersionCopySite site = new VersionCopySite();
			// Each entry needs both id and name, because get returns null for a missing field and
			// asText would then throw.
			final String id = siteNode.get("id").asText();
			final String name = siteNode.get("name").asText();

			site.setId(id);
			site.setName(name);
			
			sites.add(site);
		}
		
		// Sites keep the order in which the response lists them.
		return sites;
	}
}
