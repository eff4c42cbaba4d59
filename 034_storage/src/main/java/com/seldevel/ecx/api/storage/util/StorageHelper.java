/*
 * Copies a save request into a StorageDescriptor, extracts the catalog-related "from" and "time"
 * query parameters, reads equality filter values and compares vSnap version strings. The methods
 * share only the fixed allow-list of catalog parameter names and a logger, and do not depend on
 * one another.
 */
package com.seldevel.ecx.api.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageHelper {

	private static final Logger logger = LoggerFactory
			.getLogger(StorageHelper.class);

	/**
	 * The request's uniqueId becomes the host id, and the storage type comes from the argument,
	 * not from the request.
	 */
	public static StorageDescriptor toStorageCommon(String storageType,
			StorageSaveRequest storageCreateParams) {

		StorageDescriptor retVal = new StorageDescriptor();
        
		retVal.setAddToCatJob(storageCreateParams.getAddToCatJob());
		retVal.setComment(storageCreateParams.getComment());		 
		retVal.setHostAddress(storageCreateParams.getHostAddress());
		retVal.setName(storageCreateParams.getName());
		retVal.setPortNumber(storageCreateParams.getPortNumber());
		retVal.setSiteId(storageCreateParams.getSiteId());
		retVal.setSslConnection(storageCreateParams.getSslConnection());
		retVal.setHostId(storageCreateParams.getUniqueId());
		retVal.setStorageType(storageType);
		retVal.setUser(storageCreateParams.getUser());
		
		return retVal;
	}

	/**
	 * Builds a query string from the allow-listed keys only, writing a bare key for a null or
	 * empty value. Example: from=abc and time=123 give "?from=abc&time=123", in the map's
	 * iteration order. A null queryOptions, or no matching keys, gives just "?". Values are not
	 * URL-encoded.
	 */
	public static String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
		String requestParams = "?";

		if (queryOptions != null) {
			Map<String, Object> params = queryOptions.getNonPaginationParams();

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (catalogRelatedRequestParams.contains(entry.getKey())) {
					if (entry.getValue() == null || entry.getValue().toString().isEmpty()) {
						requestParams = String.format("%s%s&", requestParams, entry.getKey());
					} else {
						requestParams = String.format("%s%s=%s&", requestParams, entry.getKey(),
								entry.getValue());
					}
				}
			}

			// Drops the separator left after the last appended pair.
			if (requestParams.endsWith("&")) {
				requestParams = requestParams.substring(0, requestParams.length() - 1);
			}
		}

		return requestParams;
	}

	/**
	 * Names accepted by getCatalogRelatedRequestParams; the instance initializer fills the list
	 * once, when the class is initialized.
	 */
	private static final List<String> catalogRelatedRequestParams = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
			add("from");
			add("time");
		}
	};

	/**
	 * Returns the first "time" entry that parses as a Long. A value that does not parse, including
	 * null, which String.valueOf turns into "null", is skipped, and the result can be null.
	 */
	public static Long getRequestParamsTimeValue(BaseQueryOptions queryOptions) {
		if (queryOptions != null) {
			Map<String, Object> params = queryOptions.getNonPaginationParams();

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getKey().equals("time")) {
					try {
						return Long.valueOf(String.valueOf(entry.getValue()));
					} catch (NumberFormatException nfe) {
						// Do nothing
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the filter value only when the operator equals FilterOperator.EQUAL. A missing
	 * filter, operator or value, or any other operator, gives null. The JsonFilters overload below
	 * applies the same rule.
	 */
	public static String getFilterValue(String filterKey, Filters filters) {
		if (filters == null || filters.getFilter(filterKey) == null
				|| filters.getFilter(filterKey).getOp() == null) {
			return null;
		}
		String value = filters.getFilter(filterKey).getValue();
		String op = filters.getFilter(filterKey).getOp();
		return (value != null && op.equals(FilterOperator.EQUAL.toString())) ? value : null;
	}

	public static String getFilterValue(String filterKey, JsonFilters filters) {
		if (filters == null || filters.getFilter(filterKey) == null
				|| filters.getFilter(filterKey).getOp() == null) {
			return null;
		}
		String value = filters.getFilter(filterKey).getValue();
		String op = filters.getFilter(filterKey).getOp();
		return (value != null && op.equals(FilterOperator.EQUAL.toString())) ? value : null;
	}

	/**
	 * Returns null when there is no "from" parameter; a value that is not a String throws
	 * ClassCastException.
	 */
	public static String getFromValue(BaseQueryOptions options) {
		return (String) options.getNonPaginationParams().get("from");
	}

	/**
	 * Compares the numeric major.minor.maintenance parts and ignores anything after the first
	 * hyphen. Example: 10.1.5-2 against 10.1.6 returns true, while 10.2.0 against 10.1.9 returns
	 * false because the minor part decides first. Equal versions, fewer than three parts and a
	 * null base version all return false.
	 */
	public static boolean isOlderVersion(String currentVersion, String baseVersion, String type) {

		// If the version is not found, assume it is a newer version
		if (currentVersion == null) {
			return false;
		}

		try {
			// Only applicable for vSnap
			if (!type.equalsIgnoreCase("vsnap")) {
				return false;
			}

			String currVer = currentVersion.split("-")[0];
			int majorCurrVer = Integer.parseInt(currVer.split("\\.")[0]);
			int minorCurrVer = Integer.parseInt(currVer.split("\\.")[1]);
			int maintCurrVer = Integer.parseInt(currVer.split("\\.")[2]);

			String baseVer = baseVersion.split("-")[0];
			int majorBaseVer = Integer.parseInt(baseVer.split("\\.")[0]);
			int minorBaseVer = Integer.parseInt(baseVer.split("\\.")[1]);
			int maintBaseVer = Integer.parseInt(baseVer.split("\\.")[2]);

			if (majorCurrVer != majorBaseVer) {
				return majorCurrVer < majorBaseVer;
			}

			if (minorCurrVer != minorBaseVer) {
				return minorCurrVer < minorBaseVer;
			}

			if (maintCurrVer < maintBaseVer) {
				return true;
			}

		} catch (Exception e) {
			logger.info("Error getting storage version info: ", e);
		}

		return false;
	}
}
