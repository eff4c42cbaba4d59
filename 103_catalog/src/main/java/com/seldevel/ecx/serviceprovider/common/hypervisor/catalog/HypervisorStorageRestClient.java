/*
 * Reads storage listings from a REST endpoint and reshapes the reply's "storages" array in three
 * ways: storage ids grouped by type with their site ids, a flat map from id to name, and, for one
 * site, the ids grouped by type. Each call makes a fresh request with the given session id. A
 * reply without a "storages" array yields an empty map, because Jackson's path() returns a node
 * with no elements.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HypervisorStorageRestClient extends RestClient {
    /**
     * The result maps type to an inner map from storage id to site id. Example: {id 1, site 10,
     * type x} and {id 2, site 11, type x} give {x: {1: 10, 2: 11}}. A repeated id within one type
     * keeps the last site id read.
     */
    public Map<String, Map<String, String>> getStorages(String clientSessionId) {
        JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
        Map<String, Map<String, String>> storages = new HashMap<String, Map<String, String>>();
        for (JsonNode siteNode : siteNodes.path("storages")) {
            String id = siteNode.get("id").asText();
            String siteId = siteNode.get("site").asText();
            String type = siteNode.get("type").asText();
            Map<String, String> typeStroages = storages.get(type);
            if (typeStroages == null) {
                typeStroages = new HashMap<String, String>();
            }
            // The put back into storages matters only the first time a type is seen; later puts
            // store the same inner map again.
            typeStroages.put(id, siteId);
            storages.put(type, typeStroages);
        }
        return storages;
    }
    
    /**
     * Same request as getStorages, keyed by id alone; if an id appears twice, the last name read
     * wins.
     */
    public Map<String, String> getStorageNameMap(String sessionId) {
        JsonNode storages = getRemote("", JsonNode.class, sessionId);
        Map<String, String> storageNameMap = new HashMap<String, String>();
        for (JsonNode node : storages.path("storages")) {
            String id = node.get("id").asText();
            String name = node.get("name").asText();
            storageNameMap.put(id, name);
        }
        return storageNameMap;
    }
    
    public Map<String, List<String>> getSiteStorages(String clientSessionId, String siteId) {
        // The site filter is sent as a URL-encoded JSON array, so siteId 5 is sent as
        // ?filter=%5B%7B%22property%22… with its brackets, braces and quotes escaped.
        String filter = "[{\"property\":\"siteId\",\"op\":\"=\",\"value\":\"" + siteId + "\"}]";
        String path = "";
        try {
            path = "?filter=" + URLEncoder.encode(filter, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new HashMap<String, List<String>>();
        }
        JsonNode siteNodes = getRemote(path, JsonNode.class, clientSessionId);
        Map<String, List<String>> storages = new HashMap<String, List<String>>();
        for (JsonNode siteNode : siteNodes.path("storages")) {
            String id = siteNode.get("id").asText();
            String type = siteNode.get("type").asText();
            // Ids are appended in response order within each type's list, and each type gets its
            // list on first sight.
            List<String> typeStroages = storages.get(type);
            if (typeStroages == null) {
                typeStroages = new ArrayList<String>();
            }
            typeStroages.add(id);
            storages.put(type, typeStroages);
        }
        return storages;
    }
}
