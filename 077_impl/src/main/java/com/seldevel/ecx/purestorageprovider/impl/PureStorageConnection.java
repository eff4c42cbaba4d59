package com.seldevel.ecx.purestorageprovider.impl;

import static com.seldevel.ecx.purestorageprovider.impl.PureStorageConstants.ARRAY;
import static com.seldevel.ecx.purestorageprovider.impl.PureStorageConstants.CONNECTION;
import static com.seldevel.ecx.purestorageprovider.impl.PureStorageConstants.DOT;
import static com.seldevel.ecx.purestorageprovider.impl.PureStorageConstants.DOUBLE_COLONS;
import static com.seldevel.ecx.purestorageprovider.impl.PureStorageConstants.POD;

import com.seldevel.ecx.purestorageprovider.exception.PureAuthException;
import com.seldevel.ecx.purestorageprovider.exception.PureGenericException;
import com.seldevel.ecx.purestorageprovider.exception.PureInValidParamException;
import com.seldevel.ecx.purestorageprovider.exception.PureObjectNotFoundException;
import com.seldevel.ecx.purestorageprovider.type.PurePod;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.purestorageprovider.type.PureSystemInfo;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class PureStorageConnection {
	
	private final static Logger logger = LoggerFactory.getLogger(PureStorageConnection.class);
	
	private final static String API_TOKEN = "api_token";
	private final static String AUTH_SESSION = "auth/session";
	private final static String SLASH = "/";
	
	/**
	 * ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone JSON object fill a list field. Unknown properties
	 * are ignored, so extra fields in a response do not break mapping.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	static {
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	/**
	 * Class to represent an Pure Storage API version
	 *
	 */
	public static class PureApiVersion implements Comparable<PureApiVersion> {
		private int major;
		private int minor;
		private String versionString;
		
		/**
		 * Constructor for an PureApiVersion object
		 * Will construct a new PureApiVersion object from a string representation of
		 * the version number in x.y form (ie, 1.5)
		 * @param verStr The x.y string
		 */
		PureApiVersion(String verStr) {
			
			this.versionString = verStr;
			int idx = verStr.indexOf(DOT);
			major = Integer.parseInt(verStr.substring(0, idx));
			idx++;
			minor = Integer.parseInt(verStr.substring(idx));
		}
		
		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}
		
		
		/**
		 * Two versions are equal when both major and minor numbers match.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof PureApiVersion) {
				PureApiVersion oVer = (PureApiVersion)obj;
				if (oVer.getMajor() == major && oVer.getMinor() == minor) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int compareTo(PureApiVersion v) { 
			if (v == null) {
				return 1;
			} 
			return compareTo(v.getMajor(), v.getMinor());
		}
		
		public int compareTo(int vMajor, int vMinor) {
			int ret = Integer.compare(major, vMajor);
			if (ret == 0) {
				ret = Integer.compare(minor, vMinor);
			}		
			return ret;
		}
		
		@Override
		public String toString() {
			return this.versionString;
		}
	}
	
	
	private static PureApiVersion bestVer = null;
	private static PureApiVersion minVer = null;
	
	/**
	 * helper function to implement biding between customer configured ECM storage api vesrion and 
	 * underlying storage supported api version, it will find the best match of version to use. 
	 * @param restTemplate the REST client to use.
	 * @param host the DNS name or IP address of the management interface for the array.
	 * @param bestApiVersion version that customer configured to be used.
	 * @param minApiVersion minimum version that is supported by ECM.
	 * @return the best version to be used.
	 */
	public static PureApiVersion getLastestAPIVerion(RestTemplate restTemplate, String host, String bestApiVersion, String minApiVersion) {
		String url = "https://" + host + "/api/api_version";
		// Both versions are parsed only once per JVM; later calls reuse them whatever strings are
		// passed.
		if (bestVer == null) {
			bestVer = new PureApiVersion(bestApiVersion);
		}
		
		if (minVer == null) {
			minVer = new PureApiVersion(minApiVersion);
		}
		JsonNode result = restTemplate.getForObject(url, JsonNode.class);
		JsonNode versionsNode = result.path("version");
		PureApiVersion latestVersion = null;
		for (JsonNode node : versionsNode) {
			String verstr= node.textValue();
			PureApiVersion ver = new PureApiVersion(verstr);
			// An exact match with the configured version wins at once. Otherwise the highest
			// offered version is used, even when it is newer than the configured one.
			if (ver.equals(bestVer)) {
				return ver;
			}
			
			// compareTo(null) returns 1, so the first version read always becomes latestVersion.
			if (ver.compareTo(latestVersion) > 0) {
				latestVersion = ver;
			}
		}
		
		if (latestVersion == null) {
			throw new XSBException("No available api version");
		}
		
		// The highest offered version must not be older than the minimum; equal is accepted.
		if (latestVersion.compareTo(minVer) < 0) {
			throw new XSBException("API version is older than " + minApiVersion);
		}
		
		logger.info("API versions avaiable " + versionsNode);
		
		if (latestVersion.compareTo(bestVer) < 0) {
			logger.warn("Used API version is older than best version");
		}
		
		logger.info("Using API version " + latestVersion);
		
		return latestVersion;
	}
	
	/**
	 * helper function to generate api token according to username and password.
	 * @param restTemplate the REST client to use.
	 * @param host the DNS name or IP address of the management interface for the array.
	 * @param user the username to be used
	 * @param pass the password that corresponding to username.
	 * @param apiVersion the version that to be used.
	 * @return the api token string.
	 */
	public static String generateAPIToken(RestTemplate restTemplate, String host, String user, String pass, String apiVersion) {
		String url = "https://" + host + "/api/" + apiVersion + "/auth/apitoken";
		
		Map<String,String> authMap = new HashMap<String,String>();
		authMap.put("username", user);
		authMap.put("password", pass);
		
		JsonNode authResult = restTemplate.postForObject(url, authMap, JsonNode.class);
		
		String api_token = authResult.path(API_TOKEN).textValue();
		if (api_token == null) {
			throw new PureAuthException();
		}
		
		return api_token;
	}
	
	
	private PureApiVersion apiVersion;
	private String apiVersionString;
	private RestTemplate restTemplate;
	private String host;
	private String user;
	private String pass;
	private String api_token;
	private HttpHeaders headers;
	private HttpEntity<byte[]> entity;
	
	private String cookieStr;
	
	private PureSystemInfo systemInfo;
	
	private String baseUrl;
	
	private Map<String, String> remoteArrays;
	
	private String systemUUID;
	private String uuidHash;
	private int uuidLen;
	
	private Map<String, String> podPrefixMap;
	
	/**
	 * Constructor for a new Pure API REST client.
	 * It will login to the Pure storage and create a new connection.
	 * @param restTemplate.
	 * @param host the DNS name or IP address of the management interface for the array.
	 * @param user the userName that to be login.
	 * @param pass the password that to be login.
	 * @param apiVersion the API version fixed to be used.
	 */
	protected PureStorageConnection(RestTemplate restTemplate, String host, String api_token, String user, String pass, PureApiVersion apiVersion) {
		this.host = host;
		this.api_token = api_token;
		this.user = user;
		this.pass = pass;
		this.restTemplate = restTemplate;

		this.apiVersion = apiVersion;
		this.apiVersionString = apiVersion.toString();
		this.headers = new HttpHeaders();
		this.headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		this.headers.setContentType(MediaType.APPLICATION_JSON);
		
		this.baseUrl = "https://" + host + "/api/" + apiVersionString + "/";
		
		// login must come first: the system info request needs the session cookie, and
		// getPK/getPureId need the systemUUID it sets.
		login();
		this.getSystemInfoFromServer();
	}
	
	/**
	 * Create new Pure API REST client.
	 * 
	 * @param restTemplate The REST client to use.
	 * @param user The user to login the array.
	 * @param pass The paswword of the user.
	 * @param host The IP address or DNS name of the array
	 * @param apiVersion the connection use.
	 * @return The new PureStorageConnection instance
	 */
	public static PureStorageConnection createClient(RestTemplate restTemplate, String host, String api_token, String user, String pass, PureApiVersion apiVersion) {
		PureStorageConnection client = new PureStorageConnection(restTemplate, host, api_token, user, pass, apiVersion);
		return client;
	}
	
	/**
	 * True when this connection's version is at least major.minor.
	 */
	public boolean checkVersion(int major, int minor) {
		return this.apiVersion.compareTo(major, minor) >= 0;
	}
	
	/**
	 * Login to the Pure storage with the api token to create new session,
	 * regenerating the token from user name and password if the login fails.
	 */
	private void login() {
		boolean retry = false;
		String url = baseUrl + AUTH_SESSION;
		Map<String,String> tokenMap = new HashMap<String,String>();
		ResponseEntity<JsonNode> resEntity;
		// The stored token gets one retry. If the session post fails, a new token is generated
		// from user and password; a second failure throws PureAuthException.
		do {
			tokenMap.put(API_TOKEN, api_token);
			resEntity = restTemplate.postForEntity(url, tokenMap, JsonNode.class);
			if (resEntity.getStatusCode().series() != HttpStatus.Series.SUCCESSFUL) {
				if (retry) {
					throw new PureAuthException();
				}
				
				this.api_token = generateAPIToken(this.restTemplate, this.host, this.user, this.pass, this.apiVersionString);
				retry = true;
			} else {
				retry = false;
			}
		} while(retry);
				
		// Only the name=value part of each Set-Cookie is kept, ending in ";", and sent back as the
		// Cookie header. The entity is rebuilt so GET requests carry the new session.
		List<String> cookieList = resEntity.getHeaders().get("Set-Cookie");
		cookieStr = new String();
		for (String cookie : cookieList) {
			String[] cookieParts = cookie.split(";");
			cookieStr += cookieParts[0] + ";";
		}
		this.headers.set(HttpHeaders.COOKIE, cookieStr);
		entity = new HttpEntity(this.headers);
	}
	
	public void logout() {
		String url = baseUrl + AUTH_SESSION;
		restTemplate.exchange(url, HttpMethod.DELETE, entity, JsonNode.class);
	}
	
	public <T> T callRestAPI(String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType) {
		T result = null;
		logger.info("Call " + method.toString() + ' ' + url);
		Object reqBody = requestEntity.getBody();
		if (reqBody != null) {
			try {
				logger.info("param: "+mapper.writeValueAsString(reqBody));
			}
			catch (Exception e) {
				logger.warn("convert param to string failed.");
			}
		}
		boolean retry = false;
		do {
			ResponseEntity<JsonNode> res = restTemplate.exchange(url, method, requestEntity, JsonNode.class, new Object[0]);
			HttpStatus statusCode = res.getStatusCode();
			// Non-2xx statuses reach the else branch only if the RestTemplate's error handler lets
			// them through; the default handler throws instead.
			if ( statusCode.series() == HttpStatus.Series.SUCCESSFUL ) {
				retry = false;
				JsonNode jresult = res.getBody();
				try {
					if (responseType != null && jresult != null) {
						result = mapper.treeToValue(jresult, responseType);
					}
				} catch ( JsonParseException jpe ) {
					logger.error( "JsonParseException", jpe );
					throw new XSBException(jpe.getMessage(), jpe);
				} catch ( JsonMappingException jme ) {
					logger.error( "JsonMappingException", jme );
					throw new XSBException(jme.getMessage(), jme);
				} catch ( IOException ie ) {
					logger.error( "IOException", ie );
					throw new XSBException(ie.getMessage(), ie);
				}
			} else {
				logger.info("Status: " + statusCode.toString());
				switch(statusCode) {
				// On 401 the session is renewed and the same request is sent again. login() itself
				// throws once token regeneration also fails.
				case UNAUTHORIZED:
					logger.info("Try to login again");
					login();
					retry = true;
					break;
				case NOT_FOUND:
					throw new PureObjectNotFoundException();
				default:
					JsonNode body = res.getBody();
					String msg = null;
					if (body != null) {
						// An array error body has its "msg" fields joined with ";" into the
						// exception message.
						if (body.isArray()) {
							List<String> msgs = new ArrayList<String>();
							for (JsonNode mNode : body) {
								msgs.add(mNode.path("msg").textValue());
							}
							msg = StringUtils.collectionToDelimitedString(msgs, ";");
						} else {
							msg = body.path("msg").toString();
						}
						logger.info(msg);
					}
					
					throw new PureGenericException(statusCode, msg);
				}
			}
		} while(retry);
		
		return result;
	}
	
	/**
	 * Helper function to query the current array info and derive the system id values used for primary keys
	 */
	private void getSystemInfoFromServer() {
		String url = baseUrl + ARRAY;
		this.systemInfo = callRestAPI(url, HttpMethod.GET, entity, PureSystemInfo.class);
		this.systemUUID = systemInfo.getSystemId();
		// The same hex-of-hashCode derivation is applied to pod array ids in getPodPrefix;
		// getPureId relies on the two matching to recognise this array inside a pod prefix.
		this.uuidHash = Integer.toHexString(this.systemUUID.hashCode());
		uuidLen = systemUUID.length()+1;
	}
	
	/**
	 * Return system info that had been retrieved when creating this connection
	 * @return PureSystemInfo object
	 */
	public PureSystemInfo getSystemInfo() {
		return systemInfo;
	}
	
	/**
	 * Built once and cached; a failed fetch throws and caches nothing. Maps array name to system id.
	 */
	public Map<String,String> getRemoteArrays() {
		if (remoteArrays == null) {
			Map<String,String> arrayMap = new HashMap<String,String>();
			List<PureRemoteArray> arrays = this.getObjectList(ARRAY, null, PureRemoteArray.class, CONNECTION);
			for (PureRemoteArray array : arrays) {
				arrayMap.put(array.getArray_name(), array.getSystemId());
			}
			remoteArrays = arrayMap;
		}
		
		return remoteArrays;
	}
	
	/**
	 * Helper function to convert a primary key, consisted of system id or pod prefix,
	 * object type and object name, back to the pure storage object name
	 * @param id primary key or object name
	 * @return object name
	 */
	public String getPureId(String id) {
		// A primary key has the form systemUUID.type.name. uuidLen skips the UUID and its dot, so
		// the search finds the dot after the type. Example: "abc.volume.v1" gives uuidLen 4 and a
		// dot at 10, so the result is "v1". Dots inside the name are kept.
		if (id.startsWith(systemUUID)) {
			int idx = id.indexOf('.', uuidLen);
			idx++;
			String pureId = id.substring(idx);
			return pureId;
		} else {
			// Pod keys have the form prefix.type.name, where the prefix is "_"-joined hashes of
			// the pod's array ids. The name is stripped only if one hash equals this array's
			// uuidHash. Example: "1a2b_3c4d.volume.pod1::v1" gives "pod1::v1". Anything else is
			// returned unchanged.
			int idx = id.indexOf('.');
			if (idx > 0) {
				String[] prefixs = id.substring(0, idx).split("_");
				
				for (String prefix : prefixs) {
					if (prefix.equals(this.uuidHash)) {
						idx++;
						idx = id.indexOf('.', idx);
						idx++;
						String pureId = id.substring(idx);
						return pureId;
					}
				}
			}
		}
		
		return id;
	}
	
	public String getPK(String type, String id) {
		// Ids already carrying the system UUID pass through, so encoding a key twice does not nest
		// the prefix.
		if (id.startsWith(this.systemUUID)) {
			return id;
		}
		
		return this.systemUUID + DOT + type + DOT + id;
	}
	
	/**
	 * Returns the text before "::", or null when there is none or it starts the name.
	 */
	public String getPodName(String objectName) {
		int idx = objectName.indexOf(DOUBLE_COLONS);
		if (idx > 0) {
			return objectName.substring(0, idx);
		}
		
		return null;
	}
	
	/**
	 * Helper function help to covert specified object name with prefix of pod in pk.
	 * @param podName the name of pod.
	 * @param arrays the list of PodArray.
	 * @param type the namespace of pk.
	 * @param id the pod object name.
	 * @return the pk of pod object.
	 */
	public String getPodObjectPk(String podName, List<PurePod.PodArray> arrays, String type, String id) {
		return getPodPrefix(podName, arrays) + DOT + type + DOT + id;
	}
	
	/**
	 * Helper function to return prefix of a pod,
	 * if no arrays were provided, will call REST API to query the attribute of this pod.
	 * @param podName the name of pod.
	 * @param arrays the list of PodArray, may be null.
	 * @return the prefix string.
	 */
	public String getPodPrefix(String podName, List<PurePod.PodArray> arrays) {
		if (this.podPrefixMap == null) {
			this.podPrefixMap = new HashMap<String,String>();
		}
		
		// The prefix is cached per pod name for the life of the connection; once cached, the
		// arrays argument is ignored.
		if (!this.podPrefixMap.containsKey(podName)) {
			if (arrays == null) {
				PurePod pod = this.getObject(POD, podName, null, PurePod.class);
				arrays = pod.getArrays();
			}
			List<String> arrayIdList = new ArrayList<String>();
			for (PurePod.PodArray array : arrays) {
				String arrayId = array.getArray_id();
				arrayIdList.add(Integer.toHexString(arrayId.hashCode()));
			}
			
			// Sorting makes the prefix independent of the order the arrays are listed in, so the
			// same pod gets the same prefix whichever array reports it.
			Collections.sort(arrayIdList);
			String podPrefix = StringUtils.collectionToDelimitedString(arrayIdList, "_");
			this.podPrefixMap.put(podName, podPrefix);
		}
		
		return this.podPrefixMap.get(podName);
	}
	
	/**
	 * Rewrites the list in place. Pod names go through getPodPrefix with no arrays, so the first
	 * use of a pod may query it from the array.
	 */
	public void encodeStringList(String podName, String type, List<String> objList) {
		if (objList != null) {
			if (podName != null) {
				for (int ii=0; ii<objList.size(); ii++) {
					objList.set(ii, getPodObjectPk(podName, null, type, objList.get(ii)));
				}
			} else {
				for (int ii=0; ii<objList.size(); ii++) {
					objList.set(ii, getPK(type, objList.get(ii)));
				}				
			}
		}
	}
	
	public void decodeStringList(List<String> objList) {
		if (objList != null) {
			for (int ii=0; ii<objList.size(); ii++) {
				objList.set(ii, getPureId(objList.get(ii)));
			}
		}
	}
	
	/**
	 * Items that fail to map are logged and dropped instead of failing the whole list. A primary
	 * key is set only on DTOProviderBase results that have a name.
	 */
	private <T> List<T> getList(JsonNode node, String type, Class<T> responseType) {
		List<T> list = new ArrayList<T>();
		for (final JsonNode item : node) {
			try {
				T obj = mapper.treeToValue(item, responseType);
				if (obj instanceof DTOProviderBase) {
					String name = item.path("name").textValue();
					if (name != null)
						((DTOProviderBase)obj).setPrimaryKey(this.getPK(type, name));
				}
				list.add(obj);
			} catch(final IOException e) {
				final String exceptionMsg = e.getMessage();
				
				String logMsg = String.format("PureStorageConnnection.getList(): Json to Java Exception (%s) detected for type (%s) processing.", (null != exceptionMsg)? exceptionMsg : "", (null != type)? type : "");
				logger.info(logMsg);
			}
		}
		return list;
	}

	
	public <T> List<T> getObjectList(String objType, Map<String, Object> params, Class<T> responseType, final String... extArgs) {
		String url = baseUrl + objType;
		if (extArgs != null && extArgs.length > 0) {
			url += "/" + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
		if (params != null && !params.isEmpty()) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
	        for (Map.Entry<String, Object> entry : params.entrySet()) {
	        	ucb.queryParam(entry.getKey(), entry.getValue());
	        }
	        
	        url = ucb.build().toString();
		}
		// A not-found response yields an empty list; other failures are passed to the caller.
		try {
			JsonNode jres = callRestAPI(url, HttpMethod.GET, entity, JsonNode.class);
			return getList(jres, objType, responseType);
		} catch (final PureObjectNotFoundException e) {
			return Collections.emptyList();
		}
	}

	
	
	public <T> List<T> getObjectListWithApi(String reqdApiVersion, String objType, Map<String, Object> params, Class<T> responseType, final String... extArgs) {
		// Swaps the "/version" segment of the base URL, so this single request uses
		// reqdApiVersion.
		String s = baseUrl.replace(SLASH+apiVersion, SLASH+reqdApiVersion);
		String url = s+objType;
		
		if (extArgs != null && extArgs.length > 0) {
			url += "/" + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
		if (params != null && !params.isEmpty()) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
	        for (Map.Entry<String, Object> entry : params.entrySet()) {
	        	ucb.queryParam(entry.getKey(), entry.getValue());
	        }
	        
	        url = ucb.build().toString();
		}
		try {
			JsonNode jres = callRestAPI(url, HttpMethod.GET, entity, JsonNode.class);
			return getList(jres, objType, responseType);
		} catch (PureObjectNotFoundException e) {
			return Collections.emptyList();
		}
	}
	
	public <T> T getSingletonObject(String objType, Map<String, Object> params, Class<T> responseType, final String... extArgs) {
		String url = baseUrl + objType;
		if (extArgs != null && extArgs.length > 0) {
			url += "/" + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
		if (params != null && !params.isEmpty()) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
	        for (Map.Entry<String, Object> entry : params.entrySet()) {
	        	ucb.queryParam(entry.getKey(), entry.getValue());
	        }
	        
	        url = ucb.build().toString();
		}
		// Only a 404 becomes PureObjectNotFoundException; other failures are passed to the caller.
		try {
			T res = callRestAPI(url, HttpMethod.GET, entity, responseType);
			return res;
		} catch (PureObjectNotFoundException e) {
			throw new PureObjectNotFoundException();
		}
	}
	
	public <T> T getObject(String objType, String objId, Map<String, Object> params, Class<T> responseType, String... extArgs) {
		if (objId != null && !objId.isEmpty()) {
			String url = baseUrl + objType;
			// A primary key is turned back into the array's object name before it goes into the
			// URL.
			String id = this.getPureId(objId);
			url += "/" + id;
			if (extArgs != null && extArgs.length > 0) {
				url += "/" + StringUtils.arrayToDelimitedString(extArgs, SLASH);
			}
			if (params != null && !params.isEmpty()) {
				UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
		        for (Map.Entry<String, Object> entry : params.entrySet()) {
		        	ucb.queryParam(entry.getKey(), entry.getValue());
		        }
		        
		        url = ucb.build().toString();
			}
			try {
				T res = callRestAPI(url, HttpMethod.GET, entity, responseType);
				if (res instanceof DTOProviderBase) {
					((DTOProviderBase) res).setPrimaryKey(this.getPK(objType, id));
				}
				return res;
			} catch (PureObjectNotFoundException e) {
				throw new PureObjectNotFoundException();
			}
		} else {
			throw new PureInValidParamException("Object id could not be null or empty");
		}
		
	}
	
	public <T1, T2> List<T1> createObjects(String objType, T2 createParams, Class<T1> responseType, final String... extArgs) {
		String url = baseUrl + objType;
		if (extArgs != null && extArgs.length > 0) {
			url += "/" + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
		
		HttpEntity<T2> reqEntity = new HttpEntity<T2>(createParams, this.headers);
		JsonNode res = callRestAPI(url, HttpMethod.POST, reqEntity, JsonNode.class);
		return getList(res, objType, responseType);
	}
	
	public <T1, T2> T1 createObject(String objType, String objId, T2 createParams, Class<T1> responseType, String... extArgs) {
		String url = baseUrl + objType;
		if (objId != null) {
			url += "/" + objId;
		}
		if (extArgs != null && extArgs.length > 0) {
			url += "/" + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
	
		HttpEntity<?> reqEntity;
		// A null body is sent as the literal JSON "{}".
		if(createParams == null ) {
			reqEntity = new HttpEntity<String>("{}", this.headers);
		}else {
			reqEntity = new HttpEntity<T2>(createParams, this.headers);
		}
		
		T1 res = callRestAPI(url, HttpMethod.POST, reqEntity, responseType);
		if (res instanceof DTOProviderBase && objId != null)
			((DTOProviderBase) res).setPrimaryKey(this.getPK(objType, objId));
		return res;
	}
	
	public <T1, T2> T1 modifyObject(String objType, String objId, T2 modifyParams, Class<T1> responseType) {
		String url = baseUrl + objType;
		if (objId != null) {
			String id = this.getPureId(objId);
			url += "/" + id;
		}
		HttpEntity<T2> reqEntity = new HttpEntity<T2>(modifyParams, this.headers);
		T1 res = callRestAPI(url, HttpMethod.PUT, reqEntity, responseType);
		// The caller's objId is kept as the primary key unchanged.
		if (res != null && res instanceof DTOProviderBase) {
			((DTOProviderBase) res).setPrimaryKey(objId);
		}
		return res;
	}
	
	public <T> void deleteObject(String objType, String objId, T deleteParams, String... extArgs) {
		String url = baseUrl + objType;
		if (objId != null) {
			String id = this.getPureId(objId);
			url += "/" + id;
		}
		if (extArgs != null && extArgs.length > 0) {
			url += "/" + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
		
		HttpEntity<?> reqEntity;
		if (deleteParams != null) {
			reqEntity = new HttpEntity<T>(deleteParams, this.headers);
		} else {
			reqEntity = this.entity;
		}
		// A null response type means the response body is not mapped.
		callRestAPI(url, HttpMethod.DELETE, reqEntity, null);
	}
}
