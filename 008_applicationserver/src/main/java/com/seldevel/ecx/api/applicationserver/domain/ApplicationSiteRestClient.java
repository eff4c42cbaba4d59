/*
 * Fetches the list of sites from a remote service and returns each site's id and name as
 * VersionCopySite objects. getSites logs in as the native admin user and calls the client's base
 * path with that session. It deletes the session in a finally block, so the session is removed
 * even when the call or the parsing throws.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.seldevel.ecx.api.application.versioncopy.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationSiteRestClient extends RestClient {

	@Autowired
	private AuthService authService;
	
	public List<VersionCopySite> getSites() {
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();
		try {
			String clientSessionId = sessId.getID();
			JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
			List<VersionCopySite> sites = new ArrayList<>();
			// path returns a missing node when the response has no sites field, and iterating that
			// node yields nothing, giving an empty list.
			for (JsonNode siteNode: siteNodes.path("sites")) {
				VersionCopySite site = new VersionCopySite();
				String id = siteNode.get("id").asText();
				String name = siteNode.get("name").asText();
				site.setId(id);
				site.setName(name);
				sites.add(site);
			}
			return sites;
		} finally {
			authService.deleteSession(sessId);
		}
	}
}
