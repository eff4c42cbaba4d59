/*
 * Lists sites by reading the client's empty relative path and turning each entry of the response's
 * "sites" array into a VersionCopySite holding its id and name. A response without a sites array
 * gives an empty list, because path returns a missing node whose iteration yields nothing.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageSiteRestClient extends RestClient {
	
	@Autowired
	private EnumMessageSource logMessages;


	public List<VersionCopySite> getSites(String clientSessionId) {
		JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);

		List<VersionCopySite> sites = new ArrayList<>();
		for (JsonNode siteNode: siteNodes.path("sites")) {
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
