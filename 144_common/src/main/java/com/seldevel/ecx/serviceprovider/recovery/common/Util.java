/*
 * Static helpers shared by recovery jobs: merging job statuses by severity, recording result text
 * on jobs and tasks, opening and closing auth sessions, and GET requests to the REST inventory
 * that log the server's error body before throwing. Query strings are built by serialising
 * FilterItem lists to JSON "filter" parameters, which appendFilterComponent can also merge into an
 * existing filter. The identity-URL methods log in, read an object's user href, and rewrite its
 * host with updateUrlFQDN, which consults a local certificate; the session is always deleted in a
 * finally block. The only shared state is the logger and the status priority table.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.deploy.winrm.CertificateUtilities;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.commons.utility.VersionUtils;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * Holds static methods only; no instance state is read or written.
 */
public class Util {
	private static final Logger logger = LoggerFactory.getLogger(Util.class);

    /**
     * Ordered from most to least dominant; an element's index is its priority, and a lower index
     * wins.
     */
    private static XSBStatus[] priorityStatus = {XSBStatus.FAILED,
												XSBStatus.PARTIAL,
												XSBStatus.CANCELLED,
												XSBStatus.STOPPED,
												XSBStatus.COMPLETED };

    /**
     * Returns the status's index in priorityStatus, or 100 for null or any unlisted status, so
     * listed statuses always beat those. Example: FAILED gives 0 and COMPLETED gives 4.
     */
    private static int getPriority(XSBStatus status) {
    	if (status != null) {
    		for (int i = 0; i < priorityStatus.length; ++i) {
    			if (status == priorityStatus[i]) {
    				return i;
    			}
    		}
    	}
    	return 100;
    }
    
    public static XSBStatus getPriorityStatus(XSBStatus status1, XSBStatus status2) {
    	// Ties, including two nulls or two unlisted statuses, return status2. Example: (COMPLETED,
    	// PARTIAL) gives priorities 4 and 1, so PARTIAL is returned.
    	return (getPriority(status1) < getPriority(status2)) ? status1 : status2;
    }
    
    public static void setJobResult(JobsessionContext jc, LogMessages message) {
    	if (message != null) {
			// Renders the message text through LogUtil with no logger; a null message leaves the
			// job untouched.
			String results = LogUtil.getMessage(null, message);
			ExecutionResult er = new ExecutionResult();
			er.setResults(results);
			jc.update(er);
    	}
    }

    public static void setJobResult(JobsessionContext jc, String message) {
    	// A null message skips the update, so an earlier result on the job is kept.
    	if (message != null) {
			ExecutionResult er = new ExecutionResult();
			er.setResults(message);
			jc.update(er);
    	}
    }
    
    public static void setTaskResult(TaskContext tc, String message) {
    	if (message != null) {
    		String results = message;
			ExecutionResult er = new ExecutionResult();
			er.setResults(results);
			tc.update(er);
    	}
    }

    /**
     * Logs in as the native admin user when no user context is given, otherwise as that user; the
     * caller owns the returned session and should release it with deleteSession.
     */
    public static SessionIdentifier createSession(AuthService authService, UserContext userId) {
    	try {
	    	if (userId == null) {
	    		return authService.loginAsNativeAdminUser();
	    	} else {
	    		return authService.loginAsUser(userId);
	    	}
    	} catch(XSBAuthenticationException e) {
			LogUtil.jobLogError(logger, LogMessages.FORMAT_AUTH_EXCEPTION_MGS,
					e.getClass().getSimpleName(), e.getMessage());
			throw new RecoveryJobException(e);
    	}
    }

    /**
     * Skips null arguments and ignores every exception, so it can run in a finally block without
     * masking the original error.
     */
    public static void deleteSession(AuthService authService, SessionIdentifier sessionId) {
    	try {
	    	if (authService != null && sessionId != null) {
	    		authService.deleteSession(sessionId);
	    	}
    	} catch(Exception e) {
    		
    	}
    }

    /**
     * Shape of the JSON error body returned by the REST server; unknown fields are ignored so that
     * extra properties do not make the parse fail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RestExceptionResponse {
    	@JsonProperty
    	private String id;

    	@JsonProperty
    	private String description;

    	public String getId() {
    		return id;
    	}

    	public String getDescription() {
    		return description;
    	}
    }

    public static <T> T getRestObject(SessionIdentifier sessionId, String href, Class<T> responseType) {
    	return getRestObject(sessionId, href, null, responseType);
    }
    
    public static <T> T getRestObject(SessionIdentifier sessionId, String href, String site, Class<T> responseType) {
    	return getRestObject(sessionId, href, true, site, responseType);
    }
    
    /**
     * Performs a GET on href with the session id in the request headers and returns the body
     * mapped to responseType; site is used only for error messages and the thrown exception.
     */
    public static <T> T getRestObject(SessionIdentifier sessionId, String href, boolean decodeQueryString, String site, Class<T> responseType) {
    	URI uri;
		try {
			// The href is passed through HttpUtil.replaceHttpsWithHttp before parsing; a syntax
			// error is logged and thrown as GetRestObjectException.
			uri = new URI(HttpUtil.replaceHttpsWithHttp(href, decodeQueryString));
		} catch (URISyntaxException e) {
	    	logger.info("Invalid href: " + href, e);
			LogUtil.jobLogError(logger, LogMessages.FORMAT_URI_EXCEPTION_MGS, href);
			throw new GetRestObjectException(site, e);
		}
    	logger.info("Recovery job getting from inventory: " + uri);
    	try {
	        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
	        ResponseEntity<T> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, responseType);
	        return response.getBody();
    	} catch (RestClientException e) {
    		// For HTTP status errors, the body is parsed as RestExceptionResponse so that the
    		// server's id and description can go into the job log; any parse failure falls back to
    		// logging the status code only.
    		if (e instanceof HttpStatusCodeException) {
    			HttpStatusCodeException hsce = (HttpStatusCodeException)e;
    			String response = hsce.getResponseBodyAsString();
    			try {
	    			ObjectMapper mapper = new ObjectMapper();
					RestExceptionResponse rer = mapper.readValue(response, RestExceptionResponse.class);
	    			LogUtil.jobLogDebug(logger, 
	    								LogMessages.FORMAT_REST_EXCEPTION_CODE_DESC_MGS,
	    								e.getClass().getSimpleName(),
	    								e.getMessage(),
	    								uri,
	    								hsce.getStatusCode().toString(),
	    								rer.getId(),
	    								rer.getDescription());
	    			// A 404 with a site uses the site-specific message; a 404 without a site uses
	    			// the not-found message; every other status logs the code itself.
	    			if (site != null && HttpStatus.NOT_FOUND == hsce.getStatusCode()) {
	    				LogUtil.jobLogError(logger,
	    									LogMessages.FORMAT_REST_SERVER_EXCEPTION_SITE_MGS,
	    									rer.getId(),
	    									rer.getDescription(),
	    									site);
	    			} else if (HttpStatus.NOT_FOUND == hsce.getStatusCode()) {
	    				LogUtil.jobLogError(logger, LogMessages.FORMAT_REST_SERVER_EXCEPTION_NOTFOUND_MGS,
    											rer.getId(),
    											rer.getDescription(),
    											site);

	    			} else {
	    				LogUtil.jobLogError(logger,
	    									LogMessages.FORMAT_REST_SERVER_EXCEPTION_MGS,
	    									rer.getId(),
	    									rer.getDescription(),
	    									hsce.getStatusCode().toString());
	    			}
    			} catch (Exception eJson) {
	    			LogUtil.jobLogDebug(logger, 
    									LogMessages.FORMAT_REST_EXCEPTION_CODE_MGS,
    									e.getClass().getSimpleName(),
    									e.getMessage(),
    									uri,
    									hsce.getStatusCode().toString());
    			}
    			// Every HTTP status error ends in this throw, carrying the status code, whether or
    			// not the body could be parsed.
    			throw new GetRestObjectException(site, hsce.getStatusCode(), e);
    		} else {
    			LogUtil.jobLogDebug(logger,
    				LogMessages.FORMAT_REST_EXCEPTION_MGS,
    				e.getClass().getSimpleName(),
    				e.getMessage(),
    				uri);
    			throw new GetRestObjectException(site, e);
    		}
    	}
    }

    /**
     * True when java.net.URL accepts the string, which needs a protocol it knows; no connection is
     * made.
     */
    public static boolean isUrl(String url) {
    	try {
    		new URL(url);
    		return true;
    	} catch (MalformedURLException e) {
    		
    	}
    	return false;
    }

    public static String newUrl(String url, String path) {
        try {
        	// Get host and port from url and create a new URL with the new path
			URL url1 = new URL(url);
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), path);
			return url2.toString();
		}
		catch (MalformedURLException mue) {
			throw new URLCreationFailedException("Failed to create URL", mue);
		}
    }

    public static String getTemporaryRecoveryPoint(String url) {
    	return HttpUtil.replaceHttpsWithHttp(newUrl(url, "/temprp"));
    }
    
    public static String addUriArg(String uri, String name, String value) {
    	char seperator = uri.indexOf('?') == -1 ? '?' : '&';
    	try {
	    	String newUri = uri + seperator + name + '=' + URLEncoder.encode(value, "UTF-8");
	    	return newUri;
    	} catch (UnsupportedEncodingException e) {
    		throw new RecoveryJobException(e);
    	}
    }

    /**
     * One JSON filter clause, serialised as {"property":...,"value":...}; the no-argument
     * constructor lets Jackson build instances when reading.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FilterItem {
    	@JsonProperty
    	private String property;

    	@JsonProperty
    	private String value;

    	FilterItem() {
    	}

    	FilterItem(String property, String value) {
    		this.property = property;
    		this.value = value;
    	}
    }

    /**
     * Adds an "op" field to the clause, for example EXISTS or NOT EXISTS in addIsOffloadFilter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FilterItemWithOp extends FilterItem {
    	@JsonProperty
    	private String op;

    	FilterItemWithOp() {
			super();
    	}

    	FilterItemWithOp(String property, String value, String op) {
			super(property, value);
			this.op = op;
    	}
    }

    /**
     * Serialises the whole list as one JSON array and appends it as a single encoded "filter"
     * parameter. Each call adds a separate filter parameter; it does not merge with an existing
     * one. Example: one clause gives filter=[{"property":"siteId","value":"1"}] before encoding.
     */
    public static String addFilter(String uri, List<FilterItem> list) {
		final String FILTER = "filter";
	    try {
	    	ObjectMapper mapper = new ObjectMapper();
			String value = mapper.writeValueAsString(list);
	    	return Util.addUriArg(uri, FILTER, value);
    	} catch (IllegalArgumentException e) {
    		throw new RecoveryJobException(e);
    	} catch (JsonGenerationException e) {
    		throw new RecoveryJobException(e);
    	} catch (JsonMappingException e) {
    		throw new RecoveryJobException(e);
    	} catch (IOException e) {
    		throw new RecoveryJobException(e);
    	}
    }
    
    /**
     * A null uri or siteId returns the uri unchanged, so a caller can apply the filter
     * conditionally without checking first.
     */
    public static String addSiteFilter(String uri, String siteId) {
		final String SITEID = "siteId";
		if (uri == null || siteId == null) {
	    	return uri;
		}
		List<FilterItem> list = new ArrayList<>(1);
    	list.add(new FilterItem(SITEID, siteId));
    	return Util.addFilter(uri, list);
    }

    /**
     * Adds one clause to the uri's filter. If a "filter=" parameter already exists, the clause is
     * spliced into its JSON array; otherwise a new one-element filter is appended. Null uri, key
     * or value returns the uri unchanged, and any failure is logged and also returns it unchanged.
     */
    public static String appendFilterComponent(String uri, String key, String value, String op) {
		final String FILTER = "filter";
		if (uri == null || value == null || key == null) {
	    	return uri;
		}

		try {
			FilterItem newFilterComponent = null;
			
			if (op != null) {
				newFilterComponent = new FilterItemWithOp(key, value, op);
			} else {
				newFilterComponent = new FilterItem(key, value);
			}
			
			ObjectMapper mapper = new ObjectMapper();
	    	// The index points at 'f', so the substring taken below starts one character earlier
	    	// and includes the '?' or '&' in front of the parameter.
	    	int existingFilterIndexStart = uri.indexOf("filter=");
	
			if (existingFilterIndexStart > -1) {
				String filterValue = mapper.writeValueAsString(newFilterComponent);
				String existingFilter = "";
				int existingFilterIndexEnd = uri.indexOf("&", existingFilterIndexStart);
				
				if (existingFilterIndexEnd > -1) {
					// The existing parameter ends at the next '&', or runs to the end of the uri
					// when it is the last parameter.
					existingFilter = uri.substring(existingFilterIndexStart - 1, existingFilterIndexEnd);
				} else {
					existingFilter = uri.substring(existingFilterIndexStart - 1);
				}
				
				// The JSON is decoded so that its closing bracket can be found. Example:
				// "?filter=[{A}]" becomes "?filter=[{A},{B}]" once the last ']' is replaced with
				// ",{B}]".
				String decodedFilter = URLDecoder.decode(existingFilter, "UTF-8");
				StringBuilder builder = new StringBuilder(decodedFilter);
				
				builder.replace(decodedFilter.lastIndexOf("]"), decodedFilter.lastIndexOf("]") + 1, "," + filterValue + "]");
				String updatedFilter = builder.toString();

				// A leading '?' is kept when further parameters follow the filter.
				uri = (existingFilter.startsWith("?") && existingFilterIndexEnd > -1)
						? uri.replace(existingFilter + "&", "?")
						: uri.replace(existingFilter, "");
				
				// Drops the leading separator and "filter=" so that only the merged JSON array is
				// passed to addUriArg, which encodes it again.
				updatedFilter = updatedFilter.split("filter=")[1];
				
		    	return Util.addUriArg(uri, FILTER, updatedFilter);
	    	} else {
	
				// The initial capacity of 0 only sizes the list; it still grows to hold the single
				// clause.
				List<Util.FilterItem> list = new ArrayList<>(0);
				list.add(newFilterComponent);
	
				String filterValue = mapper.writeValueAsString(list);
		    	return Util.addUriArg(uri, FILTER, filterValue);
	    	}
	    } catch (Exception e) {
	    	logger.info("Error appending filter: ", e);

	    	return uri;
	    }	
    }
    
    /**
     * Filters on whether offloadProviderId exists at all. The value is empty because the EXISTS or
     * NOT EXISTS op carries the condition.
     */
    public static String addIsOffloadFilter(String uri, boolean isOffload) {
		final String OFFLOAD_PROVIDER_ID = "offloadProviderId";
		if (uri == null) {
	    	return uri;
		}
		List<FilterItem> list = new ArrayList<>(1);
    	list.add(new FilterItemWithOp(OFFLOAD_PROVIDER_ID, "", isOffload ? EXISTS : NOT_EXISTS));
    	return Util.addFilter(uri, list);
    }
    
    public static String addOffloadTypeFilter(String uri, String offloadType) {
		final String OFFLOAD_TYPE = "offloadType";
		if (uri == null || offloadType == null) {
	    	return uri;
		}
		List<FilterItem> list = new ArrayList<>(1);
    	list.add(new FilterItem(OFFLOAD_TYPE, offloadType));
    	return Util.addFilter(uri, list);
    }
    
    /**
     * Adds two clauses in one filter parameter: the offload id as cloudId, and the partner type
     * derived from the offload's kind. A null offload or id leaves the uri unchanged.
     */
    public static String addOffloadFilter(String uri, Offload offload) {
		if (uri == null || offload == null || offload.getId() == null) {
	    	return uri;
		}
		List<FilterItem> list = new ArrayList<>(1);
		list.add(new FilterItem(CLOUD_ID, offload.getId()));
		String protectionType = getProectionType(offload);
		list.add(new FilterItem(OFFLOAD_PARTNER_TYPE, protectionType));
		return Util.addFilter(uri, list);
    }

    /**
     * Cloud and repository offloads map to "cloud", archive and tape to "archive"; any other kind
     * also falls back to "cloud".
     */
    private static String getProectionType(Offload offload) {
	    if(offload.isCloud()||offload.isRepository()){
	    	return PROTECTION_TYPE_CLOUD;
		}else if(offload.isArchive()||offload.isTape()){
			return PROTECTION_TYPE_ARCHIVE;
		}else{
			return PROTECTION_TYPE_CLOUD;
		}
    }
    
    public static String addIbmCopyFilter(String uri, String copyType) {
		final String TYPE_PRIMARY = "primary";
		final String TYPE_MIRROR = "mirror";
		final String COPYTYPE = "copyType";
		final String FLASHCOPY = "flashcopy";
		final String MIRROR = "mirror";

		String ibmCopyType = null;
		
		if (uri == null || copyType == null) {
	    	return uri;
		}

		// Matching is case-insensitive: "primary" maps to "flashcopy" and "mirror" stays "mirror";
		// any other copy type leaves the uri unfiltered.
		if (TYPE_PRIMARY.equalsIgnoreCase(copyType)) {
			ibmCopyType = FLASHCOPY;
		} else if (TYPE_MIRROR.equalsIgnoreCase(copyType)) {
			ibmCopyType = MIRROR;
		}
		
		if (ibmCopyType == null) {
			// no known copyType
	    	return uri;
		}
		
		List<FilterItem> list = new ArrayList<>(1);
		list.add(new FilterItem(COPYTYPE, ibmCopyType));
		return Util.addFilter(uri, list);

    }
    
    public static String addPrimaryInstanceFilter(String uri, String primaryInstancePk) {
		final String PK = "primaryInstancePk";
		if (uri == null || primaryInstancePk == null) {
	    	return uri;
		}
		List<FilterItem> list = new ArrayList<>(1);
		list.add(new FilterItem(PK, primaryInstancePk));
		return Util.addFilter(uri, list);
    }
    
    public static String addSecondaryInstanceFilter(String uri, String secondaryInstancePks) {
		final String PK = "secondaryInstancePks";
		if (uri == null || secondaryInstancePks == null) {
	    	return uri;
		}
		List<FilterItem> list = new ArrayList<>(1);
		list.add(new FilterItem(PK, secondaryInstancePks));
		return addFilter(uri, list);
    }

    /**
     * Appends the entries in the map's iteration order, each through addUriArg, so only the first
     * gets '?' when the uri has no query. A null or empty map returns the uri as is.
     */
    public static String addQueryParameters(String uri, Map<String, String> queryParameters) {
    	if (queryParameters != null && !queryParameters.isEmpty()) {
    		String newUri = uri;
    		for (Map.Entry<String, String> queryParameter : queryParameters.entrySet()) {
    			newUri = Util.addUriArg(newUri, queryParameter.getKey(), queryParameter.getValue());
    		}
    		return newUri;
    	}
    	return uri;
    }
    
    /**
     * When either name is null, only the ids are compared. When both names are present, only the
     * names are compared and the ids are ignored. Example: names "C:" and "c:" match even when the
     * ids differ. All comparisons ignore case.
     */
    public static boolean isSameVolume(String volumeName1, String volumeId1, String volumeName2, String volumeId2) {
    	if (volumeName1 == null || volumeName2 == null) {
    		if (volumeId1 != null && volumeId2 != null && volumeId1.equalsIgnoreCase(volumeId2)) {
    			return true;
    		}
    	} else if (volumeName1 != null && volumeName2 != null && volumeName1.equalsIgnoreCase(volumeName2)) {
    		return true;
    	}
    	return false;
    }

    public static boolean isSameVolume(String volumeId1, String volumeId2) {
    	if (volumeId1 != null && volumeId2 != null && volumeId1.equalsIgnoreCase(volumeId2)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Storage ids are compared ignoring case, and storageId1 is dereferenced without a null check.
     * Servers then match when both are null or both are equal ignoring case; one null and one set
     * gives false.
     */
    public static boolean isSameStorageServer(String storageId1, String serverId1, String storageId2, String serverId2) {
    	if (storageId1.equalsIgnoreCase(storageId2)) {
	    	// If server names match, return true
	    	if (serverId1 != null && serverId2 != null && serverId1.equalsIgnoreCase(serverId2)) {
	    		return true;
	    	} else if (serverId1 == null && serverId2 == null) {
	    		// storages matches. both don't have servers
	    		return true;
	    	}
    	}
    	return false;
    }

    public static boolean isSameUri(String uri1, String uri2) {
    	int index1 = uri1.indexOf('?');
    	if (index1 != -1) {
    		uri1 = uri1.substring(0, index1);
    	}
    	
    	int index2 = uri2.indexOf('?');
    	if (index2 != -1) {
    		uri2 = uri2.substring(0, index2);
    	}
    	
    	return uri1.equalsIgnoreCase(uri2);
    }
    
    /**
     * Builds a new HashMap, so key order is not kept. If two keys become equal after replacement,
     * the entry iterated later overwrites the earlier one.
     */
    private static <T> Map<String, T> changeKeys(Map<String, T> map, char oldChar, char newChar) {
    	Map<String, T> newMap = new HashMap<>();
    	for (Map.Entry<String, T> entry : map.entrySet()) {
    		String key = entry.getKey().replace(oldChar, newChar);
    		newMap.put(key, entry.getValue());
    	}
    	return newMap;
    }

    /**
     * Replaces '.' with '^' in every key. addDots reverses this only for keys that held no '^' to
     * begin with.
     */
    public static <T> Map<String, T> removeDots(Map<String, T> map) {
    	return changeKeys(map, '.', '^');
    }

    public static <T> Map<String, T> addDots(Map<String, T> map) {
    	return changeKeys(map, '^', '.');
    }

    public static String createCommaSeperatedList(Collection<String> strings) {
    	return createCommaSeperatedList(strings.toArray(new String[strings.size()]));
    }
    
    /**
     * Joins with ", ". An empty array gives "". Because emptiness is tested on the result so far,
     * a leading empty string is dropped: ["", "b"] gives "b".
     */
    public static String createCommaSeperatedList(String[] strings) {
    	String list = "";
    	for (String string : strings) {
    		if (list.isEmpty()) {
    			list = string;
    		} else {
    			list += ", " + string;
    		}
    	}
    	return list;
    }

    public static final char SCRIPT_DELIM_VALUE = ',';
    public static final char SCRIPT_DELIM_ITEM = ':';
    
    /**
     * Joins items of one value with ':' and values with ','. Example: [["a","b"],["c"]] gives
     * "a:b,c".
     */
    public static String getScriptString(String[][] values) {
    	StringBuilder sb = new StringBuilder("");
    	for (int i = 0; i < values.length; ++i) {
    		if (i > 0) {
    			sb.append(SCRIPT_DELIM_VALUE);
    		}
    		for (int j = 0; j < values[i].length; ++j) {
    			if (j > 0) {
        			sb.append(SCRIPT_DELIM_ITEM);
        		}
    			sb.append(values[i][j]);
    		}
    	}
    	return sb.toString();
    }

    /**
     * Ignores every error from removeSession, so cleanup cannot throw.
     */
    public static void removeSession(RemoteExecutor remoteExecutor) {
    	if (remoteExecutor != null) {
    		try {
    			remoteExecutor.removeSession();
    		} catch (Exception e) {
    			
    		}
    	}
    }

    /**
     * Parse failures are ignored and return null, so callers cannot tell invalid JSON from a JSON
     * null.
     */
    public static Object objectFromJsonString(String string) {
    	Object obj = null;
    	try {
    		ObjectMapper mapper = new ObjectMapper();
    		obj = mapper.readValue(string, Object.class);
    	} catch (IOException e) {

    	}
    	return obj;
    }
    
    public static <T> T objectFromJsonString(String string, Class<T> clazz) {
    	T obj = null;
    	try {
    		ObjectMapper mapper = new ObjectMapper();
    		obj = mapper.readValue(string, clazz);
    	} catch (IOException e) {

    	}
    	return obj;
    }
    
    /**
     * Returns null when serialisation fails.
     */
    public static String jsonStringFromObject(Object obj) {
    	String string = null;
    	try {
    		ObjectMapper mapper = new ObjectMapper();
    		string = mapper.writeValueAsString(obj);
    	} catch (IOException e) {

    	}
    	return string;
    }

    /**
     * Starts all threads before joining any, so the runnables run concurrently and the method
     * waits for them. An interrupt during a join is ignored and moves on to the next thread, which
     * lets the method return while that thread is still running.
     */
    public static void runAsync(List<? extends Runnable> runnables) {
    	List<Thread> threads = new ArrayList<>(runnables.size());
    	for (Runnable runnalbe : runnables) {
    		Thread thread = new Thread(runnalbe);
    		thread.start();
    		threads.add(thread);
    	}

    	for (Thread thread : threads) {
    		try {
    			thread.join();
    		} catch (InterruptedException e) {
    			
    		}
    	}
    }
    
    public static String getEpochTimeToString(long pit) {
    	// pit is milliseconds since the epoch, formatted in the JVM's default time zone. A new
    	// SimpleDateFormat is created on each call because instances of that class are not
    	// thread-safe.
    	SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        Date date = new Date(pit);
        return format.format(date);
    }
    
    public static void close(Closeable closeable) {
    	if (closeable == null) {
    		return;
    	} 
    	try {
    		closeable.close();
    	} catch (IOException e) {
    		
    	}
    }
    
    /**
     * An interrupt ends the sleep early without any signal to the caller.
     */
    public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			
		}
    }
    
    /**
     * Appends '/' unless the path already ends with one. An empty string is returned unchanged
     * because lastIndexOf gives -1, which equals length minus 1.
     */
    public static String appendSlash(String path) {
    	if (path == null) {
    		return null;
    	}

    	int i = path.lastIndexOf('/');
    	if (i == path.length() - 1) {
    		return path;
    	} else {
    		return path + '/';
    	}
    }

    public static String getIpAddress() {
    	// Connecting a UDP socket only selects a route, so getLocalAddress reports the address of
    	// the interface the system would use for outbound traffic.
    	try (final DatagramSocket socket = new DatagramSocket()) {
    		// Socket doesn't transmit any data, just used to lookup IP address (any port but 0,
    		// which the JDK refuses to connect to)
    		socket.connect(InetAddress.getByName("255.255.255.255"), 9);
    		String ipAddress = socket.getLocalAddress().getHostAddress();
    		return ipAddress;
    	} catch (SocketException | UnknownHostException e) {
			logger.info("Could not load IP address", e);
			LogUtil.jobLogError(logger, LogMessages.ERROR_COULD_NOT_LOAD_IPADDRESS);
			// A failed lookup is written to the job log and ends the job step with
			// RecoveryJobException.
			throw new RecoveryJobException();
    	}
    }
    
    /**
     * Logs in as the job's user, reads the object at href, and returns its user href rewritten by
     * updateUrlFQDN so that it points at this host. The given appliance address is preferred over
     * the detected one, and the session is deleted in the finally block even when an exception is
     * thrown.
     */
    public static String getIdentityUrl(RecoveryJobContext rjc,
										AuthService authService,
										String href,
										String applianceIPAddress) {
    	SessionIdentifier sessionId = authService.loginAsUser(rjc.getUserContext());
    	try {
    		Catalog.ObjectWithUser obj = getRestObject(sessionId, href, Catalog.ObjectWithUser.class);
    		String userHref = obj.getUser();
    		if (userHref == null) {
    			throw new RuntimeException("No user credentials found for " + href);
    		}
    		String ipAddress = null;
    		if (applianceIPAddress == null) {
    			ipAddress = getIpAddress();
    		} else {
    			ipAddress = applianceIPAddress;
    		}
    		String url = updateUrlFQDN(ipAddress, userHref);
    		return url;
    	} finally {
    		deleteSession(authService, sessionId);
    	}
    }
    
    public static String getStorageIdentityUrl(RecoveryJobContext rjc,
												AuthService authService,
												String storageId) {
    	return getStorageIdentityUrl(rjc, authService, storageId, null);
    }

    public static String getStorageIdentityUrl(RecoveryJobContext rjc,
												AuthService authService,
												String storageId,
												String applianceIPAddress) {
    	String href = newUrl("http://localhost:8082/", "/api/storage/" + storageId);
    	return getIdentityUrl(rjc, authService, href, applianceIPAddress);
    }

    /**
     * Like getIdentityUrl but returns the ssh user href. For objects of type "vsnap"
     * (case-insensitive), a version below 10.1.14, by VersionUtils.vsnapVerCmpr, or a missing ssh
     * user throws; other types are not checked.
     */
    public static String getSshIdentityUrlForCifs(RecoveryJobContext rjc,
			AuthService authService,
			String href,
			String applianceIPAddress) {
		SessionIdentifier sessionId = authService.loginAsUser(rjc.getUserContext());
		try {
			Catalog.ObjectWithUser obj = getRestObject(sessionId, href, Catalog.ObjectWithUser.class);
			String sshUserHref = obj.getSshUser();
			if (obj.getType() != null && obj.getType().equalsIgnoreCase("vsnap")) {
				if (VersionUtils.vsnapVerCmpr(obj.getVersion(), "10.1.14") < 0 || sshUserHref == null) {
					throw new RuntimeException("No ssh user credentials found for " + href);
				}
			}
			String ipAddress = null;
			if (applianceIPAddress == null) {
				ipAddress = getIpAddress();
			} else {
				ipAddress = applianceIPAddress;
			}
			String url = updateUrlFQDN(ipAddress, sshUserHref);
			return url;
		} finally {
			deleteSession(authService, sessionId);
		}
	}

	public static String getStorageSshIdentityUrlForCifs(RecoveryJobContext rjc,
			AuthService authService,
			String storageId) {
		return getStorageSshIdentityUrlForCifs(rjc, authService, storageId, null);
	}

	public static String getStorageSshIdentityUrlForCifs(RecoveryJobContext rjc,
			AuthService authService,
			String storageId,
			String applianceIPAddress) {
		String href = newUrl("http://localhost:8082/", "/api/storage/" + storageId);
		return getSshIdentityUrlForCifs(rjc, authService, href, applianceIPAddress);
	}

    /**
     * Puts delim between items and not before the first. No items gives "". Example: ("-", "a",
     * "b") gives "a-b".
     */
    public static String createDelimString(String delim, String ... strings) {
    	StringBuilder sb = null;
    	for (String string : strings) {
    		if (sb == null) {
    			sb = new StringBuilder();
    		} else {
    			sb.append(delim);
    		}
    		sb.append(string);
    	}
    	if (sb == null) {
    		return "";
    	} else {
    		return sb.toString();
    	}
    }

    /**
     * Joins the parts with ':', e.g. ("a", "b") gives "a:b".
     */
    public static String createKey(String ... strings) {
    	return createDelimString(":", strings);
    }
    
    /**
     * Returns the text before the first dot, e.g. "db1.corp.local" gives "db1". A name without a
     * dot is returned whole.
     */
    public static String getShortName(String hostname) {
    	if (hostname == null) {
    		return null;
    	}
    	
    	int i = hostname.indexOf('.');
    	if (i == -1) {
    		return hostname;
    	}

    	return hostname.substring(0, i);
    }
    
    /**
     * Decodes the bytes as UTF-8 line by line and appends the platform line separator after every
     * line, the last one included. Original line endings are therefore normalised: "a\r\nb"
     * becomes "a", separator, "b", separator.
     */
    public static String convertByte2String(byte[] stream) {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(stream);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
	 
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				sb.append(System.lineSeparator());
				line = br.readLine();
			}
			String contents = sb.toString();
			return contents;
		} catch (IOException e) {
	    	throw new XSBException("IO Exception " + e.getMessage()) ;
		}
    }

    public static String updateUrl(String ipAddress, String url){
	try {
		URL oldUrl = new URL(url);
        	String newUrl = "https://" + ipAddress + oldUrl.getPath();
        	return newUrl;
    	}catch(MalformedURLException e){
        	return url;
    	}
   }

    /**
     * Chooses the host for an https URL built from url's path. Outside Docker it loads the local
     * certificate and picks ipAddress if the certificate lists it, otherwise the local hostname if
     * listed, otherwise ipAddress. In Docker it uses ipAddress when non-null. If the certificate
     * scan returns false, or an exception occurs before any assignment, the original url is
     * returned.
     */
    public static String updateUrlFQDN(String ipAddress, String url){
	try {
		URL oldUrl = new URL(url);
		// Check for certificate.
		String certFileFullName = "/opt/virgo/configuration/ecx-beta.crt";
		String certFile = "ecx-beta.crt";
		String destPath = "/tmp/";
		Boolean certLoaded = false;
		Boolean containsPrivateKey= false;
		CertificateUtilities certUtils = new CertificateUtilities();
		String localHostname = getLocalHostname();
		if (!HostUtils.isDockerDeployment()) {
			if (certUtils.ScanCertificateForPrivateKey(certFileFullName)) {
				containsPrivateKey = certUtils.ContainsPrivateKey();
				if (containsPrivateKey) {
					logger.info ("Certificate contains a private key, removing");
					// A certificate holding a private key is first copied without the key, and
					// that copy is loaded instead of the original file.
					if (certUtils.StripPrivateKeyFromCertificate(certFileFullName, destPath, certFile)) {
						String fullDestPath = certUtils.GetFullDestPath();
						certFileFullName = fullDestPath + File.separator + certFile;
						logger.info("Certificate without private key written to " + certFileFullName);
					}
				}
				// Now we have a certificate we can load.
				certLoaded = certUtils.loadCertificate(certFileFullName);
				if (certLoaded) {
					if ((ipAddress != null) && certUtils.matchIpAddress(ipAddress)) {
						// Match to IP address on certificate.
						logger.info(ipAddress + " matched an IP address in the certificate");
						url  = "https://" + ipAddress + oldUrl.getPath();
					} else if ((localHostname != null) && certUtils.matchHostname(localHostname)) {
						// Match our FQDN to the certificate.
						logger.info(localHostname + " matched a Hostname in the certificate");
						url = "https://" + localHostname + oldUrl.getPath();
					} else {
						// Use IP address as fallback.
						url = "https://" + ipAddress + oldUrl.getPath();
						logger.info("Certificate does not match IP address " + ipAddress + " or hostname " + localHostname);
					}
				} else {
					url = "https://" + ipAddress + oldUrl.getPath();
					logger.info("Certificate could not be loaded, using IP address " + ipAddress);
				}
			}
		} else if (ipAddress != null) {
			url = "https://" + ipAddress + oldUrl.getPath();
        }
	}catch(Exception e){
		logger.info("Failed to get updated url", e);
	}
	return url;
   }

	/**
	 * Falls back to the HOSTNAME environment variable when the JDK lookup fails; the result may
	 * still be null.
	 */
	private static String getLocalHostname() {
		String localHostName = null;
		try {
			localHostName = InetAddress.getLocalHost().getHostName();
			logger.info ("Detected localname name " + localHostName);
		}
		catch(Exception e) {
			logger.info ("getHostName failed to get local hostname. Using env variable HOSTNAME", e);
			localHostName = System.getenv("HOSTNAME");
		}
		logger.info("Returning hostname name " + localHostName);
		return localHostName;
	}

	/**
	 * Only the URL's path is passed to the auth service along with the session id; a malformed URL
	 * returns null instead of a token.
	 */
	public static String createSecureToken(AuthService authService, SessionIdentifier sessionId, String url) {
    	try {
	    	String path = new URL(url).getPath();
	    	String token = authService.createSecureToken(sessionId.getID(), 3600L, 10, path);
	    	return token;
    	} catch (MalformedURLException e) {
    		return null;
    	}
    }
    
    /**
     * Counts the dependents that the job context does not mark as failed; an empty collection
     * gives 0.
     */
    public static <RecoveryJobContextType extends RecoveryJobContext> int getSuccessCount(RecoveryJobContextType rjc, Collection<? extends DependencyGraph.Dependent<RecoveryJobContextType>> dependents) {
    	int succcess = 0;
    	for (DependencyGraph.Dependent<RecoveryJobContextType> dependent : dependents) {
    		if (!rjc.isDependencyFailed(dependent)) {
    			++succcess;
    		}
    	}
    	return succcess;
    }
    
    /**
     * Groups copies by sub-policy type, keeping groups in the order types first appear (a null
     * type forms its own group), then sorts each group newest first. Example: [A@1, B@5, A@3]
     * gives [A@3, A@1, B@5]. The input list is left unchanged because only the group lists are
     * sorted.
     */
    public static List<Catalog.Copy> sortCatalogCopyList(List<Catalog.Copy> catalogCopyList) {
    	if (catalogCopyList == null) {
    		return null;
    	}

		Map<String, List<Catalog.Copy>> typeMap = new LinkedHashMap<>();

		// split list into a list for each sub-policy type
    	for (Catalog.Copy catalogCopy : catalogCopyList) {
    		String type = catalogCopy.getSubPolicyType();
    		List<Catalog.Copy> list = typeMap.get(type);
    		if (list == null) {
    			list = new ArrayList<>();
    			typeMap.put(type, list);
    		}
    		list.add(catalogCopy);
    	}

    	List<Catalog.Copy> sortedList = new ArrayList<>(catalogCopyList.size());

    	// add sorted lists
    	for (List<Catalog.Copy> list : typeMap.values()) {
    		Collections.sort(list, new CatalogCopyTimeComparator());
    		// Reversing the ascending order puts the newest copy first and moves copies with no
    		// copy time to the end of their group.
    		Collections.reverse(list);
    		sortedList.addAll(list);
    	}

		return sortedList;
    }

    /**
     * Orders ascending by copy time, with null copies and then null copy times sorted before any
     * real value.
     */
    public static class CatalogCopyTimeComparator implements Comparator<Catalog.Copy> {

		@Override
		public int compare(Catalog.Copy first, Catalog.Copy second) {
			if (first == null && second == null) {
				return 0;
			} else if (first == null) {
				return -1;
			} else if (second == null) {
				return 1;
			} else if (first.getCopyTime() == null && second.getCopyTime() == null) {
				return 0;
			} else if (first.getCopyTime() == null) {
				return -1;
			} else if (second.getCopyTime() == null) {
				return 1;
			} else {
				return first.getCopyTime().compareTo(second.getCopyTime());
			}
		}
    }
    
    /**
     * Sets job log markers from the task and its job session, passing null for each id that is
     * missing; a null task context sets no markers.
     */
    public static void setJobsessionMarkers(TaskContext taskContext) {
    	String jobsessionId = null;
    	String taskId = null;
    	String policyId = null;
    	String jobId = null;
    	
    	if (taskContext != null) {
    		if (taskContext.getSessionId() != null) {
    			jobsessionId = taskContext.getSessionId().toString();
    		}
    		if (taskContext.getTaskId() != null) {
    			taskId = taskContext.getTaskId().toString();
    		}
    		JobsessionContext sc = taskContext.getJobsessionContext();
    		if (sc != null) {
    			if (sc.getPolicySnapshot() != null && sc.getPolicySnapshot().getId() != null) {
    				policyId = sc.getPolicySnapshot().getId().toString();
    			}
    			if (sc.getJobId() != null) {
    				jobId = sc.getJobId();
    			}
    		}
    		LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
    	}
    }
    
    /**
     * Returns null when the app server has no op properties or when both region and prefix are
     * null; appServer itself must be non-null.
     */
    public static AzureRegistrationInfo getAzureRegistrationInfo(Catalog.AppServer appServer) {
    	AzureRegistrationInfo azureRegistrationInfo = null;
    	if (appServer.getOpProperties() != null) {
        	String defaultRegion = appServer.getOpProperties().getDefaultRegion();
        	String resourcePrefix = appServer.getOpProperties().getResourcePrefix();
        	
        	if (defaultRegion != null || resourcePrefix != null) {
        		azureRegistrationInfo = new AzureRegistrationInfo(defaultRegion, resourcePrefix);
        	}
    	}
    	return azureRegistrationInfo;
    }

    /**
     * Op values used by addIsOffloadFilter to test whether a property is absent or present.
     */
    public static final String NOT_EXISTS = "NOT EXISTS";
    public static final String EXISTS = "EXISTS";
    /**
     * Filter property names and partner type values used by addOffloadFilter and getProectionType.
     */
    public static final String CLOUD_ID = "cloudId";
    public static final String OFFLOAD_PARTNER_TYPE = "offloadPartnerType";
    public static final String PROTECTION_TYPE_CLOUD = "cloud";
    public static final String PROTECTION_TYPE_ARCHIVE = "archive";

}
