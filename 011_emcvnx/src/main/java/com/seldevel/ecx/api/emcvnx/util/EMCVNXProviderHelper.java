package com.seldevel.ecx.api.emcvnx.util;

import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.Map;

/**
 * Reads the catalog time and the equal-operator filters out of a request's query options.
 */
public class EMCVNXProviderHelper {

	/**
	 * Only the time parameter of the query options is passed on to the catalog request: "?" without
	 * one, "?time=<value>" with one.
	 */
	public static String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
		String requestParams = "?";
		if (queryOptions != null) {
			Map<String, Object> params = queryOptions.getNonPaginationParams();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getKey().equals("time")) {
					requestParams += entry.getKey();
					if (entry.getValue() != null && !entry.getValue().toString().isEmpty()) {
						requestParams += "=" + entry.getValue();
					}
				}
			}
		}
		return requestParams;
	}

	public static String getSiteIdFromQueryOptions(Filters filters) {
		return getFilterValueFromQueryOptions("siteId", filters);
	}

	/**
	 * The filter's value when the filter uses the equal operator, else null.
	 */
	public static String getFilterValueFromQueryOptions(String filterKey, Filters filters) {
		if (filters != null && filters.getFilter(filterKey) != null && filters.getFilter(filterKey).getOp() != null) {
			String value = filters.getFilter(filterKey).getValue();
			String op = filters.getFilter(filterKey).getOp();
			if (value != null && op.equals(FilterOperator.EQUAL.toString()))
				return value;
		}
		return null;
	}

	public static String getCopyTypeFromQueryOptions(BaseQueryOptions queryOptions) {
		return queryOptions == null ? null : getFilterValueFromQueryOptions("copyType", queryOptions.getFilters());
	}
}
