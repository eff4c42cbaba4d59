/*
 * Static helpers that turn request query options into the filter forms used by the application
 * API. Equality filters such as siteId or cloudId are read out of BaseQueryOptions and can be
 * stripped, and the "from" request parameter is checked for hlo or recovery callers. Caller
 * filters are merged with extra FilterWithOp or JsonFilterWithOp entries into new arrays. Other
 * helpers split dotted version IDs, serialize through a shared ObjectMapper, collect server IDs
 * from JSON, build links based on ApplicationController, and check that an instance, database or
 * database group matches a requested application type.
 */
package com.seldevel.ecx.api.application.util;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.util.UriLinkBuilder;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationUtil {

	/**
	 * One mapper is shared by every caller through getMapper, so any configuration applied to it
	 * affects all users.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	public static ObjectMapper getMapper() {
		return mapper;
	}

	/**
	 * Filter property names as they appear in request filters; getOffloadJsonFilters renames
	 * several of them to nested protectionInfo paths.
	 */
	public final static String FILTER_PROPERTY_SITE_ID = "siteId";
	public final static String FILTER_PROPERTY_STORAGE_PROFILE_ID = "storageProfileId";
	public final static String FILTER_PROPERTY_SUB_POLICY_TYPE = "subPolicyType";
	public final static String FILTER_PROPERTY_PROVIDER = "provider";
	public final static String FILTER_PROPERTY_OFFLOAD_PROVIDER = "offloadProvider";
	public final static String FILTER_PROPERTY_OFFLOAD_PROVIDERID = "offloadProviderId";
	public final static String FILTER_PROPERTY_OFFLOAD_TYPE = "offloadType";
	public final static String FILTER_PROPERTY_CLOUDID = "cloudId";
	public final static String FILTER_PROPERTY_OFFLOADPARTNER_TYPE = "offloadPartnerType";
	public final static String FILTER_PROPERTY_PROTECTION_METHOD = "protectionMethod";
	/**
	 * Object type names accepted by checkApplicationType, which compares them ignoring case.
	 */
	public final static String OBJECT_TYPE_INSTANCE = "instance";
	public final static String OBJECT_TYPE_DATABASE = "database";
	public final static String OBJECT_TYPE_DATABASE_GROUP = "databasegroup";
	public final static String FILTER_PROPERTY_DATABASEGROUP_PK = "databaseGroupPk";
	public final static String FILTER_PROPERTY_LABEL_PKS = "labelPks";

	/**
	 * Build the catalog related request parameters from the non-pagination parameters
	 * 
	 * @param queryOptions the {@link BaseQueryOptions} from the request
	 * @return the parsed request parameters
	 */
	public static String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
		if (queryOptions == null)
			return null;

		return getCatalogRelatedRequestParams(queryOptions.getNonPaginationParams());
	}
	
	/**
	 * Parse the specified request parameters map
	 * 
	 * @param params the params to parse
	 * @return the request parameters string
	 */
	public static String getCatalogRelatedRequestParams(Map<String, Object> params) {
		String requestParams = null;

		// Only the "from" entry is copied, so the result is null when there is none. For example,
		// {from=hlo, pageSize=10} gives "?from=hlo", and a null or empty value gives "?from".
		if (params != null) {
			for(Map.Entry<String, Object> entry : params.entrySet()) { 
				if(entry.getKey().equals("from")) {
					if (requestParams == null) {
						requestParams = "?";
					}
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
	 * Get the site ID property from the query options
	 * 
	 * @param queryOptions the query options
	 * 
	 * @return the site ID if present in the query options, {@code null} otherwise
	 */
	public static String getSiteIdFromQueryOptions(BaseQueryOptions queryOptions) {
		return getFilterValueFromQueryOptions(ApplicationUtil.FILTER_PROPERTY_SITE_ID, queryOptions);
	}
	
	/**
	 * Reads the value first and then replaces the filters with a copy that has no filter on that
	 * property. A filter with a non-equal operator therefore returns null yet is still removed.
	 */
	public static String getAndRemoveFilterPropertyFromQueryOptions(BaseQueryOptions queryOptions, String filterProp) {
		String value = getFilterValueFromQueryOptions(filterProp, queryOptions);
		if (queryOptions != null) {			
			queryOptions.setFilters(removeFilter(queryOptions.getFilters(), filterProp));			
		}    	
    	return value;   	
	}
	
	/**
	 * Builds a new Filters only when a filter for the property exists, and drops every entry with
	 * that property, not just the first. Otherwise, including when filterProp is null, the same
	 * Filters object comes back unchanged.
	 */
	public static Filters removeFilter(Filters filters, String filterProp) {
		if (filters != null && filterProp != null && filters.getFilter(filterProp) != null) {   			
			List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
			for (FilterWithOp filter : filters.getFilters()) {
				if (!filterProp.equals(filter.getProperty())) {
					filterWithOps.add(filter);
				}				
			}
			return new Filters(filterWithOps.toArray(new FilterWithOp[0]));
		}
		return filters;
	}
	/**
	 * Returns the value only when the operator equals FilterOperator.EQUAL.toString(). A present
	 * filter with another operator, e.g. siteId IN a list, gives null just like a missing one.
	 */
	public static String getFilterValueFromQueryOptions(String filterKey, BaseQueryOptions queryOptions) {
		if(queryOptions != null && queryOptions.getFilters() != null
				&& queryOptions.getFilters().getFilter(filterKey) != null
    			&& queryOptions.getFilters().getFilter(filterKey).getOp() != null) {
    		
			String value = queryOptions.getFilters().getFilter(filterKey).getValue();
			String op = queryOptions.getFilters().getFilter(filterKey).getOp();
			
			if (value != null && op.equals(FilterOperator.EQUAL.toString())) {			
				return value;
			}
		}
		return null;   	
	}
	
	/**
	 * Applies the same equality-only rule as getFilterValueFromQueryOptions, but directly on a
	 * Filters object.
	 */
	public static String getValueFromFilters(String filterKey, Filters filters) {
		
		if(filters != null && filters.getFilter(filterKey) != null && filters.getFilter(filterKey).getOp() != null) {
			
			String value = filters.getFilter(filterKey).getValue();
			String op = filters.getFilter(filterKey).getOp();
			
			if (value != null && op.equals(FilterOperator.EQUAL.toString())) {			
				return value;
			}
		}
		return null;   	
	}

	
	/**
	 * Result holder for parseObjVersionSession; its public fields are assigned directly.
	 */
	public static class ObjTypeIdSession {
		public String objType;
		public String sessionId;
		public String objId;
	}

	/**
	 * Splits at the first and last dot, so "instance.a.b.42" gives objType "instance", objId "a.b"
	 * and sessionId "42"; the object ID may contain dots. At least two dots are required. With
	 * none, indexOf gives -1 and substring throws; with one, such as "a.b", the begin index 2
	 * exceeds the end index 1 and substring throws.
	 */
	public final static ObjTypeIdSession parseObjVersionSession(String versionId) {
		int idx;
		int idx2;
		ObjTypeIdSession retVal = new ObjTypeIdSession();

		idx = versionId.indexOf('.');

		String objType = versionId.substring(0, idx);

		idx++;
		idx2 = versionId.lastIndexOf('.');

		String objId = versionId.substring(idx, idx2);

		idx2++;
		String sessionId = versionId.substring(idx2);

		retVal.objType = objType;
		retVal.objId = objId;
		retVal.sessionId = sessionId;

		return retVal;
	}

	/* JSON */

	/**
	 * Convert the given value to JSON String.
	 * 
	 * @param json json marshal/unmarshaler
	 */
	public final static String jsonToString(ObjectMapper json, Object value) {
		// A serialization failure is rethrown as the unchecked XSBException with the cause
		// attached, so callers need no try block.
		try {
			return json.writeValueAsString(value);
		} catch (Exception e) {
			throw new XSBException("", e);
		}

	}

	/**
	 * Merges a single "serverid" text field and a "serverids" array into one set, so duplicates
	 * collapse. Non-text values and elements are ignored, and missing fields give an empty set.
	 * path never returns null, but props itself must be non-null.
	 */
	public static Set<String> getServerIds(JsonNode props) {
		Set<String> retVal = new HashSet<String>();

		JsonNode serverIdNode = props.path("serverid");
		JsonNode serverIdsNode = props.path("serverids");
		if (!serverIdNode.isMissingNode() && serverIdNode.isTextual()) {
			retVal.add(serverIdNode.textValue());
		}
		if (!serverIdsNode.isMissingNode() && serverIdsNode.isArray()) {
			for (JsonNode id : serverIdsNode) {
				if (id.isTextual())
					retVal.add(id.textValue());
			}
		}

		return retVal;
	}

	/**
	 * Keeps the scheme, host and port from ApplicationController's link for the current request
	 * and replaces its whole path with the given one.
	 */
	public static UriLinkBuilder createLinkBuilder(String path) {
		
		LinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLinkBuilder.toUri());
		return new UriLinkBuilder(ucb.replacePath(path));
		
	}
	
	
	  /**
	   * The result has the opList entries first, in order, followed by each existing filter
	   * converted to a JsonFilterWithOp. For example, 2 list entries and 3 filters give 5 slots,
	   * with the filters at 2 to 4. Either argument may be null and is then skipped.
	   */
	  public static JsonFilterWithOp[] appendFilters(Filters filters, List<JsonFilterWithOp> opList) {
		JsonFilterWithOp[] ops;
		FilterWithOp[] ops2 = null;
		int fCnt = 0;
		if (opList != null)
			fCnt += opList.size();

		if (filters != null) {
			ops2 = filters.getFilters();
			if (ops2 != null)
				fCnt += ops2.length;
		}
		ops = new JsonFilterWithOp[fCnt];
		int ii = 0;
		if (opList != null) {
			for (ii = 0; ii < opList.size(); ii++) {
				ops[ii] = opList.get(ii);
			}
		}
		
		// ii keeps its value after the first loop, so the converted filters start at index
		// opList.size(), or at 0 when opList is null.
		if (ops2 != null) {
			for (FilterWithOp f : ops2) {
				ops[ii] = new JsonFilterWithOp(f.getProperty(), f.getOp(), f.getValue());
				ii++;
			}
		}

		return ops;
	}	
	

	/**
	 * opList must be non-null here because its length is read before the overload's null check.
	 */
	public static FilterWithOp[] appendFilters(Filters filters, FilterWithOp[] opList) {
		return appendFilters(filters, opList, opList.length);
	}

	/**
	 * Only the first opCount entries of opList are used, so a partly filled array can be passed.
	 * When nothing is added, the existing filter array itself is returned, or null, rather than a
	 * copy. Entries are shared by reference, not converted.
	 */
	public static FilterWithOp[] appendFilters(Filters filters, FilterWithOp[] opList, int opCount) {
		if (opList == null || opCount == 0)
			return (filters == null) ? null : filters.getFilters();

		FilterWithOp[] ops2 = null;
		int fCnt = opCount;
		if (filters != null) {
			ops2 = filters.getFilters();
			if (ops2 != null)
				fCnt += ops2.length;
		}
		FilterWithOp[] ops = new FilterWithOp[fCnt];
		int ii;
		for (ii = 0; ii < opCount; ii++) {
			ops[ii] = opList[ii];
		}

		if (ops2 != null) {
			for (FilterWithOp f : ops2) {
				ops[ii] = f;
				ii++;
			}
		}

		return ops;
	}

	/**
	 * return true if the request is from hlo
	 * 
	 * @param params request parameters
	 * @return
	 */
	public static boolean isFromHLO(Map<String, Object> params) {
		// Assumes "from" holds a String, because the cast fails for any other type. Matching
		// ignores case, so "HLO" counts.
		if (params == null ||params.get("from") == null) {
			return false;
		}

		String type = (String) params.get("from");
		return "hlo".equalsIgnoreCase(type);

	}
	
	/**
	 * return true if the request is from hlo
	 * @param queryOptions
	 * @return
	 */
	public static boolean isFromHLO(BaseQueryOptions queryOptions) {
		// Null query options count as not coming from hlo.
		if (queryOptions != null) {
		    return isFromHLO(queryOptions.getNonPaginationParams());
		}
		return false;    	
	}
	
	/**
	 * return true if the request is from recovery
	 * @param params request parameters
	 * @return
	 */
	public static boolean isFromRecovery(Map<String, Object> params) {
		// Applies the same String cast and case-insensitive match as isFromHLO, here against
		// "recovery".
		if (params == null ||params.get("from") == null) {
			return false;
		}

		String type = (String) params.get("from");
		return "recovery".equalsIgnoreCase(type);

	}

	/**
	 * return true if the request is from recovery
	 * 
	 * @param queryOptions
	 * @return
	 */
	public static boolean isFromRecovery(BaseQueryOptions queryOptions) {
		if (queryOptions != null) {
		    return isFromRecovery(queryOptions.getNonPaginationParams());
		}
		return false;    	
	}
	
	/**
	 * Return list of Json filters for Offload Application grids
	 * 
	 * @param queryOptions
	 * @param storageLocation  
	 * @return list of json filters
	 */
    public static List<JsonFilterWithOp> getOffloadJsonFilters(BaseQueryOptions queryOptions, ApplicationStorageLocation storageLocation){
		
    	// With no filters the empty list is returned even when a storage location is given,
    	// because this check runs before the storage filters are added.
    	List<JsonFilterWithOp> jsonFilter = new ArrayList<JsonFilterWithOp>();		
		
    	if (queryOptions == null || queryOptions.getFilters() == null) {
			return jsonFilter; 
		}
    	
    	// Restricts results to storage types that support backup and to the site storages of those
    	// types, using two filters that come before any request-derived ones.
    	if (storageLocation != null && storageLocation.getSiteStorages() != null) {
    		List<String> backupTypes = StorageType.supportsBackup();
    		jsonFilter.add(new JsonFilterWithOp("storageType", "=", backupTypes));
         	jsonFilter.add(new JsonFilterWithOp("storageId", "IN", storageLocation.getSiteStorages(backupTypes)));    		
    	}
    	
    	// Each request filter keeps its operator and value but is renamed to a document path.
    	// cloudId and offloadProviderId both map to offloadProviderId, unknown properties are
    	// dropped, and filters with a null operator are skipped.
    	for (FilterWithOp filterWithOp : queryOptions.getFilters().getFilters()) {    		    		
    		String value = filterWithOp.getValue();
    		String prop = filterWithOp.getProperty();
    		String op = filterWithOp.getOp();
    		if (op == null) {
    			continue;
    		}
    		// Every filter here must have a non-null property, since a switch on a null String
    		// throws NullPointerException.
    		switch (prop) {
    		
	    		case FILTER_PROPERTY_STORAGE_PROFILE_ID:	    			
	    			jsonFilter.add(new JsonFilterWithOp("protectionInfo.storageProfileId", op, value));	    			
	    			break;
	    		case FILTER_PROPERTY_SUB_POLICY_TYPE:
	    			jsonFilter.add(new JsonFilterWithOp("protectionInfo.subPolicyType", op, value));
	    			break;
	    		case FILTER_PROPERTY_OFFLOAD_PROVIDER:
	    			jsonFilter.add(new JsonFilterWithOp("protectionInfo.offloadInfo.offloadProvider", op, value));
	    			break;   			
	    		case FILTER_PROPERTY_CLOUDID:
	    		case FILTER_PROPERTY_OFFLOAD_PROVIDERID:
	    			jsonFilter.add(new JsonFilterWithOp("protectionInfo.offloadInfo.offloadProviderId", op, value));
	    			break;   			
	    		case FILTER_PROPERTY_OFFLOAD_TYPE:
	    			jsonFilter.add(new JsonFilterWithOp("protectionInfo.offloadInfo.offloadType", op, value));
	    			break;   			
	    		case FILTER_PROPERTY_OFFLOADPARTNER_TYPE:
	    			jsonFilter.add(new JsonFilterWithOp("offloadPartnerType", op, value));
	    			break;
				default: 
					break;
	    				
				} 
    	}
    	return jsonFilter;
    }
    
	 /**
     * Creates JsonFilterWithOp object from the QueryOptions from the FilterWthOp
     * @param key
     * @param parent
     * @param queryOptions
     * @return JsonFilterWithOp
     */
    public static JsonFilterWithOp getJsonFilterWithOpFromQueryOptions(String key, String parent, BaseQueryOptions queryOptions) {
    	
    	// Looks up the bare key first, then parent.key. The returned property is parent.key
    	// whenever parent is set, even if the match was on the bare key: key "name" with parent
    	// "protectionInfo" yields "protectionInfo.name".
    	if (queryOptions != null && queryOptions.getFilters() != null) {
	    	FilterWithOp filterWithOp = queryOptions.getFilters().getFilter(key);
			
	    	if(filterWithOp == null) {
	    		if(parent != null) {
	    			filterWithOp = queryOptions.getFilters().getFilter(parent + "." +  key);
	    		}
	    		if(filterWithOp == null) {
	    			return null;
	    		}
	    	}
	    	return new JsonFilterWithOp((parent != null)? parent + "." +  key : key, filterWithOp.getOp(), filterWithOp.getValue()); 
    	}
    	return null;
    } 
		
	/**
	 * Returns quietly when either type string is null or empty, when the object type is not one of
	 * the three known ones, or when the object cannot be found. It throws XSBResourceNotFound
	 * carrying objectId only when the object exists and its application type differs, ignoring
	 * case.
	 */
	public static void checkApplicationType(String appType, String objectType, String objectId, boolean isFromHlo, ApplicationDataProvider applicationDataProvider) {
		
		String objectAppType = "";
		
		if (objectType != null && !objectType.isEmpty()
				&& appType != null && !appType.isEmpty()) {

			if (objectType.equalsIgnoreCase(OBJECT_TYPE_INSTANCE)) {
				
				InstanceInfo instance = applicationDataProvider.getInstance(objectId, null, isFromHlo);				    		
	    		if (instance == null)
	    			return;
	    		objectAppType = instance.getApplicationType();
			} else if (objectType.equalsIgnoreCase(OBJECT_TYPE_DATABASE)) {
					
				DatabaseInfo database = applicationDataProvider.getDatabase(objectId, null, isFromHlo);				    		
	    		if (database == null)
	    			return;
	    		objectAppType = database.getApplicationType();
			} else if (objectType.equalsIgnoreCase(OBJECT_TYPE_DATABASE_GROUP)) {
				
				DatabaseGroupInfo dbGroup = applicationDataProvider.getDbGroup(objectId, null, isFromHlo);				    		
	    		if (dbGroup == null)
	    			return;
	    		objectAppType = dbGroup.getApplicationType();	
			} else {
				return;
			}

			// A null application type on the found object counts as a mismatch and leads to the
			// exception.
			if (appType.equalsIgnoreCase(objectAppType))
				return;
			
			XSBResourceNotFound ex = new XSBResourceNotFound();			
			ex.setParams(new String[] {objectId});
			throw ex;		
		}		
	}
	
    /**
     * Each value comes only from an equality filter, so absent or non-equal filters leave null
     * fields. Unlike getAndRemoveFilterPropertyFromQueryOptions, the filters stay in place.
     */
    public static ApplicationLocationParams getLocationParams(BaseQueryOptions queryOptions){
    	
    	String siteId = getFilterPropertyFromQueryOptions(queryOptions, ApplicationUtil.FILTER_PROPERTY_SITE_ID);
    	String cloudId = getFilterPropertyFromQueryOptions(queryOptions, ApplicationUtil.FILTER_PROPERTY_CLOUDID);   
    	String offloadPartnerType = getFilterPropertyFromQueryOptions(queryOptions, ApplicationUtil.FILTER_PROPERTY_OFFLOADPARTNER_TYPE);   
    	String offloadProvider = getFilterPropertyFromQueryOptions(queryOptions, ApplicationUtil.FILTER_PROPERTY_OFFLOAD_PROVIDER);   
    	
    	return new ApplicationLocationParams(siteId, cloudId, offloadPartnerType, offloadProvider);
    }
    
	/**
	 * Applies the same equality-only rule as getFilterValueFromQueryOptions, with the arguments in
	 * the other order.
	 */
	public static String getFilterPropertyFromQueryOptions(BaseQueryOptions queryOptions, String filterProp) {
		
		if(queryOptions != null && queryOptions.getFilters() != null
				&& queryOptions.getFilters().getFilter(filterProp) != null
    			&& queryOptions.getFilters().getFilter(filterProp).getOp() != null) {
			
			Filters filters = queryOptions.getFilters();
			String value = filters.getFilter(filterProp).getValue();
			String op = filters.getFilter(filterProp).getOp();
			
			if (value != null && op.equals(FilterOperator.EQUAL.toString())) {			
				return value;
			}
		}
		return null;   	
	}
	
	/**
	 * fCnt starts at 1 to reserve index 0 for the "databaseGroupPk NOT EXISTS" filter, and the
	 * existing filters follow it. With null filters the result holds only that one filter.
	 */
	public static Filters getSQLDBFilters(Filters filters) {
		
		FilterWithOp[] ops;
		FilterWithOp[] ops2 = null;
		int fCnt = 1;

		if (filters != null) {
			ops2 = filters.getFilters();
			if (ops2 != null)
				fCnt += ops2.length;
		}
		FilterWithOp dbBaseGroup = new FilterWithOp(ApplicationUtil.FILTER_PROPERTY_DATABASEGROUP_PK
				, "NOT EXISTS", null);
		
		ops = new FilterWithOp[fCnt];
		int ii = 0;
		ops[ii++] = dbBaseGroup;
		if (ops2 != null) {
			for (FilterWithOp f : ops2) {
				ops[ii] = f;
				ii++;
			}
		}
		return new Filters(ops);
	}
	
	/**
	 * Appends one label filter after the existing ones: "labelPks NOT EXISTS" when labelId is
	 * null, otherwise "labelPks IN labelId". When filters is given, its getFilters() must be
	 * non-null, since Arrays.asList is applied to it directly.
	 */
	public static Filters getLabelFilters(Filters filters, String labelId) {
		
		FilterWithOp[] ops;		

		List<FilterWithOp> restOps = new ArrayList<FilterWithOp>();
				
		if (filters != null) {
			restOps.addAll(Arrays.asList(filters.getFilters()));
		}				
		if (labelId == null) {
			restOps.add(new FilterWithOp(ApplicationUtil.FILTER_PROPERTY_LABEL_PKS
					, "NOT EXISTS", null));
		} else {
			restOps.add(new FilterWithOp(ApplicationUtil.FILTER_PROPERTY_LABEL_PKS
					, "IN", labelId));
		}	
		ops = new FilterWithOp[restOps.size()];
		restOps.toArray(ops);	
		
		return new Filters(ops);
	}

}
