/*
 * Groups the storages returned by the remote base path by type, mapping each storage id to its
 * site id within that type; the caller supplies the session id.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

public class ApplicationStorageRestClient extends RestClient {

	public Map<String, Map<String, String>> getCommonStorages(String clientSessionId) {

		JsonNode responseNode = getRemote("", JsonNode.class, clientSessionId);
		Map<String, Map<String, String>> storages = new HashMap<>();
		// A missing storages field yields an empty map; a repeated id within one type keeps the
		// last site id, e.g. two entries of type t with id 5 and sites 1 then 2 give {t={5=2}}.
		for (JsonNode storageNode: responseNode.path("storages")) {
			String type = storageNode.get("type").asText();
			Map<String, String> subStorages = storages.get(type);
			if (subStorages == null) {
				subStorages = new HashMap<>();
				storages.put(type, subStorages);
			}
			String id = storageNode.get("id").asText();
			String siteId = storageNode.get("siteId").asText();
			subStorages.put(id, siteId);
		}
		return storages;
	}
}
