/*
 * Turns list-query inputs into a BlobSearchCriteria for the certificate store, and checks whether
 * a cloud references a certificate. getBlobSearchCriteria reads the name and caseSensitive
 * filters, the sorters and the paging keys of the request map. A single name value then becomes
 * either an exact phrase or a wildcard pattern, which processWildcardString turns into a regex on
 * a copy of the criteria. getCloudNameForCertificateInUse instead opens an admin session and
 * queries the local cloud REST API.
 */
package com.seldevel.ecx.api.security.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBFilterOperator;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dto.BlobSearchCriteria;
import com.syncsort.dp.xsb.persistence.dto.SortCriteria;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CertHelper {

    private static final String NAME = "name";
    private static final String CASESENSITIVE = "caseSensitive";
    private static final String YES = "yes";
    private static final String SIGN_STAR = "*";
    private static final String SIGN_QUESTION = "?";
    private static final String SIGN_STAR_DOT_STAR = "*.*";
    
    private static final Logger logger = LoggerFactory.getLogger(CertHelper.class);

    /**
     * Used only to open and close the admin session for the cloud lookup.
     */
    @Autowired
    private AuthService authService;
    
    /**
     * Every filter value is turned into strings, but only the name filter fills the name list. The
     * caseSensitive filter can only switch case sensitivity on, for the value yes in any letter
     * case. The map passed as params loses its pageSize and pageStartIndex keys.
     */
    public BlobSearchCriteria getBlobSearchCriteria(
	    XSBFilters filters, Sorters sorters, Map<String, Object> params){
	
	BlobSearchCriteria searchCriteria = new BlobSearchCriteria();
	//Filters
	if(filters != null && filters.getFilters() != null) {
	    for(XSBFilterWithOp filter : filters.getFilters()) {
		String name = filter.getProperty();
		Object value = filter.getValue();
		if(name != null && filter.getValue() != null) {
		    List<String> valueList = new ArrayList<String>();
		    // With the IN operator, a list value gives one string per item, and a text value is
		    // split on commas with the spaces around them dropped, so "a , b,c" becomes a, b and
		    // c. Any other operator keeps the whole value as one string.
		    if(filter.getOp() != null && filter.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
			if(value instanceof ArrayList) {
			    ArrayList<Object> objectList = (ArrayList<Object>)value;
			    for(Object item: objectList){
				valueList.add(item.toString());
			    }
			} else {
			    String valueText = filter.getValue().toString();
			    if (valueText.contains(",")) {
				List<String> items = Arrays.asList(valueText.split("\\s*,\\s*"));
				for(String part: items){
				    valueList.add(part);
				}
			    } else {
				valueList.add(valueText);
			    }
			}
		    } else {
			String valueText = filter.getValue().toString();
			valueList.add(valueText);
		    }
		    // A later name filter replaces the list set by an earlier one.
		    if(name.equals(NAME)) {
			searchCriteria.setNameList(valueList);
		    }
		    if(name.equals(CASESENSITIVE)) {
			String caseSensitiveText = filter.getValue().toString();
			if(caseSensitiveText != null && caseSensitiveText.equalsIgnoreCase(YES)) {
			    searchCriteria.setCaseSensitive(true);
			}
		    }
		}
	    }
	}
	
	//Sort
	if(sorters != null) {
	    List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
	    for(Sorter sorter : sorters.getSorters()) {
		String name = sorter.getProperty();
		if(name != null) {
		    String fieldName = name;
		    // Sort fields are passed through unchanged, a sorter without a property is skipped,
		    // and checkIfAsc picks the order.
		    SortCriteria sortItem = new SortCriteria(fieldName, sorter.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING : SortCriteria.SortOrderType.DESCENDING);
		    sortCriteria.add(sortItem);
		}
   	     }
	    searchCriteria.setSortCriteria(sortCriteria);
	}
	
	BlobSearchCriteria criteria = searchCriteria;
	List<String> names = searchCriteria.getNameList();
	//Exact Phrase and Pattern
	if (names.size() == 1) {
	    String pattern = names.get(0);
	    if (pattern.contains(SIGN_STAR) || pattern.contains(SIGN_QUESTION)) {
		searchCriteria.setMatchesPattern(pattern);
		try {
		    // The regex conversion runs on the duplicate, and the duplicate is returned, so the
		    // original keeps the raw wildcard text. If duplication throws, criteria still points
		    // at the original.
		    criteria = searchCriteria.duplicate();
		    processWildcardString(criteria);
		} catch (CloneNotSupportedException e) {
		}
	    } else {
		searchCriteria.setExactPhrase(pattern);
	    }
	}
	// Paging goes on whichever object is returned, and both values are 0 when their key is absent.
	criteria.setStartIndex(getSkipCount(params));
	criteria.setRequestCount(getDataCount(params));
	return (criteria);
    }
    
    /**
     * A pattern that is only a star, a question mark or star-dot-star after trimming matches
     * everything and becomes empty. Anything else, for example " cert*.pem", is trimmed and passed
     * to wildcardToRegex with the criteria's exclusion flag.
     */
    private void processWildcardString(BlobSearchCriteria criteria) {
	String wildcardString = criteria.getMatchesPattern();
	if (null == wildcardString) {
	    return;
	}
	//It could be possible that matchesPattern is empty - then nothing needs to be done
	if (wildcardString.length() == 0) {
	    return;
	}
	
	//Trim wildcard
	String wc = wildcardString.trim();
	//When pattern is *.* or * or ? just set matchesPattern as "", otherwise convert the wildcard to a regex
	if(wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(SIGN_STAR_DOT_STAR)) {
	    criteria.setMatchesPattern("");
	} else {
	    criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc, criteria.isExclusion()));
	}
    }
    
    /**
     * The value must be a String holding a decimal int, otherwise the cast or parseInt throws. The
     * key is removed from the caller's map once read.
     */
    private int getDataCount(Map<String, Object> params){
	int retVal = 0;
	if (params != null) {
	    if(params.containsKey("pageSize")){
		retVal = Integer.parseInt((String)params.get("pageSize"));
		params.remove("pageSize");
	    }
	}

	return retVal;
    }
    
    /**
     * Same rules as getDataCount, applied to the pageStartIndex key.
     */
    private int getSkipCount(Map<String, Object> params){
	int retVal = 0;
	if (params != null) {
	    if(params.containsKey("pageStartIndex")){
		retVal = Integer.parseInt((String)params.get("pageStartIndex"));
		params.remove("pageStartIndex");
	    }
	}
	return retVal;
    }

    /**
     * Returns the name of the first cloud whose certificate href ends with "/" + certificateId. Returns
     * "" when there is no match or on any error.
     */
    public String getCloudNameForCertificateInUse(Long certificateId) {
        // The admin session is deleted in the finally block, so it is closed whether a cloud
        // matches, none matches or the call fails. The href test includes the slash, so
        // certificate 12 matches an href ending in /12 but not one ending in /112.
        try {
            // login as native admin user
            SessionIdentifier sessionIdentifier = authService.loginAsNativeAdminUser();
            try {
                String sessionId = sessionIdentifier.getID();
                RestClient restClient = new RestClient();
                restClient.setRootUrl("http://localhost:8082");
                restClient.setEntryPoint("/api");
                JsonNode response = restClient.getRemote("/cloud", JsonNode.class, sessionId);
                JsonNode clouds = response.get("clouds");
                for (JsonNode cloud : clouds) {
                    JsonNode cloudProps = cloud.get("properties");
                    if (cloudProps != null) {
                        JsonNode certificate = cloudProps.get("certificate");
                        if (certificate != null) {
                            JsonNode certHref = certificate.get("href");
                            if (certHref != null && certHref.asText().endsWith("/" + certificateId)) {
                                return cloud.get("name").asText();
                            }
                        }
                    }
                }
            } finally {
                // close session
                authService.deleteSession(sessionIdentifier);
            }
        } catch (Exception e) {
            // Failures end in the empty result after an info log. This includes a missing clouds
            // or name field, because Jackson's get then yields null and using it throws.
            logger.info("Error validating cloud certificates in use", e);
        }
        return "";
    }
}
