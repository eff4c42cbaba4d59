/*
 * Translates JSON request filters into storage predicates. Each filter is chosen by its property
 * and operator: type with EQUAL gives a single type filter, type with IN a multi-type filter, and
 * siteId with EQUAL an exact site filter. Anything else is logged as a warning and dropped rather
 * than failing the call.
 */
package com.seldevel.ecx.api.storage.filter;

import com.seldevel.ecx.api.storage.exception.UnknownStorageFilterException;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageFiltersFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(StorageFiltersFactory.class);
	
	/**
	 * Recognised property names, matched ignoring case.
	 */
	public static class FilterTypes {
		public static final String TYPE = "type";
		public static final String SITE_ID = "siteId";
	}
	
	public static List<StorageFilter> toStorageFilters(JsonFilters jsonFilters) {
		// A null filter set yields an empty, modifiable list.
		if(jsonFilters == null) {
			return new ArrayList<>();
		}
		
		List<StorageFilter> filters = new ArrayList<>();
		
		for(JsonFilterWithOp filter : jsonFilters.getFilters()) {
			try {
				// Unknown filters are caught per entry, so one bad filter does not discard the
				// ones already mapped.
				filters.add(generateStorageFilter(filter));
			} catch(UnknownStorageFilterException e) {
				logger.warn("Ignoring filter due to error: " + e.getMessage());
			}
		}
				
		return filters;
	}

	private static StorageFilter generateStorageFilter(JsonFilterWithOp filter)
			throws UnknownStorageFilterException {
		// The property name matches ignoring case. EQUAL must match the operator text exactly,
		// while IN is compared ignoring case.
		if(filter.getProperty().equalsIgnoreCase(FilterTypes.TYPE)
				&& filter.getOp().equals(FilterOperator.EQUAL.toString())) {
			return new StorageTypeFilter(parseStorageValue(filter));
		} 
		else if(filter.getProperty().equalsIgnoreCase(FilterTypes.TYPE)
				&& filter.getOp().equalsIgnoreCase(FilterOperator.IN.toString())) {
			return new MultipleStorageTypesFilter(parseStirageValueList(filter));
		}
		else if(filter.getProperty().equalsIgnoreCase(FilterTypes.SITE_ID)
				&& filter.getOp().equals(FilterOperator.EQUAL.toString())) {
			return new StorageSiteIdFilter(filter.getValue());
		} else {
			throw new UnknownStorageFilterException(filter);
		}
	}
	
	private static String parseStorageValue(JsonFilterWithOp filter) {
		// The value "ossm", in any case, is rewritten to "sp"; for example, type EQUAL "OSSM"
		// filters on "sp".
		if(filter.getValue().equalsIgnoreCase("ossm")) {
			return "sp";
		}
		return filter.getValue();
	}
	
	/**
	 * Adds type "sp" to the filter's value list when it contains "ossm".
	 */
	private static List<String> parseStirageValueList(JsonFilterWithOp filter) {
		
		// Changes the filter's own value list in place, so ["ossm"] becomes ["ossm", "sp"]. The
		// contains check is case-sensitive, and each call on the same filter adds another "sp".
		if(filter.getValueList().contains("ossm")) {
			filter.getValueList().add("sp");
		}
		return filter.getValueList();
	}

}
