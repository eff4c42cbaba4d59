/*
 * Reads the EMC VNX list from the client's base location in one call and maps each entry's id to
 * its site id, using the session id the caller passes in.
 */
package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

public class ApplicationEmcVnxRestClient extends RestClient{
	/**
	 * 
	 * @param clientSessionId
	 * @return map: id => site id
	 */
	@SuppressWarnings("unused")
	public Map<String, String> getEmcVnxs(String clientSessionId){
		JsonNode responseNode = getRemote("", JsonNode.class, clientSessionId);
		Map<String, String> emcVnxs = new HashMap<String, String>();
		// path returns a missing node when emcvnxs is absent, so the loop runs zero times and an
		// empty map comes back; a duplicate id keeps the last site id.
		for(JsonNode emcVnxNode : responseNode.path("emcvnxs")){
			String id = emcVnxNode.get("id").asText();
			String siteId = emcVnxNode.get("siteId").asText();
			emcVnxs.put(id, siteId);
		}
		return emcVnxs;
	}
}
