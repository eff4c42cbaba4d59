package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXAsyncResultException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXAuthException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXConnectionException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXError;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXObjectNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXResultParseException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXServerException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CircularRedirectException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class EMCVNXConnection {
	private final static String SYSTEM = "system";
	private final static char DOT = '.';
	private final static String COMPACT_TRUE = "?compact=true";
	private final static String ACTION = "action";
	private final static String X_EMC_REST_CLIENT = "X-EMC-REST-CLIENT";
	private final static String COOKIE = "Cookie";
	private final static String AUTHORIZATION = "Authorization";
	private final static String TYPES = "types";
	private final static String SLASH = "/";
	private final static String INSTANCES = "instances";
	private final static String EMPTY_BODY = "{}";
	private final static String EMC_CSRF_TOKEN = "EMC-CSRF-TOKEN";
	
	private static final Logger logger = LoggerFactory
			.getLogger(EMCVNXConnection.class);
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * True until a response sets cookies. While true, callRestAPI harvests Set-Cookie and the CSRF
	 * token, and the mutating calls run login first.
	 */
	private boolean useBasicAuth = true;
	/**
	 * Shared, mutable headers used by every request; the code rebuilds entity, the bodyless
	 * request, after each change to them.
	 */
	private HttpHeaders headers;
	private String	baseUrl;
	private String	cookieStr;
	private HttpEntity<byte[]> entity;
	private String authStr;
	private String emcCsrfToken;
	private String host;
	private EMCVNXSystemInfo sysInfo;
	private String systemUUID;
	/**
	 * Length of systemUUID plus one for the dot after it, so index uuidLen is the first character
	 * of the type in a key uuid.type.id.
	 */
	private int uuidLen;
	private RestTemplate restTemplate;
	
	/**
	 * Set only while a re-login retry runs, so that a second auth or transport failure throws
	 * instead of retrying again; finally blocks reset it.
	 */
	private boolean isRelogin;
	
	protected EMCVNXConnection(RestTemplate restTemplate, String host, String user, String pass){
		this.host = host;
		this.restTemplate = restTemplate;
		
		headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set(X_EMC_REST_CLIENT, "TRUE");
		
		// Example: user u and pass p give the header Basic followed by the Base64 of u:p.
		String auth = user + ":" + pass;
	    byte[] encodedAuth = Base64.encode(auth.getBytes(Charset.forName("US-ASCII")));
	    
	    authStr = "Basic " + new String(encodedAuth);
	    headers.set(AUTHORIZATION, authStr);
		
		baseUrl = "https://" + host + "/api/";
		entity = new HttpEntity<byte[]>(headers);
		
		isRelogin = false;
		
		login();
		
		// Covers a token that arrived without Set-Cookie, because callRestAPI copies the token
		// into headers only when cookies are present.
		if(emcCsrfToken != null) {
			headers.set(EMC_CSRF_TOKEN, emcCsrfToken);
			entity = new HttpEntity<byte[]>(headers);
		}
		
	}
	
	/**
	 * The returned connection has already logged in, because the constructor calls login.
	 */
	public static EMCVNXConnection createClient(RestTemplate restTemplate, String host, String user, String pass) {
		EMCVNXConnection client = new EMCVNXConnection(restTemplate, host, user, pass);
		
		return client;
	}
	
	/**
	 * Fills sysInfo and systemUUID from the first system entry and from the id of the first
	 * installedSoftwareVersion entry. While useBasicAuth is true, these GETs also let callRestAPI
	 * pick up the session cookie. sysInfo is assigned only at the end, so the getObjectList calls
	 * here choose fields from its earlier value: on the first login that value is null, giving
	 * major version -1.
	 */
	private void login() {
		List<EMCVNXSystemInfo> infoList = getObjectList(SYSTEM, EMCVNXSystemInfo.class);
		// An empty system list makes get(0) throw IndexOutOfBoundsException.
		EMCVNXSystemInfo info = infoList.get(0);
		String uuid = info.getSystemUUID();
		if(uuid != null) {
			info.setPrimaryKey(uuid);
		}
		List<JsonNode> softWareVersionList = getObjectList("installedSoftwareVersion", JsonNode.class);
		if(softWareVersionList == null || softWareVersionList.size() == 0) {
			throw new EMCVNXException("Unknown fatal error!");
		}
		String installedSoftwareVersion = softWareVersionList.get(0).get("id").asText();
		info.setSoftwareVersion(installedSoftwareVersion);
		
		sysInfo = info;
		systemUUID = uuid;
		uuidLen = systemUUID.length()+1;
	}
	
	public EMCVNXSystemInfo getSystemInfo() {
		return sysInfo;
	}
	
	/**
	 * Only a cookie session is closed; under basic auth there is no session, so it returns at
	 * once. Any failure of the logout action is dropped.
	 */
	public void logout()
	{
		if(useBasicAuth) {
			return;
		}
		try {
			doAction("loginSessionInfo", "logout", null, null);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Sends the request and reads the body as a String. A 2xx body is mapped to responseType, and
	 * a null type or body gives null. A 202 is read as EMCVNXAsyncResult, which is returned only
	 * if that type was asked for and is otherwise thrown inside EMCVNXAsyncResultException. A 3xx
	 * gives null and a 404 EMCVNXObjectNotFoundException. A 5xx gives EMCVNXServerException and
	 * any other code EMCVNXException, each carrying the body's error object. JSON failures become
	 * EMCVNXResultParseException.
	 */
	public <T> T callRestAPI(String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType) {
		T result = null;
		ResponseEntity<String> res = null;
		String message = "callRestAPI method " + method.toString() + " url: " + url;
		// A request body, if any, is added to the log line through EMCVNXProviderUtil.
		if(requestEntity.getBody() != null) {
			String paramString = EMCVNXProviderUtil.convertAPIParamToString(requestEntity.getBody());
			message += " param: " + paramString;
		}
		try{
			logger.info(message);
			
			res = restTemplate.exchange(url, method, requestEntity, String.class);
			
			HttpStatus statusCode = res.getStatusCode();
			// While still on basic auth, a 401 means the user and password were rejected, so no
			// retry is tried.
			if(useBasicAuth) {
				if(statusCode == HttpStatus.UNAUTHORIZED) {
					logger.warn("Authorization failed for " + host);
					throw new EMCVNXAuthException("Authorization failed for " + host, host);
				}
				//for basic authentication, we use the cookie from the first response to create the headers of
				//the following requests.
				List<String> cookieList = res.getHeaders().get("Set-Cookie");
				// Only the first CSRF token seen is kept; re-login clears it so a new one can be
				// read.
				if(emcCsrfToken == null) {
					emcCsrfToken = res.getHeaders().getFirst(EMC_CSRF_TOKEN);
				}
				if(cookieList != null && !cookieList.isEmpty()) {
					logger.info("Assemble the RestAPI header after basic authorization");
					cookieStr = new String();
					// Keeps name=value only. Example: 'a=1; Path=/' and 'b=2; HttpOnly' give
					// 'a=1;b=2;'.
					for(String cookie : cookieList) {
						//remove the other parts in the cookie
						String[] cookieParts = cookie.split(";");
						cookieStr += cookieParts[0] + ";";
					}
					
					// Drops the credentials so later requests authenticate by cookie; setting
					// useBasicAuth to false keeps this block from running again.
					headers.remove(AUTHORIZATION);
					headers.set(COOKIE, cookieStr);
					headers.set(X_EMC_REST_CLIENT, "true");
					if(emcCsrfToken != null) {
						logger.info("Set " + EMC_CSRF_TOKEN + " to header");
						headers.set(EMC_CSRF_TOKEN, emcCsrfToken);
					}
					entity = new HttpEntity<byte[]>(headers);
					useBasicAuth = false;
				}
			}
			String body = res.getBody();
			HttpStatus.Series series = statusCode.series();
			if(series == HttpStatus.Series.SUCCESSFUL) {
				logger.info("Call url " + url + " SUCCESSFUL");
				if(statusCode == HttpStatus.ACCEPTED) {
					logger.info("Parse return for async call");

					EMCVNXAsyncResult asyncRes = mapper.readValue(body, EMCVNXAsyncResult.class);
					// Callers expecting a normal result get the async job as an exception instead.
					if(responseType == EMCVNXAsyncResult.class) {
						return (T)asyncRes;
					}
					throw new EMCVNXAsyncResultException(asyncRes);
				}
				if(body != null) {
					if(responseType != null) {
						logger.info("Parse return for normal call");
						result = mapper.readValue(body, responseType);
					}
				}
				return result;
			}
			else {
				if(series == HttpStatus.Series.REDIRECTION) {
					logger.info("Call url " + url + " REDIRECTION");
					return null;
				}
				switch(statusCode) {
				case NOT_FOUND:
					logger.info("Call url " + url + " NOT_FOUND");
					throw new EMCVNXObjectNotFoundException();
				case UNAUTHORIZED:
					logger.info("Call url " + url + " UNAUTHORIZED");
					// A 401 on a cookie session is treated as an expired session. The connection
					// falls back to basic auth and retries once. A second 401 during the retry
					// throws, so this cannot loop.
					if(useBasicAuth == false && !isRelogin) {
						logger.info("Try to relogin with  basic authorization");
						//Maybe the session timed out, try to use basic authorization
						useBasicAuth = true;
						headers.set(X_EMC_REST_CLIENT, "TRUE");
						headers.set(AUTHORIZATION, authStr);
						headers.remove(COOKIE);
						emcCsrfToken = null;
						headers.remove(EMC_CSRF_TOKEN);
						entity = new HttpEntity<byte[]>(headers);
						isRelogin = true;
						try {
							// A GET is simply resent with basic auth and picks up the new cookie
							// itself. Other methods first run login so the cookie and CSRF token
							// exist before the request is resent.
							if(method != HttpMethod.GET) {
								login();
							}
							if(emcCsrfToken != null) {
								headers.set(EMC_CSRF_TOKEN, emcCsrfToken);
								entity = new HttpEntity<byte[]>(headers);
							}
							
							// The request is rebuilt from the current headers so the retry carries
							// the new auth state, keeping its body.
							Object reqBody = requestEntity.getBody();
							if(reqBody == null) {
								requestEntity = entity;
							}
							else {
								requestEntity = new HttpEntity<>(reqBody, headers);
							}
							
							result = callRestAPI(url, method, requestEntity, responseType);
						} finally {
							isRelogin = false;
						}
						return result;
					}
					else {
						logger.warn("Authorization failed for " + host);
						throw new EMCVNXAuthException("Authorization failed for " + host, host);
					}
				default:
					logger.info("Call url " + url + " Status code: " + statusCode);
					EMCVNXError error = null;
					if(body != null) {
						// Error bodies are read as a map and only its error key is used; a missing
						// key leaves error null.
						Map<String, EMCVNXError> errMap = mapper.readValue(body, 
								                             mapper.getTypeFactory().constructMapType(HashMap.class, String.class, EMCVNXError.class));
						error = errMap.get("error");
					}
					if(series == HttpStatus.Series.SERVER_ERROR) {
						throw new EMCVNXServerException(error);
					}
					else {
						throw new EMCVNXException(error);
					}
				}
			}
		}catch(RestClientException e) {
			// A transport failure during a retry is not retried again.
			if(isRelogin) {
				throw new EMCVNXConnectionException(e, host);
			}
			// A circular redirect is taken as an expired session and handled like the 401 branch
			// above.
			if(e.getRootCause() instanceof CircularRedirectException) {
				logger.info("Try to relogin with  basic authorization");
				//Maybe the session timed out, try to use basic authorization
				isRelogin = true;
				useBasicAuth = true;
				headers.set(X_EMC_REST_CLIENT, "TRUE");
				headers.set(AUTHORIZATION, authStr);
				headers.remove(COOKIE);
				emcCsrfToken = null;
				headers.remove(EMC_CSRF_TOKEN);
				entity = new HttpEntity<byte[]>(headers);
				try {
					if(method != HttpMethod.GET) {
						login();
					}
					if(emcCsrfToken != null) {
						headers.set(EMC_CSRF_TOKEN, emcCsrfToken);
						entity = new HttpEntity<byte[]>(headers);
					}
					Object reqBody = requestEntity.getBody();
					if(reqBody == null) {
						requestEntity = entity;
					}
					else {
						requestEntity = new HttpEntity<>(reqBody, headers);
					}
					
					result = callRestAPI(url, method, requestEntity, responseType);
				} finally {
					isRelogin = false;
				}
				return result;
			}
			throw new EMCVNXConnectionException(e, host);
		} catch (JsonParseException e) {
			throw new EMCVNXResultParseException(e);
		} catch (JsonMappingException e) {
			throw new EMCVNXResultParseException(e);
		} catch (IOException e) {
			throw new EMCVNXResultParseException(e);
		}
	}
	
	/**
	 * Turns a key back into the server id. Example: systemUUID U1 (uuidLen 3) and id
	 * U1.pool.pool_5. The first dot from index 3 is at 7, so pool_5 is returned. An id without
	 * this uuid prefix is returned as is. For a key with no dot after the type, indexOf gives -1
	 * and the whole id comes back.
	 */
	public String getVnxId(String id) {
		if(id.startsWith(systemUUID)) {
			int idx = id.indexOf(DOT, uuidLen);
			String vnxId = id.substring(idx+1);
			return vnxId;
		}
		else {
			return id;
		}
	}
	
	//strips the "<uuid>.<type>." prefix whenever a dot follows at the uuid length,
	//without requiring the prefix to be this system's uuid
	public String getRemoteVnxId(String id) {
		// Example with uuidLen 3: AB.lun.sv_1 has a dot at index 2, so sv_1 is returned. sv_1 has
		// no dot there and comes back unchanged.
		if(id.length() > uuidLen && id.charAt(uuidLen-1) == DOT) {
			int idx = id.indexOf(DOT, uuidLen);
			String vnxId = id.substring(idx+1);
			return vnxId;
		}
		else {
			return id;
		}
	}
	
	
	/**
	 * Inverse of getVnxId. It adds the uuid.type. prefix unless the id already starts with this
	 * system's uuid, so calling it twice does not double the prefix.
	 */
	public String getPK(String type, String vnxId) {
		if(vnxId.startsWith(systemUUID)) {
			return vnxId;
		}
		else {
			return systemUUID + DOT + type + DOT + vnxId;
		}
	}
	
	/**
	 * Rewrites each id in place from key to server id; a null list is ignored.
	 */
	public void convertFromPK(List<ObjectReferenceWithId> objs) {
		if(objs != null) {
			for(ObjectReferenceWithId obj : objs) {
				obj.setId(getVnxId(obj.getId()));
			}
		}
	}
	
	public <T> List<T> getObjectList(String type, Class<T> clazz)
	{
		return getObjectList(type, clazz, null, false);
	}
	
	public <T> List<T> getObjectList(String type, Class<T> clazz, boolean summary)
	{
		return getObjectList(type, clazz, null, summary);
	}
	
	public <T> List<T> getObjectList(String type, Class<T> clazz, String filter)
	{
		return getObjectList(type, clazz, filter, false);
	}
	
	/**
	 * Builds types/<type>/instances?compact=true, adds a fields list and a quoted filter, then
	 * maps each entry's content onto clazz. With summary, the EMCVNXSummaryFields list is tried
	 * first. If that gives null, the version-specific EMCVNXTypeFields list is used, with -1 as
	 * the major version before sysInfo has a software version.
	 */
	public <T> List<T> getObjectList(String type, Class<T> clazz, String filter, boolean summary)
	{
		String url = baseUrl + TYPES + SLASH + type + SLASH + INSTANCES + COMPACT_TRUE;
		
		List<String> fields = null;
		if(summary) {
			fields = EMCVNXSummaryFields.getFields(type);
		}
		if(fields == null) {
			if(sysInfo != null && sysInfo.getSoftwareVersion() != null) {
				fields = EMCVNXTypeFields.getFields(sysInfo.getMajorVersion(), type);
			}
			else {
				fields = EMCVNXTypeFields.getFields(-1, type);
			}
		}
		
		if(fields != null && !fields.isEmpty()) {
			url += "&fields=" + StringUtils.collectionToCommaDelimitedString(fields);
		}
		
		if(filter != null ) {
			// The filter is wrapped in single quotes and appended as given.
			url += "&filter=\'" + filter + "\'";
		}
		
		CommonObjectList jList = callRestAPI(url, HttpMethod.GET, entity, CommonObjectList.class);
		
		// System entries get no uuid.type.id key; login sets the system's key to its uuid instead.
		boolean normalObject = true;
		if(type.equals(SYSTEM))
			normalObject = false;
		
		boolean hasPk = false;
		if(DTOProviderBase.class.isAssignableFrom(clazz))
			hasPk = true;
		
		List<T> objList = new ArrayList<T>();
		for(CommonObject entry : jList.getEntries())
		{
			try{
				JsonNode content = entry.getContent();
				T obj = null; 
				// JsonNode callers get the raw content node, with no mapping and no key.
				if(clazz == JsonNode.class)
				{
					obj = (T)content;
				}
				else
				{
					obj = mapper.treeToValue(content, clazz);
					if(normalObject && hasPk)
					{
						// Example: uuid U1, type pool and id pool_5 give the key U1.pool.pool_5,
						// which getVnxId reverses.
						String id = content.get("id").asText();
						String pk = systemUUID + DOT + type + DOT + id;
						((DTOProviderBase)obj).setPrimaryKey(pk);
					}
				}
				
				objList.add(obj);
				
			} catch (IOException e) {
				throw new EMCVNXResultParseException("Instance type missmatch.", e);
			}
		}
		
		return objList;
	}
	
	/**
	 * Fetches instances/<type>/<id>?compact=true. For DTOProviderBase types the id may be a key,
	 * so it is stripped first and the result's key is rebuilt from the stripped id. For other
	 * types the id is used unchanged. Fields follow the version rule of getObjectList, with no
	 * summary option.
	 */
	public <T> T getObject(String type, String id, Class<T> clazz){
		boolean hasPk = false;
		String vnxId = id;
		if(DTOProviderBase.class.isAssignableFrom(clazz)) {
			hasPk = true;
			vnxId = getVnxId(id);
		}
		String url = baseUrl + INSTANCES + SLASH + type + SLASH + vnxId + COMPACT_TRUE;
		
		List<String> fields = null;
		if(sysInfo != null && sysInfo.getSoftwareVersion() != null) {
			fields = EMCVNXTypeFields.getFields(sysInfo.getMajorVersion(), type);
		}
		else {
			fields = EMCVNXTypeFields.getFields(-1, type);
		}
		
		if(fields != null && !fields.isEmpty()) {
			url += "&fields=" + StringUtils.collectionToCommaDelimitedString(fields);
		}
		
		CommonObject res = callRestAPI(url, HttpMethod.GET, entity, CommonObject.class);
		
		try{
			JsonNode content = res.getContent();
			T obj = null;
			if(clazz == JsonNode.class)
			{
				obj = (T)content;
			}
			else
			{
				obj = mapper.treeToValue(content, clazz);
				
				if(hasPk)
				{
					String pk = systemUUID + DOT + type + DOT + vnxId;
					((DTOProviderBase)obj).setPrimaryKey(pk);
				}
			}

			return obj;
		} catch (IOException e) {
			throw new EMCVNXResultParseException("Instance type missmatch.", e);
		}
	}
	
	/**
	 * POSTs the body with the current headers, or the bodyless entity when the body is null.
	 * Returns the content node of the reply; a null reply, such as a 3xx, gives null.
	 */
	private <T> JsonNode callAPI(String url,  T requestBody) {
		HttpEntity<?> reqEntity;
		if(requestBody != null) {
			reqEntity = new HttpEntity<>(requestBody, headers);
		}
		else {
			reqEntity = entity;
		}
		
		CommonObject body = callRestAPI(url, HttpMethod.POST, reqEntity, CommonObject.class);
		if(body != null) {
			return body.getContent();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Appends ?timeout= to the URL; callRestAPI returns a 202 reply as EMCVNXAsyncResult.
	 */
	private <T> EMCVNXAsyncResult callAPI(String url, T requestBody, int timeout) {
		url += "?timeout=" + timeout;
		
		HttpEntity<?> reqEntity;
		if(requestBody != null) {
			reqEntity = new HttpEntity<>(requestBody, headers);
		}
		else {
			reqEntity = entity;
		}
		
		return callRestAPI(url, HttpMethod.POST, reqEntity, EMCVNXAsyncResult.class);
	}
	
	public <T1, T2> T2 doAction(String type, String action, T1 requestBody, Class<T2> resultClazz)
	{
		return doAction(type, action, requestBody, resultClazz, null);
	}
	
	/**
	 * POSTs to types/<type>/action/<action>. While still on basic auth, login runs first so its
	 * GETs can set up the cookie session. The reply's content, or its resultAttr child, is mapped
	 * onto resultClazz; a null reply or a null resultClazz gives null.
	 */
	public <T1, T2> T2 doAction(String type, String action, T1 requestBody, Class<T2> resultClazz, String resultAttr)
	{
		if(useBasicAuth)
			login();
		
		String url = baseUrl + TYPES + SLASH + type + SLASH + ACTION + SLASH + action;
		
		JsonNode res = callAPI(url, requestBody);
		
		if(res != null && resultClazz != null)
		{
			T2 result = null; 
			try {
				JsonNode resultNode;
				if(resultAttr != null) {
					resultNode = res.get(resultAttr);
				}
				else {
					resultNode = res;
				}
				result = mapper.treeToValue(resultNode, resultClazz);
				return result;
			} catch (IOException e) {
				throw new EMCVNXResultParseException("Response type missmatch.", e);
			}
		}
		
		return null;
	}
	
	/**
	 * Async form: the same URL, but the POST carries ?timeout= and returns the job result.
	 */
	public <T> EMCVNXAsyncResult doAction(String type, String action, T requestBody, int timeout)
	{
		if(useBasicAuth)
			login();
		
		String url = baseUrl + TYPES + SLASH + type + SLASH + ACTION + SLASH + action;
		
		return callAPI(url, requestBody, timeout);
	}
	
	public <T1, T2> T2 doAction(String type, String id, String action, T1 requestBody, Class<T2> resposeClazz)
	{
		return doAction(type, id, action, requestBody, resposeClazz, null);
	}
	
	/**
	 * Instance form: the id may be a key and is stripped to the server id for the
	 * instances/<type>/<id>/action/<action> URL.
	 */
	public <T1, T2> T2 doAction(String type, String id, String action, T1 requestBody, Class<T2> resposeClazz, String resultAttr)
	{
		if(useBasicAuth)
			login();
		
		String vnxId = getVnxId(id);
		
		String url = baseUrl + INSTANCES + SLASH + type + SLASH + vnxId + SLASH + ACTION + SLASH + action;
		
		JsonNode res = callAPI(url, requestBody);
		
		if(res != null && resposeClazz != null)
		{
			T2 result = null; 
			try {
				JsonNode resultNode;
				if(resultAttr != null) {
					resultNode = res.get(resultAttr);
				}
				else {
					resultNode = res;
				}
				result = mapper.treeToValue(resultNode, resposeClazz);
				return result;
			} catch (IOException e) {
				throw new EMCVNXResultParseException("Response type missmatch.", e);
			}
		}
		
		return null;
	}
	
	public <T> EMCVNXAsyncResult doAction(String type, String id, String action, T requestBody, int timeout)
	{
		if(useBasicAuth)
			login();
		
		String vnxId = getVnxId(id);
		
		String url = baseUrl + INSTANCES + SLASH + type + SLASH + vnxId + SLASH + ACTION + SLASH + action;
		
		return callAPI(url, requestBody, timeout);
	}
	
	/**
	 * POSTs to types/<type>/instances, then reads the new instance back by the returned id. The
	 * caller gets a fully mapped object, with a key for DTOProviderBase types.
	 */
	public <T1, T2> T1 createObject(String type, T2 requestParam, Class<T1> clazz)
	{
		if(useBasicAuth)
			login();
		
		String url = baseUrl + TYPES + SLASH + type + SLASH + INSTANCES;
		
		JsonNode res = callAPI(url, requestParam);
		
		String id = res.get("id").asText();
		T1 result = getObject(type, id, clazz);
		
		return result;
	}
	
	public <T> EMCVNXAsyncResult createObject(String type, T requestParam, int timeout)
	{
		if(useBasicAuth)
			login();
		
		String url = baseUrl + TYPES + SLASH + type + SLASH + INSTANCES;
		
		return callAPI(url, requestParam, timeout);
	}
	
	public void deleteObject(String type, String id)
	{
		deleteObject(type, id, null, null);
	}
	
	public <T> void deleteObject(String type, String id, T requestParam)
	{
		deleteObject(type, id, requestParam, null);
	}
	
	/**
	 * Sends DELETE to instances/<type>/<id>, with {} as the body when no parameter is given. With
	 * a timeout, the async result is returned. Without one, the reply is read as a String and
	 * discarded, and null is returned.
	 */
	public <T> EMCVNXAsyncResult deleteObject(String type, String id, T requestParam, Integer timeout)
	{
		if(useBasicAuth)
			login();
		
		String vnxId = getVnxId(id);
		
		String url = baseUrl + INSTANCES + SLASH + type + SLASH + vnxId;
		HttpEntity<?> reqEntity;
		if(requestParam != null) {
			reqEntity = new HttpEntity<>(requestParam, headers);
		}
		else {
			reqEntity = new HttpEntity<>(EMPTY_BODY, headers);
		}
		
		if(timeout != null) {
			url += "?timeout=" + timeout;
			return callRestAPI(url, HttpMethod.DELETE, reqEntity, EMCVNXAsyncResult.class);
		}
		else {
			callRestAPI(url, HttpMethod.DELETE, reqEntity, String.class);
			return null;
		}
	}
	
	/**
	 * Runs the modify action with no result mapping, then re-reads the object so the caller sees
	 * its state after the change.
	 */
	public <T1, T2> T1 modifyObject(String type, String id, T2 requestParam, Class<T1> clazz)
	{
		doAction(type, id, "modify", requestParam, null, null);
	
		return getObject(type, id, clazz);
	}
	
	/**
	 * Async modify: returns the job from the modify action instead of re-reading the object.
	 */
	public <T> EMCVNXAsyncResult modifyObject(String type, String id, T requestParam, int timeout)
	{
		return doAction(type, id, "modify", requestParam, timeout);
	}
}
