/*
 * Fetches JSON from "/aws" through the inherited getRemote and maps each entry's id to its siteId.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

public class HypervisorCloudRestClient extends RestClient {
	public HypervisorCloudRestClient() {
	}

	public Map<String, String> getClouds(String clientSessionId) {
		
		JsonNode siteNodes = getRemote("/aws", JsonNode.class, clientSessionId);
		Map<String, String> clouds = new HashMap<String, String>();
		// If "awss" is absent, path() gives a missing node, so the loop runs zero times and the
		// map is empty; a repeated id keeps the last siteId seen.
		for (JsonNode siteNode : siteNodes.path("awss")) {
			String id = siteNode.get("id").asText();
			String siteId = siteNode.get("siteId").asText();
			clouds.put(id, siteId);
		}
		return clouds;
	}
}
