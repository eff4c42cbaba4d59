/*
 * Reads the NetApp list from the client's base location in one call and maps each entry's id to
 * its site id, using the session id the caller passes in.
 */
package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

public class ApplicationNetappRestClient extends RestClient{
	/**
	 * 
	 * @param clientSessionId
	 * @return map: id => site id
	 */
	@SuppressWarnings("unused")
	public Map<String, String> getNetapps(String clientSessionId){
		JsonNode responseNode = getRemote("", JsonNode.class, clientSessionId);
		Map<String, String> netapps = new HashMap<String, String>();
		// path returns a missing node when netapps is absent, so the result is an empty map; a
		// duplicate id keeps the last site id.
		for(JsonNode netappNode : responseNode.path("netapps")){
			String id = netappNode.get("id").asText();
			String siteId = netappNode.get("siteId").asText();
			netapps.put(id, siteId);
		}
		return netapps;
	}
}
