package com.seldevel.ecx.api.ibmsvc.util;

import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;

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
}
