/*
 * Reads the Pure storage list from the client's base location in one call and maps each entry's id
 * to its site id, using the session id the caller passes in.
 */
package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

public class ApplicationPureRestClient extends RestClient{
	
	/**
	 * 
	 * @param clientSessionId
	 * @return map: id => site id
	 */
	@SuppressWarnings("unused")
	public Map<String, String> getPureStorages(String clientSessionId){
		JsonNode responseNode = getRemote("", JsonNode.class, clientSessionId);
		Map<String, String> pureStorages = new HashMap<String, String>();
		// path returns a missing node when purestorages is absent, so the result is an empty map;
		// a duplicate id keeps the last site id.
		for(JsonNode pureStorageNode : responseNode.path("purestorages")){
			String id = pureStorageNode.get("id").asText();
			String siteId = pureStorageNode.get("siteId").asText();
			pureStorages.put(id, siteId);
		}
		return pureStorages;
	}

}
