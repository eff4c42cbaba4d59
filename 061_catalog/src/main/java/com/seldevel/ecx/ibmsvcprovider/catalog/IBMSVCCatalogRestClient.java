/*
 * Fetches catalog objects over REST, using an IBMSVCCatalogAttribute's path templates and the
 * inherited getRemote and createRemote calls. List queries, filtered in the URL or in a POST body,
 * get a pageSize from withPageSize. They come back as a JsonNode that read maps into the requested
 * class with one shared ObjectMapper, giving null when there is no response or mapping fails.
 * Lookups by pk skip read.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogAttribute;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads IBM SVC objects from the catalog REST API (loopback).
 */
public class IBMSVCCatalogRestClient extends RestClient {
	/**
	 * Every list query asks for pages of this size.
	 */
	private static final int IBMSVC_PAGE_SIZE = 1000;
	/**
	 * Only the POST path appends this; the GET list paths take their query string from the
	 * attribute's templates.
	 */
	private static final String EMBED = "&embed=(children(properties))&include=(properties)";

	private static ObjectMapper mapper = new ObjectMapper();
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCCatalogRestClient.class);

	/**
	 * A null array becomes a null filter string, which the overload below treats as an unfiltered
	 * listing.
	 */
	public <T> T getObjectsWithFilter(String clientSessionId, IBMSVCCatalogAttribute attribute, FilterWithOp[] filterWithOps, Class<T> clazz) {
		return getObjectsWithFilter(clientSessionId, attribute, filterWithOps != null ? FilterWithOp.toString(filterWithOps) : null, clazz);
	}

	/**
	 * filters is the filter JSON array; null lists everything.
	 */
	public <T> T getObjectsWithFilter(String clientSessionId, IBMSVCCatalogAttribute attribute, String filters, Class<T> clazz) {
		String urlPath = filters != null
				? String.format(attribute.getUrlFiltersPath(), StringUtils.encodeURL(filters))
				: attribute.getUrlPath();
		return read(getRemote(withPageSize(urlPath), JsonNode.class, clientSessionId), clazz);
	}

	/**
	 * Like getObjectsWithFilter, but the filter (a JSON array) goes in the request body, so long
	 * pk lists do not overflow the URL.
	 */
	public <T> T getObjectsWithPostFilter(String clientSessionId, IBMSVCCatalogAttribute attribute, String filter, Class<T> clazz) {
		JsonNode body;
		try {
			// The body is {"filter": <parsed array>}; text that is not valid JSON returns null
			// without any request or log entry.
			body = mapper.createObjectNode().set("filter", mapper.readTree(filter));
		} catch (IOException e) {
			return null;
		}
		// Example: base path /v gives
		// /v?action=filter&embed=(children(properties))&include=(properties)&pageSize=1000, since
		// a ? is already present.
		String urlPath = withPageSize(attribute.getBasePath() + "?action=filter" + EMBED);
		return read(createRemote(body, urlPath, clientSessionId), clazz);
	}

	/**
	 * The result comes straight from getRemote without read, so the logged null-on-failure
	 * handling does not apply here.
	 */
	public <T> T getObject(String clientSessionId, IBMSVCCatalogAttribute attribute, String pk, Class<T> clazz) {
		return getRemote(String.format(attribute.getUrlPkPath(), StringUtils.encodeURL(pk)), clazz, clientSessionId);
	}

	public <T> T getObjectVersion(String clientSessionId, IBMSVCCatalogAttribute attribute, String pk, Class<T> clazz) {
		return getRemote(String.format(attribute.getUrlPkVersionPath(), StringUtils.encodeURL(pk)), clazz, clientSessionId);
	}

	private static String withPageSize(String urlPath) {
		// The separator depends on a ? anywhere in the path: "x" becomes "x?pageSize=1000", and
		// "x?a=1" becomes "x?a=1&pageSize=1000".
		return urlPath + (urlPath.contains("?") ? "&" : "?") + "pageSize=" + IBMSVC_PAGE_SIZE;
	}

	/**
	 * A missing or unreadable response gives null.
	 */
	private static <T> T read(JsonNode result, Class<T> clazz) {
		if (result == null) {
			return null;
		}
		try {
			return mapper.readValue(result.traverse(), clazz);
		} catch (IOException e) {
			logger.warn("Unable to map catalog response to " + clazz.getName(), e);
			return null;
		}
	}
}
