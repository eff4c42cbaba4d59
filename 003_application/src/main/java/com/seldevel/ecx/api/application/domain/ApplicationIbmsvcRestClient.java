/*
 * Reads the ibmsvc list from the client's base location in one call and maps each entry's id to
 * its site id, using the session id the caller passes in.
 */
package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

public class ApplicationIbmsvcRestClient extends RestClient{
	/**
	 * 
	 * @param clientSessionId
	 * @return map: id => site id
	 */
	@SuppressWarnings("unused")
	public Map<String, String> getIbmsvcs(String clientSessionId){
		JsonNode responseNode = getRemote("", JsonNode.class, clientSessionId);
		Map<String, String> ibmsvcs = new HashMap<String, String>();
		// path returns a missing node when ibmsvcs is absent, so the result is an empty map; a
		// duplicate id keeps the last site id.
		for(JsonNode ibmsvcNode : responseNode.path("ibmsvcs")){
			String id = ibmsvcNode.get("id").asText();
			String siteId = ibmsvcNode.get("siteId").asText();
			ibmsvcs.put(id, siteId);
		}
		return ibmsvcs;
	}
}
