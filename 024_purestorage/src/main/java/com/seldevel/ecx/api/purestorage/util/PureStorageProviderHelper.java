/*
 * Static helpers that read filter and query-option values for provider requests and narrow result
 * lists by primary key. getPkListFilter builds a single pk IN filter whose comma-joined value
 * filterByPkList later splits back into a set to select matching objects. The filter lookups
 * return a value only for the equal operator and return null otherwise.
 */
package com.seldevel.ecx.api.purestorage.util;

import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.StringUtils;

public class PureStorageProviderHelper {

	// Only the time parameter of the query options is passed on to the catalog request
	public static String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
		// The result always starts with "?", so with no time parameter the caller gets just "?";
		// time=5 gives "?time=5", and a null or empty time gives "?time".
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

	/**
	 * Yields null unless siteId is filtered with the equal operator.
	 */
	public static String getSiteIdFromQueryOptions(Filters filters) {
		return getFilterValueFromQueryOptions("siteId", filters);
	}

	// Returns the filter value only when the filter uses the equal operator
	public static String getFilterValueFromQueryOptions(String filterKey, Filters filters) {
		// The operator is checked for null before it is compared exactly to EQUAL's string form,
		// so any other operator yields null.
		if (filters != null && filters.getFilter(filterKey) != null && filters.getFilter(filterKey).getOp() != null) {
			String value = filters.getFilter(filterKey).getValue();
			String op = filters.getFilter(filterKey).getOp();
			if (value != null && op.equals(FilterOperator.EQUAL.toString()))
				return value;
		}
		return null;
	}

	public static String getCopyTypeFromQueryOptions(BaseQueryOptions queryOptions) {
		// Same equal-only lookup as getFilterValueFromQueryOptions, applied to the copyType
		// filter.
		if (queryOptions != null && queryOptions.getFilters() != null && 
				queryOptions.getFilters().getFilter("copyType") != null &&
				queryOptions.getFilters().getFilter("copyType").getOp() != null) {
			
			Filters filters = queryOptions.getFilters();
			String copyType = filters.getFilter("copyType").getValue();
			String op = filters.getFilter("copyType").getOp();
			if (copyType != null && op.equals(FilterOperator.EQUAL.toString()))
				return copyType;
		}
		return null;
	}


	/** This function is used for creating pk param to be added to filters which is passed to 
	 * {@link com.seldevel.ecx.api.purestorage.util.PureStorageProviderHelper#filterByPkList(List, Filters)}
	 * 
	 * @param pkList
	 * @return FilterWithOp[]
	 */
	public static FilterWithOp[] getPkListFilter(List<String> pkList) {
		FilterWithOp[] filter = new FilterWithOp[1];
		FilterWithOp op = new FilterWithOp();
		filter[0] = op;
		op.setProperty("pk");
		op.setOp("IN");
		// A list such as ["a","b"] becomes "a,b", which filterByPkList splits on commas back into
		// keys.
		op.setValue(StringUtils.collectionToCommaDelimitedString(pkList));
		return filter;
	}

	public static <T extends DTOProviderBase> List<T> filterByPkList(List<T> objs, Filters filters) {
		FilterWithOp pkFilter = null;
		if (filters != null) 
			pkFilter = filters.getFilter("pk");
		
		// Without a pk filter using IN (matched ignoring case), the input list itself is returned
		// unfiltered.
		if (pkFilter != null  && pkFilter.getOp().equalsIgnoreCase("IN") ) {
			List<T> filteredObjs = new ArrayList<T>();
			Set<String> pkList = StringUtils.commaDelimitedListToSet(pkFilter.getValue());
			for (T obj: objs) {
				String pk = obj.getPrimaryKey();
				if (pkList.contains(pk)) {
					filteredObjs.add(obj);
					// Removing each matched key keeps only the first object per pk and allows an
					// early return once every key is found; pks {a,b} with objs a,a,b,c give a,b.
					pkList.remove(pk);
					if (pkList.isEmpty()) {
						return filteredObjs;
					}
				}
			}
			// Output keeps the order of objs, not of the pk list.
			return filteredObjs;
		}
		return objs;
	}

}
