package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to get registed storage info
 *
 */
public class ApplicationStorageRestClient extends RestClient {
	/**
	 * get all registered storage info, include storage id and site id
	 * @param clientSessionId
	 * @return Map<String, Map<String, String>> key is storage type, value is map, the key is storage id, value is site id
	 */
	public Map<String, Map<String, String>> getStorages(String clientSessionId){
		// An empty path requests the client's base resource. A response without a storages field
		// gives an empty map, since path() returns a missing node that iterates as empty.
		JsonNode responseNode = getRemote("", JsonNode.class, clientSessionId);
		Map<String, Map<String, String>> storages = new HashMap<String, Map<String, String>>();
		for(JsonNode storageNode : responseNode.path("storages")){
			String id = storageNode.get("id").asText();
			String siteId = storageNode.get("site").asText();
			String type = storageNode.get("type").asText();
			Map<String, String> typeStroages = storages.get(type);
			if(typeStroages==null){
				typeStroages = new HashMap<String,String>();
			}
			// A repeated id within one type overwrites the earlier site. Example: ids a and b of
			// type t at site 1 give {t={a=1, b=1}}.
			typeStroages.put(id, siteId);
			storages.put(type, typeStroages);
		}

		return storages;
	}

	/**
	 * get a site registered storage info, include storage id and site id
	 * @param clientSessionId
	 * @param siteId
	 * @return Map<String, List<String>> key is storage type, value is list, the value is storage id
	 */
	public Map<String, List<String>> getSiteStorages(String clientSessionId,String siteId)
	{
		// escape the site id so it cannot break out of the JSON filter value
		String escapedSiteId = siteId == null ? null : siteId.replace("\\", "\\\\").replace("\"", "\\\"");
		// A null site id is concatenated as the text null inside the quotes.
		String filter = "[{\"property\":\"siteId\",\"op\":\"=\",\"value\":\"" +
        		escapedSiteId + "\"}]";
        String path = "";
        try {
			path = "?filter=" + URLEncoder.encode(filter,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new HashMap<String, List<String>>();
		}

		JsonNode responseNode = this.getRemote(path, JsonNode.class, clientSessionId);
		Map<String, List<String>> storages = new HashMap<String, List<String>>();
		for(JsonNode storageNode : responseNode.path("storages")){
			String id = storageNode.get("id").asText();
			String type = storageNode.get("type").asText();
			List<String> typeStroages = storages.get(type);
			if(typeStroages==null){
				typeStroages = new ArrayList<String>() ;
			}
			// Unlike getStorages, a repeated id is added again rather than replaced.
			typeStroages.add(id);
			storages.put(type, typeStroages);
		}
        return storages;
	}
}
