/*
 * Collects the options of a list request from a copy of its raw parameters. The protected
 * constructor copies the map and reads the three paging integers from it once; the public
 * constructor then parses the filter text, while subclasses set their own filters through
 * setBaseFilters. Because paging is read only at construction, later changes to requestParams
 * leave the paging fields unchanged. Both parameter views drop pageSize and pageStartIndex but
 * keep every other parameter, slaPageStartIndex included.
 */
package com.syncsort.dp.xsb.api.commons.base;

import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query options of a list request: filters, sorters, embed and paging (pageSize,
 * pageStartIndex), plus the raw request parameters. pageSize 0 means no paging.
 */
public class BaseQueryCriteria {

	/**
	 * Parameter names; only PAGE_SIZE and PAGE_START_INDEX are left out of the non-paging views
	 * below.
	 */
	public static final String PAGE_SIZE = "pageSize";
	public static final String PAGE_START_INDEX = "pageStartIndex";
	public static final String SLA_PAGE_START_INDEX = "slaPageStartIndex";
	public static final String FILTER = "filter";
	public static final String SORT = "sort";
	public static final String EMBED = "embed";

	/**
	 * Insertion-ordered copy, so getNonPaginationParamsStr writes parameters in the order the
	 * caller's map gave them.
	 */
	protected Map<String, Object> requestParams;
	private BaseFilters filters;
	private Sorters sorters;
	private Embed embed;
	private int pageSize;
	private int pageStartIndex;
	private int slaPageStartIndex;

	public BaseQueryCriteria(Map<String, Object> requestParams, String filters, Sorters sorters, Embed embed) {
		this(requestParams);
		// Blank or whitespace-only filter text leaves filters null rather than empty, so
		// getFilterValue then returns null for every property.
		this.filters = (filters == null || filters.trim().isEmpty()) ? null
				: new BaseFilters(XSBFilterWithOp.deSerialize(filters));
		this.sorters = sorters;
		this.embed = embed;
	}

	protected BaseQueryCriteria(Map<String, Object> requestParams) {
		// A null map becomes an empty one, so intParam and the parameter views never meet a null
		// map.
		this.requestParams = requestParams == null ? new LinkedHashMap<String, Object>()
				: new LinkedHashMap<String, Object>(requestParams);
		// Missing or unparsable values become 0, e.g. pageSize " 25 " gives 25 and "abc" gives 0;
		// 0 for pageSize means no paging.
		this.pageSize = intParam(PAGE_SIZE);
		this.pageStartIndex = intParam(PAGE_START_INDEX);
		this.slaPageStartIndex = intParam(SLA_PAGE_START_INDEX);
	}

	private int intParam(String name) {
		Object value = requestParams.get(name);
		if (value == null) {
			return 0;
		}
		try {
			// Decimals such as "10.5" and values beyond int range fail parseInt and fall to 0.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public BaseFilters getFilters() {
		return filters;
	}

	protected void setBaseFilters(BaseFilters filters) {
		this.filters = filters;
	}

	public Sorters getSorters() {
		return sorters;
	}

	public void setSorters(Sorters sorters) {
		this.sorters = sorters;
	}

	public Embed getEmbed() {
		return embed;
	}

	public void setEmbed(Embed embed) {
		this.embed = embed;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageStartIndex() {
		return pageStartIndex;
	}

	public void setPageStartIndex(int pageStartIndex) {
		this.pageStartIndex = pageStartIndex;
	}

	public int getSlaPageStartIndex() {
		return slaPageStartIndex;
	}

	/** True when the request came with from=hlo. */
	public boolean isFromHLO() {
		Object from = requestParams.get("from");
		// Compared case-insensitively, so "HLO" counts too.
		return from != null && "hlo".equalsIgnoreCase(from.toString());
	}

	/** Value of the first filter on the property, or null. */
	public Object getFilterValue(String property) {
		if (filters == null) {
			return null;
		}
		XSBFilterWithOp filter = filters.getFilter(property);
		return filter == null ? null : filter.getValue();
	}

	/** The request parameters except the paging ones. */
	public Map<String, Object> getNonPaginationParams() {
		// A HashMap copy, so the order of requestParams is not kept here.
		Map<String, Object> params = new HashMap<String, Object>(requestParams);
		params.remove(PAGE_SIZE);
		params.remove(PAGE_START_INDEX);
		return params;
	}

	/** The non-paging request parameters as a query string "?a=1&b=2", or "" when there are none. */
	public String getNonPaginationParamsStr() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : requestParams.entrySet()) {
			if (PAGE_SIZE.equals(e.getKey()) || PAGE_START_INDEX.equals(e.getKey())) {
				continue;
			}
			// Example: {pageSize=10, name="a b", type=null} gives "?name=a%20b&type=".
			sb.append(sb.length() == 0 ? "?" : "&").append(encode(e.getKey())).append('=')
					.append(e.getValue() == null ? "" : encode(e.getValue().toString()));
		}
		return sb.toString();
	}

	protected static String encode(String s) {
		// URLEncoder uses form encoding, writing a space as "+"; a literal "+" is already "%2B",
		// so the replace only turns spaces into "%20".
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	protected static boolean opMatches(String op, FilterOperator operator) {
		// A null operator matches any op; a null op matches only a null operator.
		return operator == null || (op != null && op.equalsIgnoreCase(operator.toString()));
	}
}
