/*
 * Queries the application service for instances, database groups, databases and disks as Jackson
 * nodes. Every list query funnels into getObjectsJsonNode(String, String). It builds a path from
 * the object type, an optional URL-encoded JSON filter and fixed embed, include and pageSize
 * parameters, then returns the response's children. Single lookups go through getObjectJsonNode,
 * which filters on pk and returns the first child. appendFilters places a fixed leading filter
 * before the caller's Filters.
 */
package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class ApplicationRestClient extends RestClient {
	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Asking for Integer.MAX_VALUE items per page lets one request return the whole result set, so
	 * there is no paging loop.
	 */
	private static final int PAGE_SIZE = Integer.MAX_VALUE;

	public List<JsonNode> getObjectsJsonNode(String type,
			FilterWithOp[] ops) {
		String filterStr;
		// A null array means no filter; otherwise FilterWithOp.toString serializes the array into
		// the filter string.
		if (ops == null)
			filterStr = null;
		else
			filterStr = FilterWithOp.toString(ops);
		return getObjectsJsonNode(type, filterStr);
	}
	
	public JsonNode getByPath(String path){
		String clientSessionId = securityHelper.getSessionId();
		JsonNode xList = getRemote(path, JsonNode.class, clientSessionId);
		return xList;
	}
	
	public List<JsonNode> getObjectsJsonNode(String type, String filterStr) {
		String path;
		String clientSessionId = securityHelper.getSessionId();
		// Without a filter the filter parameter is left out of the query rather than sent empty.
		if (filterStr == null)
			path = type
					+ "?embed=(children(properties))&include=(properties)&pageSize=" + PAGE_SIZE;
		else {
			try {
				// The filter is JSON, so it is URL-encoded to keep quotes, brackets and commas
				// intact in the query string; the JVM always supports UTF-8, so the catch is not
				// reached in practice.
				path = type + "?filter="
						+ URLEncoder.encode(filterStr, "UTF-8") + "&embed=(children(properties))&include=(properties)&pageSize=" + PAGE_SIZE;
			} catch (UnsupportedEncodingException e) {
				throw new XSBException("Encode filter failed", e);
			}
		}
		JsonNode xList = getRemote(path, JsonNode.class,
				clientSessionId);

		List<JsonNode> children = new ArrayList<JsonNode>();
		// path yields a missing node when children is absent, giving an empty list instead of a
		// NullPointerException.
		for (JsonNode node : xList.path("children")) {
			children.add(node);
		}
		return children;
	}
	/**
	 * Builds a single pk = value filter and returns the first matching child.
	 */
	public JsonNode getObjectJsonNode(String type, String pk){
		String clientSessionId = securityHelper.getSessionId();
		FilterWithOp[] ops = new FilterWithOp[1];
		FilterWithOp op = new FilterWithOp();
		op.setProperty("pk");
		op.setValue(pk);
		op.setOp("=");
		ops[0] = op;
		try {
			String path = type + "?filter="
					+ URLEncoder.encode(FilterWithOp.toString(ops), "UTF-8") + "&embed=(children(properties))&include=(properties)&pageSize=" + PAGE_SIZE;
			JsonNode xList = getRemote(path, JsonNode.class,
					clientSessionId);
			JsonNode children = xList.get("children");
			// has(0) is false for an empty array, so no match raises XSBResourceNotFound instead
			// of returning null.
			if(children == null || !children.has(0))
				throw new XSBResourceNotFound();
			return children.get(0);
		} catch (UnsupportedEncodingException e) {
			throw new XSBException("Encode filter failed", e);
		}

	}
	public List<JsonNode> getInstances(String type, Filters filters){
		// The applicationType filter goes first, followed by any caller filters.
		FilterWithOp op = new FilterWithOp();
		op.setProperty("applicationType");
		op.setValue(type);
		op.setOp("=");
		FilterWithOp[] ops = appendFilters(filters, op);
		return this.getObjectsJsonNode(ApplicationAPIConstants.INSTANCE, ops);
	}
	private FilterWithOp[] appendFilters(Filters filters, FilterWithOp op) {
		// Returns a new array of length 1 plus the caller filter count with op at index 0; for
		// example, two caller filters give [op, f1, f2] and null Filters give just [op].
		FilterWithOp[] restOps = null;
		int fCnt = 1;
		if(filters != null){
			restOps = filters.getFilters();
			fCnt += restOps.length;
		}
		FilterWithOp[] ops = new FilterWithOp[fCnt];
		ops[0] = op;
		if(restOps != null){
			int ii = 1;
			for(FilterWithOp restOp: restOps)
				ops[ii++] = restOp;
		}
		return ops;
	}
	/**
	 * Get the applications (instances) from the list of primary keys
	 * @param pks
	 * @return list of applications (as json node)
	 */
	public List<JsonNode> getInstances(List<String> pks){
		// For example, pks a and b become the filter
		// [{"property":"pk","op":"IN","value":["a","b"]}]; an empty list sends an empty value
		// array.
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		StringBuilder sbIds = new StringBuilder();
		for(String id : pks){
			if(sbIds.length() > 0)
				sbIds.append(",");
			sbIds.append("\"");
			sbIds.append(id);
			sbIds.append("\"");
		}
		sb.append(sbIds);
		sb.append("]");
		
		String filterStr = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":"+sb.toString()+"}]";
		return this.getObjectsJsonNode(ApplicationAPIConstants.INSTANCE, filterStr);
	}

	public JsonNode getInstance(String pk) {
		return this.getObjectJsonNode(ApplicationAPIConstants.INSTANCE, pk);
	}

	public List<JsonNode> getDbGroups() {
		// Typing the null as String picks the String overload; a bare null would be ambiguous with
		// the FilterWithOp[] overload.
		String filter = null;
		return getObjectsJsonNode(ApplicationAPIConstants.DATABASEGROUP, filter);
	}
	
	public List<JsonNode> getDbGroups(Filters filters) {
		// A null Filters becomes a null array, which the array overload treats as no filter.
		return getObjectsJsonNode(ApplicationAPIConstants.DATABASEGROUP, filters == null ? null : filters.getFilters());
	}

	public JsonNode getDbGroup(String pk) {
		return this.getObjectJsonNode(ApplicationAPIConstants.DATABASEGROUP, pk);
	}
	
	public List<JsonNode> getDatabases(String instanceId, Filters filters) {
		// Restricts databases to those whose parentPk is the instance id, then adds the caller
		// filters.
		FilterWithOp op = new FilterWithOp();
		op.setProperty("parentPk");
		op.setValue(instanceId);
		op.setOp("=");
		FilterWithOp[] ops = appendFilters(filters, op);
		return this.getObjectsJsonNode("database", ops);
	}

	public List<JsonNode> getDatabasesByGroup(String groupId, Filters filters) {
		// Same as getDatabases but keyed on the databaseGroupPk property.
		FilterWithOp op = new FilterWithOp();
		op.setProperty("databaseGroupPk");
		op.setValue(groupId);
		op.setOp("=");
		FilterWithOp[] ops = appendFilters(filters, op);
		return this.getObjectsJsonNode("database", ops);
	}

	public JsonNode getDatabase(String dbId) {
		return this.getObjectJsonNode(ApplicationAPIConstants.DATABASE, dbId);
	}

	/**
	 * Only the first filter's value is used, as a comma-separated list of disk primary keys.
	 */
	public List<JsonNode> getDisks(Filters filters) {
		String filterStr;
		// No Filters or an empty filter array fetches every disk without a filter.
		if(filters == null || filters.getFilters().length == 0)
			filterStr = null;
		else{
			FilterWithOp[] ops = filters.getFilters();
			// Only ops[0]'s value is read and its property and operator are ignored; for example,
			// the value d1,d2 becomes ["d1","d2"].
			String[] diskIds =  StringUtils.commaDelimitedListToStringArray(ops[0].getValue());
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			StringBuilder sbIds = new StringBuilder();
			for(String id : diskIds){
				if(sbIds.length() > 0)
					sbIds.append(",");
				sbIds.append("\"");
				// Backslashes are escaped before quotes so the backslashes added for quotes are
				// not doubled again; an id a"b is written as "a\"b".
				sbIds.append(id.replace("\\", "\\\\").replace("\"", "\\\""));
				sbIds.append("\"");
			}
			sb.append(sbIds);
			sb.append("]");
			
			filterStr = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":"+sb.toString()+"}]";
		}
		return getObjectsJsonNode(ApplicationAPIConstants.DISK, filterStr);
	}

	public JsonNode getDisk(String diskId) {
		return this.getObjectJsonNode(ApplicationAPIConstants.DISK, diskId);
	}

	/**
	 * @return the securityHelper
	 */
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	/**
	 * @param securityHelper the securityHelper to set
	 */
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
	

}
