/*
 * Reads recovery catalog objects over REST and binds the JSON to caller-supplied classes with one
 * shared Jackson mapper. Paths come from a StorageCatalogAttribute, with filters or primary keys
 * encoded and then formatted into its templates. List reads go through getObjects, which requests
 * pages of 100 and merges every following page into the first response before binding. The link
 * helpers read an object as a StorageCatalogLinksWrapper and pick one named href, while
 * getLatestVersionIds posts an aggregate query instead of reading a list.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


public class StorageCatalogRestClient extends RestClient {

	private static final int STORAGE_PAGE_SIZE = 100;
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	
	public <T> T getObjectsWithFilter(String clientSessionId, StorageCatalogAttribute attribute, FilterWithOp[] filterWithOps, Class<T> clazz) {
		// A null filter array becomes a null string, which selects the unfiltered list path.
		return getObjectsWithFilter(clientSessionId, attribute, filterWithOps!=null ? FilterWithOp.toString(filterWithOps):null, clazz);
	}
	
	/*
	filters are optional. If this value is null, it will return all the objects.
	*/
	public <T> T getObjectsWithFilter(String clientSessionId, StorageCatalogAttribute attribute, String filters, Class<T> clazz) {
		String urlPath=null;
		
		if (filters!=null) {
			String filtersEncoded = StringUtils.encodeURL(filters);
			// The encoded filter replaces %s in the attribute's filter template, which also asks
			// for embedded children with their properties.
			urlPath = String.format(attribute.getUrlFiltersPath(), filtersEncoded);
		} else {
			urlPath = attribute.getUrlPath();
		}
		
		JsonNode result = getObjects(clientSessionId, urlPath);
		try {
			// Null when no response came back or when Jackson fails to bind it to clazz.
			return result != null ? mapper.readValue(result.traverse(), clazz) : null;
		} catch (IOException e) {
		}
		return null;
	}
	
	public <T> T getObject(String clientSessionId, StorageCatalogAttribute attribute, String pk, Class<T> clazz) {
		String urlPath = String.format(attribute.getUrlPkPath(), StringUtils.encodeURL(pk));
		return getRemote(urlPath, clazz, clientSessionId);
	}
	public <T> T getObjectVersion(String clientSessionId, StorageCatalogAttribute attribute, String pk, Class<T> clazz) {
		String urlPath = String.format(attribute.getUrlPkVersionPath(), StringUtils.encodeURL(pk));
		return getRemote(urlPath, clazz, clientSessionId);
	}
	
	public <T> T getObjectByHref(String clientSessionId, String urlPath, Class<T> clazz) {
		return getRemoteWithHref(urlPath, clazz, clientSessionId);
	}
	
	public String getObjectLink(String clientSessionId, StorageCatalogAttribute attribute, String pk, String linkName) {
		String objectLink=null;
		// Returns null unless the object, its links map and the named entry all exist.
		StorageCatalogLinksWrapper linksWrapper = getObject(clientSessionId, attribute, pk, StorageCatalogLinksWrapper.class);
		if (linksWrapper!=null && linksWrapper.getLinks()!=null && linksWrapper.getLinks().get(linkName)!=null) {
			objectLink =  linksWrapper.getLinks().get(linkName).getHref();
		}
		return objectLink;
	}
	public String getObjectLinkByHref(String clientSessionId, String urlPath, String linkName) {
		String objectLink=null;
		// Same lookup as getObjectLink, but the object is addressed by a full href instead of a
		// type and primary key.
		StorageCatalogLinksWrapper linksWrapper = getObjectByHref(clientSessionId, urlPath, StorageCatalogLinksWrapper.class);
		if (linksWrapper!=null && linksWrapper.getLinks()!=null && linksWrapper.getLinks().get(linkName)!=null) {
			objectLink = linksWrapper.getLinks().get(linkName).getHref();
		}
		return objectLink;
	}
	
	public String[] getLatestVersionIds(String clientSessionId, StorageCatalogAttribute attribute, String[] ids) {
		
		List<FilterWithOp> filterWithOps = new ArrayList<>();
		// Only objects with protection info, a recovery point and a sessionId above 0 are
		// considered.
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		
		String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));
		// The pk IN clause is built by hand: for ids {"a","b"} it becomes
		// ,{"property":"pk","op":"IN","value":["a","b"]}.
		StringBuilder pksFilterSb = new StringBuilder(",{\"property\":\"pk\",\"op\":\"IN\",\"value\":[");
		for(String id : ids) {
			pksFilterSb.append('"');
			pksFilterSb.append(id);
			pksFilterSb.append('"');
			pksFilterSb.append(",");
		}
		// Drops the trailing comma; this is skipped when there are no ids, so the opening '['
		// stays and the list ends as [].
		if (ids.length > 0) pksFilterSb.deleteCharAt(pksFilterSb.length()-1);
		pksFilterSb.append("]}");
		
		StringBuilder filterSb = new StringBuilder(filter);
		// Splices the pk clause in just before the last ']' of the serialized filter, so it
		// becomes the final entry of the list that bracket closes.
		filterSb.insert(filterSb.lastIndexOf("]"), pksFilterSb.toString());
		
		filter = filterSb.toString();
		
		filter = StringUtils.encodeURL(filter);
		
		String embed = "&embed=(children(properties))";
		// Aggregate request: for each group of pk, name and sessionId, the latest
		// protectionInfo.protectionTime is returned as LastProtectionTime.
		String body = "{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\",\"outputname\":\"LastProtectionTime\"}],\"group\":[\"pk\",\"name\", \"sessionId\"]}";
	   
		String path = attribute.getBasePath() + "?action=aggregate&filter=" + filter + embed;
		
		JsonNode jBody = null;
		try {
			jBody = mapper.readTree(body);
		} catch (JsonProcessingException e) {
		} catch (IOException e) {
		} 

		JsonNode res = createRemote(jBody, path, clientSessionId);
		String [] sessionIds = new String[] {};
		
		JsonNode results = res.path("results");
		if (results != null && results.isArray()) {
			List<String> idList = new ArrayList<>();
			for(JsonNode node : results) {
				// Each result's group key sits under _id; a missing sessionId yields an empty
				// string from asText.
				String sessionId = node.path("_id").path("sessionId").asText();
				idList.add(sessionId);
			}
			sessionIds = idList.toArray(sessionIds);
		}
		
		// Empty when the response has no results array.
		return sessionIds;
	}

	/**
	 * Uses the same protection filter and pk IN clause as getLatestVersionIds, but sends the
	 * filter through the paged list read and binds the whole response to clazz.
	 */
	public <T> T getObjectsByIds(String clientSessionId, StorageCatalogAttribute attribute, String[] ids, Class<T> clazz) {
		
		List<FilterWithOp> filterWithOps = new ArrayList<>();
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		
		String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));
		StringBuilder pksFilterSb = new StringBuilder(",{\"property\":\"pk\",\"op\":\"IN\",\"value\":[");
		for(String id : ids) {
			pksFilterSb.append('"');
			pksFilterSb.append(id);
			pksFilterSb.append('"');
			pksFilterSb.append(",");
		}
		if (ids.length > 0) pksFilterSb.deleteCharAt(pksFilterSb.length()-1);
		pksFilterSb.append("]}");
		
		StringBuilder filterSb = new StringBuilder(filter);
		filterSb.insert(filterSb.lastIndexOf("]"), pksFilterSb.toString());
		
		filter = filterSb.toString();
		
		filter = StringUtils.encodeURL(filter);
		String path = String.format(attribute.getUrlFiltersPath(), filter);
		
		JsonNode result = getObjects(clientSessionId, path);
		try {
			return result != null ? mapper.readValue(result.traverse(), clazz) : null;
		} catch (IOException e) {
		}
		return null;
		
	}
	/*
	Utility method to get list of objects. This takes care of the paging.
	*/
	private JsonNode getObjects(String clientSessionId, String urlPath) {
		
		// add pageSize
		String urlPathRevised=null;
		// A path that already has a query string gets &pageSize=100, otherwise ?pageSize=100; for
		// example recovery/vm?filter=x becomes recovery/vm?filter=x&pageSize=100.
		if (urlPath.contains("?")) {
			urlPathRevised = urlPath + "&pageSize=" + STORAGE_PAGE_SIZE;
		} else {
			urlPathRevised = urlPath + "?pageSize=" + STORAGE_PAGE_SIZE;
		}
		
		JsonNode result = getRemote(urlPathRevised, JsonNode.class, clientSessionId);
		if (result==null) {
			return null;
		}
		
		
		// check if there are more page
		if (result.path("links").get("nextPage")==null) {
			return result;
		}
		
		// there are more records and we have to fetch them
		String childrenType=null;
		// Picks the array that holds the records, checking children, then contents, then links; if
		// none of them exists, the first page is returned unmerged.
		if (!result.path("children").isMissingNode()) {
			childrenType="children";
		} else if (!result.path("contents").isMissingNode()) {
			childrenType="contents";
		} else if (!result.path("links").isMissingNode()) {
			childrenType="links";
		} else {
			return result;
		}
		
		// collect all records of result first
		List<JsonNode> children = new ArrayList<>();
		for (JsonNode node: result.path(childrenType)) {
			children.add(node);
		}
		
		// fetch the remaining pages one after another
		String nextPagePath = result.path("links").path("nextPage").path("href").asText();
		JsonNode res=null;
		// Each following page is fetched by its full href and its records are appended in order;
		// the loop ends once a page carries no nextPage link.
		while (nextPagePath!=null) {
			res = getRemoteWithHref(nextPagePath, JsonNode.class, clientSessionId);
			for (JsonNode node: res.path(childrenType)) {
				children.add(node);	
			}
			nextPagePath = res.path("links").path("nextPage").path("href").asText();
			
			if (res.path("links").get("nextPage")==null) {
				break;
			}
		}

		// add all existing and newly collected records in result
		ObjectNode object = (ObjectNode) result;
		// The first page's array is replaced with every collected record, so callers see one
		// response holding all pages; its other fields, including its links, stay those of the
		// first page.
		object.remove(childrenType);
        object.putArray(childrenType).addAll(children);
		
		return result;
	}
}
