/*
 * Maps each cloud entry from the remote "/aws" endpoint by its id to its siteId, using a native
 * admin session that is opened for each call and deleted in the finally block even when the call
 * or the parsing throws.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationCloudRestClient extends RestClient {
	
	@Autowired
	private AuthService authService;
	
	@SuppressWarnings("unchecked")
	public Map<String, String> getClouds() {
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();
		try {
			String clientSessionId = sessId.getID();
			JsonNode responseNode = getRemote("/aws", JsonNode.class, clientSessionId);
			Map<String, String> clouds = new HashMap<>();
			// An absent "awss" field yields an empty node, so the map then comes back empty; a
			// repeated id keeps the last siteId seen.
			for(JsonNode cloudNode : responseNode.path("awss")) {
				String id = cloudNode.get("id").asText();
				String siteId = cloudNode.get("siteId").asText();
				clouds.put(id, siteId);
			}
			return clouds;
		} finally {
			authService.deleteSession(sessId);
		}
	}	
}
