/*
 * Reads the ibmsvc2 list from the client's base location in one call and maps each entry's id to
 * its site id, using the session id the caller passes in.
 */
package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

public class ApplicationIbmsvc2RestClient extends RestClient{
	/**
	 * 
	 * @param clientSessionId
	 * @return map: id => site id
	 */
	@SuppressWarnings("unused")
	public Map<String, String> getIbmsvc2s(String clientSessionId){
		JsonNode responseNode = getRemote("", JsonNode.class, clientSessionId);
		Map<String, String> ibmsvcs = new HashMap<String, String>();
		// path returns a missing node when ibmsvc2s is absent, so the result is an empty map; a
		// duplicate id keeps the last site id.
		for(JsonNode ibmsvc2Node : responseNode.path("ibmsvc2s")){
			String id = ibmsvc2Node.get("id").asText();
			String siteId = ibmsvc2Node.get("siteId").asText();
			ibmsvcs.put(id, siteId);
		}
		return ibmsvcs;
	}
}
