/*
 * Fetches the site list from the REST client's base endpoint and maps each entry of its "sites"
 * array into a VersionCopySite that holds only id and name.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.type.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sites (id and name) from the site REST API (loopback).
 */
public class IBMSVCSiteRestClient extends RestClient {

	public List<VersionCopySite> getSites(final String clientSessionId) {
		// The empty path sends the request to the client's configured base URL, with the caller's
		// session id.
		final JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
		final List<VersionCopySite> sites = new ArrayList<VersionCopySite>();
		// path() yields a missing node rather than null, so a response without "sites" gives an
		// empty list, and a missing id or name becomes an empty string.
		for (final JsonNode siteNode : siteNodes.path("sites")) {
			VersionCopySite site = new VersionCopySite();
			site.setId(siteNode.path("id").asText());
			site.setName(siteNode.path("name").asText());
			sites.add(site);
		}
		return sites;
	}
}
