/*
 * Static helpers that read BaseQueryOptions to build request pieces: a query-string fragment
 * carrying only the time parameter, and the value of a filter that uses the equality operator. A
 * separate helper serializes objects to JSON and throws an unchecked exception on failure.
 */
package com.seldevel.ecx.api.applicationserver.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ApplicationServerUtil {

	private static final String TIME = "time";
	
	/**
	 * Copies only the "time" entry and drops every other parameter. For example, time=123 gives
	 * "?time=123", an empty or null time gives "?time", and null options or no time entry gives
	 * just "?".
	 */
	public static String getCatalogRelatedRequestParams(BaseQueryOptions options) {
		String catalogRelatedParams = "?";
		
		if(options != null) {
			Map<String, Object> paramsMap = options.getNonPaginationParams();
			Iterator<Entry<String, Object>> iterator = paramsMap.entrySet().iterator();
			
			while(iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				
				if(entry.getKey().equals(TIME)) {
					catalogRelatedParams = catalogRelatedParams + entry.getKey();
					
					if(entry.getValue() != null && !entry.getValue().toString().isEmpty()) {
						catalogRelatedParams = catalogRelatedParams + "=" + entry.getValue();
					}
				}
			}
		}
		
		return catalogRelatedParams;
	}

	public static String getSiteIdFromQueryOptions(BaseQueryOptions options) {
		return getFilterValueFromQueryOptions("siteId", options);
	}

	public static String getFilterValueFromQueryOptions(String filterKey,
			BaseQueryOptions options) {

		if (options != null && options.getFilters() != null
				&& options.getFilters().getFilter(filterKey) != null
				&& options.getFilters().getFilter(filterKey).getOp() != null) {
			String value = options.getFilters().getFilter(filterKey)
					.getValue();
			String op = options.getFilters().getFilter(filterKey).getOp();
			// A value is returned only for the EQUAL operator. A filter that uses any other
			// operator, or has a null value, yields null, just as a missing filter does.
			if (value != null
					&& op.equals(FilterOperator.EQUAL.toString())) {
				return value;
			}
		}
		return null;
	}
	
	/**
	 * Converts an object to a JSON string, throwing an unchecked
	 * exception on failure.
	 * 
	 * @throws XSBException
	 */
	public static final String jsonToString(final ObjectMapper json,
			final Object value) {
		try {
			return json.writeValueAsString(value);
		} catch (Exception e) {
			throw new XSBException("", e);
		}
	}
}
