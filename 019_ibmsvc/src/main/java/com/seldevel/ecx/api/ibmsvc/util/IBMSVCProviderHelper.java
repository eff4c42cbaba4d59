package com.seldevel.ecx.api.ibmsvc.util;

import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.Map;

public class IBMSVCProviderHelper {

	/**
	 * Only the "time" parameter of the query options is passed on to catalog links, e.g.
	 * "?time=100". Returns "?" alone when there are no options or no time.
	 */
	public String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
		String requestParams = "?";
		if (queryOptions != null) {
			Map<String, Object> params = queryOptions.getNonPaginationParams();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getKey().equals("time")) {
					requestParams += entry.getKey() + "=" + entry.getValue();
				}
			}
		}
		return requestParams;
	}

	public String getSiteIdFromQueryOptions(BaseQueryOptions queryOptions) {
		return getFilterValueFromQueryOptions("siteId", queryOptions);
	}

	public String getCopyTypeFromQueryOptions(BaseQueryOptions queryOptions) {
		return getFilterValueFromQueryOptions("copyType", queryOptions);
	}

	/**
	 * The value of the filter on the property, only when it uses the equal operator; else null.
	 */
	private String getFilterValueFromQueryOptions(String property, BaseQueryOptions queryOptions) {
		if (queryOptions != null && queryOptions.getFilters() != null) {
			FilterWithOp filter = queryOptions.getFilters().getFilter(property);
			if (filter != null && filter.getValue() != null && FilterOperator.EQUAL.toString().equals(filter.getOp())) {
				return filter.getValue();
			}
		}
		return null;
	}
}
