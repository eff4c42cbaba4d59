package com.seldevel.ecx.api.applicationserver.domain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reads the catalog's recovery and application endpoints. Each public call logs in as the native
 * admin and deletes that session in a finally block, so the session is removed even when the
 * request throws.
 */
public class ApplicationCatalogRestClient extends RestClient {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationCatalogRestClient.class);	
	
	/**
	 * Sent as pageSize on listings and POST queries. Results beyond one page are collected by
	 * following nextPage links.
	 */
	private static final int APPLICATIONSERVERPROVIDER_PAGE_SIZE = 100;

	private static ObjectMapper mapper = new ObjectMapper();
	
	
	@Autowired
	private AuthService authService;
	
	
	private static String RECOVERY_BASE_PATH = "recovery/";
	private static String HLO_BASE_PATH = "application/";
	
	
	/**
	 * Gets objects JsonNode with filter from recovery catalog.
	 **/
	private JsonNode getObjectsJsonNodeWithFilterFromRecovery(String clientSessionId, String type, String filters) {
		// Recovery paths use "applicationdisk" where callers say "disk". The HLO methods pass the
		// type through unchanged.
		if (type.equals("disk")) {
			type = "applicationdisk";
		}

		// For type "vm" and no filter, this gives
		// "recovery/vm?embed=(children(properties))&include=(properties)&pageSize=100".
		String path =RECOVERY_BASE_PATH +  type + "?embed=(children(properties))&include=(properties)&pageSize=" + APPLICATIONSERVERPROVIDER_PAGE_SIZE;
		if(filters != null && !filters.isEmpty()){
			path = path + "&filter=" + StringUtils.encodeURL(filters);
		}
		// getAllObjects passes a null response through, and the caller turns that into
		// XSBException.
		return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
	}
	
	public List<JsonNode> getObjectsFromRecovery(String objType, String filters) {

		SessionIdentifier sessId = authService.loginAsNativeAdminUser();

		try {
			String clientSessionId = sessId.getID();
			JsonNode objsNode = getObjectsJsonNodeWithFilterFromRecovery(clientSessionId, objType, filters);

			if (objsNode == null) {
				throw new XSBException("Objects not found for type " + objType);
			}

			List<JsonNode> objects = new ArrayList<JsonNode>();
			// Only each child's properties are returned. path() yields a missing node rather than
			// null, so a response without children gives an empty list.
			for (JsonNode node : objsNode.path("children")) {
				objects.add(node.path("properties"));
			}
			return objects;
		} finally {
			authService.deleteSession(sessId);
		}

	}
	
	public JsonNode getObjectFromRecovery(String objType, String objPk) {
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();

		try {
			String clientSessionId = sessId.getID();
			if (objType.equals("disk")) {
				objType = "applicationdisk";
			}
			
			String path = RECOVERY_BASE_PATH + objType + "/pk." + StringUtils.encodeURL(objPk);
			JsonNode node = getRemote(path, JsonNode.class, clientSessionId);
			return node.path("properties");
		} finally {
			authService.deleteSession(sessId);
		}
	}
	
	
	/**
	 * Gets objects JsonNode with filter from HLO catalog.
	 **/
	private JsonNode getObjectsJsonNodeWithFilterFromHLO(String clientSessionId, String type, String filters) {
		String path =HLO_BASE_PATH +  type + "?embed=(children(properties))&include=(properties)&pageSize=" + APPLICATIONSERVERPROVIDER_PAGE_SIZE;
		if(filters != null && !filters.isEmpty()){
			path = path + "&filter=" + StringUtils.encodeURL(filters);
		}
		return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
	}
	
	public List<JsonNode> getObjectsFromHLO(String objType, String filters) {

		SessionIdentifier sessId = authService.loginAsNativeAdminUser();

		try {
			String clientSessionId = sessId.getID();
			JsonNode objsNode = getObjectsJsonNodeWithFilterFromHLO(clientSessionId, objType, filters);

			if (objsNode == null) {
				throw new XSBException("Objects not found for type " + objType);
			}

			List<JsonNode> objects = new ArrayList<JsonNode>();
			for (JsonNode node : objsNode.path("children")) {
				objects.add(node.path("properties"));
			}
			return objects;
		} finally {
			authService.deleteSession(sessId);
		}

	}
	
	public JsonNode getObjectFromHLO(String objType, String objPk) {
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();

		try {
			String clientSessionId = sessId.getID();
			
			String path = HLO_BASE_PATH + objType + "/pk." + StringUtils.encodeURL(objPk);
			JsonNode node = getRemote(path, JsonNode.class, clientSessionId);
			return node.path("properties");
		} finally {
			authService.deleteSession(sessId);
		}
	}
	
	
	
	/**
	 * Collects the children of all following pages into the given result
	 */
	private JsonNode getAllObjects(String clientSessionId, JsonNode result) {
		// A first page with no nextPage link is returned untouched and no further requests are
		// made.
		if ( result == null) {
			return null;
		} else if (result.path("links").get("nextPage") == null) {
			return result;
		}
		
		// The array to merge is the first of children, contents or links present on the first
		// page. Later pages are read from the same field.
		String childrenType = null;
		if (!result.path("children").isMissingNode()) {
			childrenType = "children";
		} else if (!result.path("contents").isMissingNode()) {
			childrenType = "contents";
		} else if (!result.path("links").isMissingNode()) {
			childrenType = "links";
		} else {
			return result;
		}
		
		List<JsonNode> children = new ArrayList<JsonNode>();
		
		for (JsonNode node : result.path(childrenType)) {	//add all children
			children.add(node);
		}
		
		// asText() on a missing node gives "" rather than null. The loop therefore ends only
		// through the break when a page has no nextPage.
		String nextPagePath = result.path("links").path("nextPage").path("href").asText();

		while (nextPagePath != null) { //If catalog return children in multiple pages, need to get children in next pages
			JsonNode res = getRemoteWithHref(nextPagePath, JsonNode.class, clientSessionId);
			for (JsonNode node : res.path(childrenType)) { //add the children
				children.add(node);
			}
			
			if (res.path("links").get("nextPage") != null) { //have next page
				nextPagePath = res.path("links").path("nextPage").path("href").asText();
			} else { //does not have next page, exit the while loop
				break;
			}
		}
		
		// Replaces the first page's array in place with every page's elements. The response must
		// be a JSON object for this cast.
		ObjectNode object = (ObjectNode) result;
		object.remove(childrenType);
		ArrayNode childrenArray = object.putArray(childrenType);
		childrenArray.addAll(children);
				
		return result;
		
	}
	
	/**
	 * Queries the latest versions of this type/objIds 
	 */
	public String[] getLatestVersionIds(String type, String[] ids, boolean maskedonly) {
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();
		
		JsonNode res = null;
		try {
			String clientSessionId = sessId.getID();
			// Filter: sessionId > "0", recoveryPoint exists, and pk in ids. For ids {"a","b"} the
			// tail becomes ..."value":["a","b"]}].
			String filter = "[{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null},{\"property\":\"pk\",\"op\":\"IN\",\"value\":[";
			boolean first = true;
			for (String id : ids) {
				if (first) {
					first = false;
				} else {
					filter += ",";
				}
				filter += "\"" + id + "\"";
			}
			filter += "]}]";
			
			String embed = "&embed=(children(properties))";
			// Groups versions by pk and sessionId and takes the maximum protectionTime and masked
			// flag of each group.
			String body = "{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\",\"outputname\":\"protectionTime\"}, {\"operation\":\"max\",\"fieldname\":\"protectionInfo.masked\",\"outputname\":\"masked\"}],\"group\":[\"pk\",\"sessionId\"],\"copytype\":\"baseandversion\",\"filter\":" + filter + "}";
			if (type.equals("disk")) {
				type = "applicationdisk";
			}
			
			String path = RECOVERY_BASE_PATH + type + "?action=aggregate" + embed;
			JsonNode jBody = null;
			try {
				jBody = mapper.readTree(body);					
			} catch (JsonProcessingException e) {
				logger.error("Json Processing Exception", e);
				throw new XSBException(e.getMessage(), e);
			} catch (IOException e) {
				logger.error("IOException", e);
				throw new XSBException(e.getMessage(), e);
			}
				
			res = createRemote(jBody, path, clientSessionId);
			
		} finally {
			if (sessId != null) {
				authService.deleteSession(sessId);
			}
		}
		
		// The result lines up with ids. sessionIds[i] is the chosen session for ids[i], or null
		// when no group matched.
		String[] sessionIds = new String[ids.length];
		long[] protectionTimes = new long[ids.length];
		
		Map<String,Integer> pkMap = new HashMap<String,Integer>();
		
		for (int ii = 0; ii < ids.length; ii++) {
			pkMap.put(ids[ii], ii);
		}
		
		if (res != null) {
			JsonNode results = res.path("results");
			
			if (results != null && results.isArray()) {
				for (JsonNode node : results) {
					boolean masked = node.path("masked").asBoolean();
					// Only groups whose masked flag equals maskedonly count. A missing flag reads
					// as false.
					if (masked == maskedonly) {
						String pk = node.path("_id").path("pk").asText();
						String sessionId = node.path("_id").path("sessionId").asText();
						long protectionTime = node.path("protectionTime").longValue();
						int index = pkMap.get(pk);
						
						// Keeps the group with the highest protectionTime per pk. For groups (a,
						// s1, 100) and (a, s2, 200), s2 is kept.
						if (sessionIds[index] == null || protectionTime > protectionTimes[index]) {
							sessionIds[index] = sessionId;
							protectionTimes[index] = protectionTime;
						}
					}
				}
			}
		}
		
		return sessionIds;
	}
	
	
	
	public List<JsonNode> getObjectsBySession(String type, String sessionId) {
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();
		
		try {
			String clientSessionId = sessId.getID();
			
			// Encoded here because the filter goes straight into the query string. UTF-8 is always
			// supported in Java, so the catch is not reached.
			String filter = "[{\"property\":\"sessionId\",\"op\":\"=\",\"value\":\"" + sessionId + "\"},{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null}]";
			try {
				filter = URLEncoder.encode(filter, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error("URL encoding exception");
			}
			
			if (type.equals("disk")) {
				type = "applicationdisk";
			}
			String path = RECOVERY_BASE_PATH + type + "?filter=" + filter + "&embed=(children(properties))&pageSize=" + APPLICATIONSERVERPROVIDER_PAGE_SIZE;
			
			JsonNode res = getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
			
			List<JsonNode> children = new ArrayList<JsonNode>();
			for (JsonNode node : res.path("children")) {
				children.add(node);
			}
			return children;
		} finally {
			if (sessId != null) {
				authService.deleteSession(sessId);
			}
		}
	}
	

    /**
     * Gets IBM FlashCopy copies from the catalog given a list of IBM FlashCopy filter ID's
     *
     * @param flashcopyIDs
     *            is a list of IBM FlashCopy ID's
     * @return a List of JsonNodes containing the IBM FlashCopy properties
     */
    public List<JsonNode> getIbmFlashCopyCopies(List<String> flashcopyIDs, String fieldName) {

        // flags = 0 is required in addition to the ID match. With IDs ["f1","f2"] the value is
        // ["f1","f2"], and an empty list gives [].
        String filter = "[" + "{\"property\":\"" + fieldName
                              + "\",\"op\":\"IN\",\"value\":" + createSnapshotQueryParameter(flashcopyIDs)+ "}," +
                              "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                          + "]";

        return queryCatalogWithPOST("ibmflashcopy", filter);
    }

    /**
     * Gets Cloud Snapshot copies from the catalog given a list of cloud snapshotIDs
     *
     * @param canisterSnapshotIDs
     *            is a list of Cloud Snapshot ID's
     * @return a List of JsonNodes containing the Cloud Snapshot properties
     */
    public List<JsonNode> getCloudSnapshotCopies(List<String> canisterSnapshotIDs, String fieldName) {
        String filter = "[" + "{\"property\":\"" + fieldName 
                              + "\",\"op\":\"IN\",\"value\":" + createSnapshotQueryParameter(canisterSnapshotIDs) + "}," + 
                              "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                          + "]";
        return queryCatalogWithPOST("cloudsnapshot", filter);
    }


    /**
     *
     * @param snapshotids      list of snapshotids to compare
	 * @return a List of JsonNodes containing the storage snapshot properties
     */
    public List<JsonNode> getStorageSnapshotCopies(List<String> snapshotids, String fieldName) {

        String filter = "[" + "{\"property\":\"" + fieldName
                + "\",\"op\":\"IN\",\"value\":" + createSnapshotQueryParameter(snapshotids)+ "}," +
                "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                + "]";

		return queryCatalogWithPOST("storagesnapshot", filter);
	}


    /**
     * IDs are quoted and comma-joined, for example ["a","b"]. An empty list yields "[]".
     */
    private String createSnapshotQueryParameter(List<String> snapshotIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        StringBuilder sbIds = new StringBuilder();
        for (String id : snapshotIds) {
            if (sbIds.length() > 0) {
                sbIds.append(",");
            }
            sbIds.append("\"");
            sbIds.append(id);
            sbIds.append("\"");
        }

        sb.append(sbIds);
        sb.append("]");
        return sb.toString();
    }

	
	/**
	 * Query object with pk and returns JsonNode of ALL its versions
	 * 
	 * @param objType
	 * @param objId
	 * @return JsonNode of matching object
	 */
	public List<JsonNode> getVersions(String objType, String objId, Boolean maskedonly, boolean filterNoProtectionInfo) {
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();
		
		try {
			String clientSessionId = sessId.getID();
			String filter = "[{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null}]";
			try {
				filter = URLEncoder.encode(filter, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error("URL encoding exception");
			}
			
			
			if (objType.equals("disk")) {
				objType = "applicationdisk";
			}
			
			String path = RECOVERY_BASE_PATH + objType + "/pk." + StringUtils.encodeURL(objId) + "/versions?filter=" + filter + "&exclude=(schema)&pageSize=" + APPLICATIONSERVERPROVIDER_PAGE_SIZE; 								
			JsonNode jres = getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
			
			if ( jres == null ) {
				throw new XSBResourceNotFound();
			}
			
			List<JsonNode> versions = new ArrayList<JsonNode>();
			for (JsonNode node : jres.path("contents")) {
				// Without filterNoProtectionInfo every version is returned and maskedonly is
				// ignored. Otherwise a version needs a textual recoveryPoint, and a null
				// maskedonly accepts both masked states.
				if (!filterNoProtectionInfo) {
					versions.add(node);
				} else {
					JsonNode protectionInfoNode = node.path("properties").get("protectionInfo");
					if (protectionInfoNode != null) {
						String rp = protectionInfoNode.path("recoveryPoint").textValue();
						boolean masked = protectionInfoNode.path("masked").booleanValue();
						if (rp != null && ((maskedonly == null) || (masked == maskedonly))) {
							versions.add(node);
						}
					}
				}
			}
			return versions;
		} finally {
			if (sessId != null) {
				authService.deleteSession(sessId);
			}			
		}			
	}
	
	/**
	 * Query object with pk and returns JsonNode of the version with the given sessionId
	 * 
	 * @param objType
	 * @param objId
	 * @return JsonNode of matching object
	 */
	public JsonNode getVersion(String objType, String objId, String sessionId) {
		
		// Session IDs are compared as text. XSBResourceNotFound is thrown when no version matches.
		final List<JsonNode> versions = getVersions(objType, objId, null, false);
		
		for (JsonNode version : versions) {
			final String curSessionId = version.path("properties").path("sessionId").asText();
			
			if (curSessionId.equals(sessionId)) {
				return version;
			}
		}
		
		throw new XSBResourceNotFound();
		
	}
	
	
	/**
	 * Query object with pk and returns JsonNode of the latest version.
	 * 
	 * @param objType
	 * @param objId
	 * @return JsonNode of matching object
	 */
	public JsonNode getLatestVersion(String objType, String objId, Boolean maskedonly, boolean filterNoProtectionInfo) {
		final List<JsonNode> versions = getVersions(objType, objId, maskedonly, filterNoProtectionInfo);
		JsonNode latest = null;
		
		// The version with the largest numeric sessionId wins, and ties keep the first.
		// longValue() gives 0 for non-numeric nodes, so such versions are never picked.
		long lastSessionId = 0L;
		
		for (JsonNode version : versions) {
			JsonNode propsNode = version.path("properties");
			long sessionId = propsNode.path("sessionId").longValue();
			
			if (sessionId > lastSessionId) {
				latest = version;
				lastSessionId = sessionId;
			}
		}
		
		if ( latest == null ) {
			throw new XSBResourceNotFound();
		}
		
		return latest;
	}
	
  
	
	/**
	 * Query objects by a List of pks and then returns corresponding objects JsonNodes in a List.
	 * The filter is put into the request body of a POST query.
	 * 
	 * @param type
	 * @param ids List of ids/pks
	 * @param all whether to also require a sessionId greater than 0
	 * @return JsonNode of matching object
	 */
	public List<JsonNode> queryObjectsByIds(String type, Set<String> ids, boolean all) {
		List<JsonNode> children = new ArrayList<JsonNode>();
		
		// Returns without contacting the catalog. The filter builder also relies on at least one
		// id, because it drops a trailing comma.
		if (ids.size() == 0) {
			return children;
		}
		
		String filter = buildQueryObjectsByIdsFilterString(ids, all);
		
		children = queryCatalogWithPOST(type, filter);

		return children;
	}

	/**
	 * Builds a filter string for filtering objects via pks
	 * 
	 * @param ids
	 * @param all
	 * @return
	 */
	private String buildQueryObjectsByIdsFilterString(Set<String> ids, boolean all) {
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		filterWithOps.add(new FilterWithOp("protectionInfo","EXISTS",null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint","EXISTS",null));
   	 	if (all) {
			filterWithOps.add(new FilterWithOp("sessionId",">","0"));
	 	}
   	 	// The pk clause is inserted before the last ']' of this filter, making it one more element
   	 	// of the same array. For ids {"x"} it adds ,{"property":"pk","op":"IN","value":["x"]}.
   	 	String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));
   	 	StringBuilder pksFilterSb = new StringBuilder(",{\"property\":\"pk\",\"op\":\"IN\",\"value\":[");
   	 	for (String id : ids) {
   	 		pksFilterSb.append('"');
   	 		pksFilterSb.append(id);
   	 		pksFilterSb.append('"');
   	 		pksFilterSb.append(",");
   	 	}
   	 	pksFilterSb.deleteCharAt(pksFilterSb.length() - 1);
   	 	pksFilterSb.append("]}");
   	 	StringBuilder filterSb = new StringBuilder(filter);
   	 	filterSb.insert(filterSb.lastIndexOf("]"), pksFilterSb.toString());
   	 	filter = filterSb.toString();
		return filter;
	}
	
	
	/**
	 * This method does query to the given type and filter, after the query, catalog may return the children in multiple pages, 
	 * this function also do the paging automatically.
	 * 
	 * @param type
	 * @param filter
	 * @return
	 */
	private List<JsonNode> queryCatalogWithPOST(String type, String filter) {
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();
		
		List<JsonNode> children = new ArrayList<JsonNode>();
		
		try {
			String clientSessionId = sessId.getID();
			filter.replaceAll("\"", "\\\"");
			CatalogQueryPostRequestBody request = new CatalogQueryPostRequestBody(filter, APPLICATIONSERVERPROVIDER_PAGE_SIZE);
			
			if (type.equals("disk")) {
				type = "applicationdisk";
			}
			
			// The filter travels in the POST body rather than the URL.
			String queryPath = RECOVERY_BASE_PATH + type + "?action=query";
			JsonNode queryResponseNode = postRemote(request, queryPath, clientSessionId, JsonNode.class);
			for (JsonNode node : queryResponseNode.path("children")) {
				children.add(node);
			}
			String nextPagePath = null;
			if (queryResponseNode.path("links").get("nextPage") != null) { //have next page
				nextPagePath = queryResponseNode.path("links").path("nextPage").path("href").asText();
			}
			
			while (nextPagePath != null) {
				JsonNode res = getRemoteWithHref(nextPagePath, JsonNode.class, clientSessionId);
				for (JsonNode node : res.path("children")) {
					children.add(node);
				}
				
				if (res.path("links").get("nextPage") != null) { //have next page
					nextPagePath = res.path("links").path("nextPage").path("href").asText();
				} else { //does not have next page, exit the loop
					break;
				}
			}
			
		
		} finally {
			if (sessId != null) {
				authService.deleteSession(sessId);
			}
		}

		return children;
	}

	
	/**
	 * Query object then returns JsonNode of latest version.
	 * 
	 * @param type
	 * @param pk
	 * @return JsonNode of matching object
	 */
	public JsonNode getObjectJsonNode(String type, String pk, Boolean maskedonly, boolean filterNoProtectionInfo) {
		
		return getLatestVersion(type, pk, maskedonly, filterNoProtectionInfo);
	}
	
	
	/**
	 * Gets exec object from catalog taking the href and the class to convert to
	 * In this version, we authenticate as admin user and use a session id
	 * @param href
	 * @return
	 */
    public <T> T getRemoteWithHref(String href, Class<T> clazz) {
    	// Opens its own admin session for this single request and deletes it afterwards, even on
    	// failure.
    	SessionIdentifier sessId = authService.loginAsNativeAdminUser();
    	
    	try {
			String clientSessionId = sessId.getID();
			
		    return getRemoteWithHref(href, clazz, clientSessionId);
    	} finally {
    		authService.deleteSession(sessId);
    	}
    }
    
    /*
     * Simple class to wrap filter and pageSize into request body
     */	
	public static class CatalogQueryPostRequestBody {
		
		/**
		 * Holds the JSON filter array as a string, not as nested JSON.
		 */
		private String filter;
		private Integer pageSize;
		
		public CatalogQueryPostRequestBody(String filter, Integer pageSize) {
			this.filter = filter;
			this.pageSize = pageSize;
		}
		
		public String getFilter() {
			return filter;
		}
		
		public void setFilter(String filter) {
			this.filter = filter;
		}
		
		public Integer getPageSize() {
			return pageSize;
		}
		
		public void setPageSize(Integer pageSize) {
			this.pageSize = pageSize;
		}				
		
	}
	
    
    
}
