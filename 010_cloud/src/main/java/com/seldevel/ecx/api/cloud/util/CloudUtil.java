/*
 * Static, stateless helpers for the cloud API that read request state and build links and filters.
 * They read the non-pagination request parameters of a BaseQueryOptions: the "from" marker and
 * boolean flags. They also pull values and operators out of filters, split dotted object-version
 * session IDs, and gather server IDs from JSON properties. Other helpers place extra filters ahead
 * of a Filters object's own and decide whether a value fails a filter. Most helpers return null,
 * false or an empty list on null input instead of throwing.
 */
package com.seldevel.ecx.api.cloud.util;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.util.UriLinkBuilder;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class CloudUtil {

    public static final String FILTER_ARCHIVE_ENABLED="archiveEnabled";
    public static final String FILTER_OFFLOAD_ENABLED="offloadEnabled";
    
    /**
     * Null options give null; otherwise only the non-pagination parameters are passed on.
     */
    public static String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
        if (queryOptions == null) {
            return null;
        }
        return getCatalogRelatedRequestParams(queryOptions.getNonPaginationParams());
    }
    
    /**
     * Builds a query string carrying only "from". A value "hlo" gives "?from=hlo"; a null or empty
     * value gives "?from". A missing key or a null map gives null. Map keys are unique, so at most
     * one entry matches and no "&" is ever needed.
     */
    public static String getCatalogRelatedRequestParams(Map<String, Object> requestParams) {
        String params = null;
        
        if (requestParams != null) {
            for(Map.Entry<String, Object> entry: requestParams.entrySet()) {
                if (entry.getKey().equals("from")) {
                    if (params == null) {
                        params = "?";
                    }

                    params += entry.getKey();
                    if (entry.getValue() != null && !entry.getValue().toString().isEmpty()) {
                        params += "=" + entry.getValue();
                    }
                }
            }
        }
        return params;
    }

    /**
     * If the QueryOptions contains a filter for "siteId", return the 
     * value associated with it, otherwise return null.
     * 
     * @param queryOptions
     * @return - siteId defined in queryOptions, otherwise return null.
     */
    public static String getSiteIdFromQueryOptions(BaseQueryOptions queryOptions) {
        return getFilterValueFromQueryOptions("siteId", queryOptions);
    }
    
    /**
     * If the QueryOptions contains a filter defined by filterKey, return the
     * value associated with it, otherwise return null.
     * 
     * @param filterKey
     * @param queryOptions
     * @return value associated with filterKey, otherwise return null.
     */
    public static String getFilterValueFromQueryOptions(String filterKey, BaseQueryOptions queryOptions) {
        // A value is returned only when the filter has a non-null value and its operator equals
        // FilterOperator.EQUAL's string form; any other operator gives null.
        if (queryOptions != null && queryOptions.getFilters() != null && 
                queryOptions.getFilters().getFilter(filterKey) != null) {
            // Checked first because op.equals is called on it below.
            if (queryOptions.getFilters().getFilter(filterKey).getOp() != null) {
                String value = queryOptions.getFilters().getFilter(filterKey).getValue();
                String op  = queryOptions.getFilters().getFilter(filterKey).getOp();

                if (value != null && op.equals(FilterOperator.EQUAL.toString())) {
                    return value;
                }
            }
        }
        
        return null;
    }
    
    /*
     * Get operator associated filter passed by name, otherwise return null.
     */
    public static String getFilterOpFromJsonFilters(String filterName, JsonFilters filters) {
        // Returns the operator even when the filter has no value.
        if (filters != null && filters.getFilter(filterName) != null) {
            return filters.getFilter(filterName).getOp();
        }

        return null;        
    }
    
    /*
     * Get values associated with filter, otherwise return an empty list.
     */
    public static List<String> getFilterValuesFromJsonFilters(String filterName, JsonFilters filters) {
        // Starts empty, so a missing filter or one without an operator gives an empty list.
        List<String> rv = new ArrayList<String>();
        
        if (filters != null && filters.getFilter(filterName) != null) {
            if (filters.getFilter(filterName).getOp() != null) {
                if (filters.getFilter(filterName).valueIsList()) {
                    // For list-valued filters, the filter's own list is returned in place of the
                    // new one.
                    rv = filters.getFilter(filterName).getValueList();

                } else {
                    rv.add(filters.getFilter(filterName).getValue());
                }
            }
        }
        
        return rv;        
    }
    
    /*
     * Parses object version session IDs of the form type.id.session.
     */
    public final static ObjTypeIdSession parseObjVersionSession(String id)
    {
        ObjTypeIdSession retVal = new ObjTypeIdSession();

        // Splits on the first and last dots, so the id may itself contain dots: "vm.12.34.s9"
        // gives type "vm", id "12.34" and session "s9". With fewer than two dots, a substring call
        // throws StringIndexOutOfBoundsException.
        int idx = id.indexOf('.');
        String objType = id.substring(0, idx);
        idx++;
        
        int idx2 = id.lastIndexOf('.');
        String objId = id.substring(idx, idx2);
        idx2++;
        
        String sessionId = id.substring(idx2);

        retVal.objType = objType;
        retVal.objId = objId;
        retVal.sessionId = sessionId;

        return retVal;
    }
    
    /**
     * Holder for the three parts set by parseObjVersionSession.
     */
    public static class ObjTypeIdSession
    {
        public String objType;
        public String sessionId;
        public String objId;
    }
    
    /**
     * Merges a textual "serverid" and every textual element of a "serverids" array into one set,
     * so an ID in both appears once. Other node types are skipped. path gives a missing node
     * rather than null for absent fields, but props itself must not be null.
     */
    public static Set<String> getServerIds(JsonNode props) {
        Set<String> retVal = new HashSet<>();
        final JsonNode serverIdNode = props.path("serverid");
        final JsonNode serverIdsNode = props.path("serverids");
        if (!serverIdNode.isMissingNode() && serverIdNode.isTextual()) {
            retVal.add(serverIdNode.textValue());
        }
        if (!serverIdsNode.isMissingNode() && serverIdsNode.isArray()) {
            for (final JsonNode id : serverIdsNode) {
                if (id.isTextual()) {
                    retVal.add(id.textValue());
                }
            }
        }
        return retVal;
    }

    /**
     * Keeps the scheme, host and port of the CloudController link, built from the current request,
     * but replaces its whole path, so path must be absolute.
     */
    public static LinkBuilder createLinkBuilder(String path) {
        LinkBuilder controllerLinkBuilder  = WebMvcLinkBuilder.linkTo(CloudController.class);
        UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLinkBuilder.toUri());
        return new UriLinkBuilder(ucb.replacePath(path));
    }
    
    /**
     * Puts opList first, then the filters from filters. An empty or null opList returns
     * filters.getFilters() as is, or null. Otherwise 2 extras plus 3 existing give a new array of
     * 5, with the extras at indexes 0 and 1.
     */
    public static FilterWithOp[] appendFilters(Filters filters, FilterWithOp[] opList) {
        if (opList == null || opList.length == 0) {
            return (filters == null ? null : filters.getFilters());
        }

        FilterWithOp[] restOps = null;
        int fCnt = opList.length;
        if (filters != null) {
            restOps = filters.getFilters();
            fCnt += restOps.length;
        }
        
        FilterWithOp[] ops = new FilterWithOp[fCnt];
        
        int ii=0;
        for (ii=0; ii<opList.length; ++ii) {
            ops[ii] = opList[ii];
        }
        
        // The loop above leaves ii at opList.length, so the existing filters follow straight after
        // the extras.
        if (restOps != null) {
            for (FilterWithOp restOp : restOps) {
                ops[ii] = restOp;
                ++ii;
            }
        }

        return ops;
    }
    
    /**
     * op goes at index 0 and the existing filters follow; with null filters the result has one
     * element.
     */
    public static FilterWithOp[] appendFilters(Filters filters, FilterWithOp op) {
        FilterWithOp[] restOps = null;
        int fCnt = 1;
        if (filters != null) {
            restOps = filters.getFilters();
            fCnt += restOps.length;
        }

        FilterWithOp[] ops = new FilterWithOp[fCnt];

        ops[0] = op;
        if (restOps != null) {
            int ii=1;
            for (FilterWithOp restOp : restOps) {
                ops[ii] = restOp;
                ++ii;
            }
        }

        return ops;
    }
    
    /**
     * True only when "from" is present, non-null and equal to "hlo" ignoring case. A value that is
     * not a String makes the cast throw.
     */
    public static boolean isFromHLO(Map<String, Object> requestParams) {
        if (requestParams != null && requestParams.get("from") != null) {
            return "hlo".equalsIgnoreCase((String)requestParams.get("from"));
        } else {
            return false;
        }
    }
    
    public static boolean isFromHLO(BaseQueryOptions queryOptions) {
        if (queryOptions != null) {
            return isFromHLO(queryOptions.getNonPaginationParams());
        } else {
            return false;
        }
    }
    
    /**
     * Same check as isFromHLO, for "recovery".
     */
    public static boolean isFromRecovery(Map<String, Object> requestParams) {
        if (requestParams != null && requestParams.get("from") != null) {
            return "recovery".equalsIgnoreCase((String)requestParams.get("from"));
        } else {
            return false;
        }
    }
    
    public static boolean isFromRecovery(BaseQueryOptions queryOptions) {
        if (queryOptions != null) {
            return isFromRecovery(queryOptions.getNonPaginationParams());
        } else {
            return false;
        }
    }
    
    /**
     * Unlike the isFrom checks, this is true whenever a "from" key exists, even if its value is
     * null.
     */
    public static boolean hasCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
        if (queryOptions != null) {
            Map<String, Object> requestParams = queryOptions.getNonPaginationParams();
            for(Map.Entry<String, Object> entry: requestParams.entrySet()) {
                if (entry.getKey().equals("from")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the parameter is present with a non-null value.
     */
    public static boolean hasParam(BaseQueryOptions queryOptions, String paramName) {
        if (queryOptions != null && paramName != null) {
            Map<String, Object> requestParams = queryOptions.getNonPaginationParams();
            if (requestParams == null) {
                return false;
            }
            
            if (requestParams.get(paramName) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the value equals "true" ignoring case, so "TRUE" passes and "yes" or "1" does
     * not. A value that is not a String makes the cast throw.
     */
    public static boolean isEnabled(BaseQueryOptions queryOptions, String paramName) {
        if (queryOptions != null && paramName != null) {
            Map<String, Object> requestParams = queryOptions.getNonPaginationParams();
            if (requestParams == null) {
                return false;
            }
            
            if (requestParams.get(paramName) != null && ((String)requestParams.get(paramName)).equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true when value fails the filter, comparing ignoring case. With a null operator or
     * EQUAL, any list of two or more fails, so ["a","b"] with "a" fails while ["A"] with "a"
     * passes. NOT_EQUAL fails only a single matching value. IN fails values absent from the list,
     * and NOT_IN fails those present. An unknown operator, or null or empty filters, or a null
     * value, gives false.
     */
    public static boolean isFiltered(List<String> filters, String operator, String value) {
        if (filters == null || value == null || filters.isEmpty()) {
            return false;
        }
        
        if (operator == null || operator.equalsIgnoreCase(FilterOperator.EQUAL.toString())) {
            if (filters.size() > 1 || !filters.get(0).equalsIgnoreCase(value)) {
                return true;
            }
            
        } else if (operator.equalsIgnoreCase(FilterOperator.NOT_EQUAL.toString())) {
            if (filters.size() == 1 && filters.get(0).equalsIgnoreCase(value)) {
                return true;
            }
            
        } else if (operator.equalsIgnoreCase(FilterOperator.IN.toString())) {
            if (inList(filters, value) == false) {
                return true;
            }
            
        } else if (operator.equalsIgnoreCase(FilterOperator.NOT_IN.toString())) {
            if (inList(filters, value)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Case-insensitive membership test; null entries never match.
     */
    public static boolean inList(List<String> strList, String target) {
        if (strList == null || target == null) {
            return false;
        }
        
        for (String str : strList) {
            if (target.equalsIgnoreCase(str)) {
                return true;
            }
        }
        
        return false;
    }
}
