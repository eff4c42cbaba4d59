/*
 * Talks to a vCenter CIS REST service: it logs in for a session cookie, calls the tagging
 * endpoints with it, and checks or downloads the server's TLS certificate. createConnection builds
 * a RestClient, and the constructor logs in at once, so a returned instance already holds session
 * headers. Every public tagging method builds a URL from baseUrl plus "/tagging", wraps parameters
 * into a JSON spec where needed, and sends it through callRestAPI. callRestAPI retries once on
 * some failures and logs in again on 401. Replies carry a "value" field that the unwrap helpers
 * map to the caller's type. validateAccess and getVCenterCertificate are static and need no
 * session.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.restclient.exception.RestException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorRestFailureException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTooManyRequestException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.SppRestClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.messages.LogMessages;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class VmwareCisConnection {
	
	private static final String AUTHORIZATION = "Authorization";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String ACCEPT = "Accept";
	private static final String COOKIE = "Cookie";
	
	private static final String AUTH_SESSION = "/session";
	private static final String TAGGING = "/tagging";
	
	private static final String SLASH = "/";
	/**
	 * One static mapper shared by every instance; it turns request parameters into JSON and
	 * response bodies into caller types.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	/**
	 * The session URL and all tagging URLs are built by appending paths to this prefix.
	 */
	private String baseUrl;
	private RestClient restClient;
	private String host;
	private int port;
	private String user;
	private String pass;
	/**
	 * Rebuilt by each login(). It holds Basic Authorization until a cookie arrives, then the
	 * cookie plus JSON Content-Type and Accept. callRestAPI sends it on every call and re-reads it
	 * after a re-login.
	 */
	Map<String,String> headers;
	/**
	 * The session cookie, built in login() from the name=value part of each Set-Cookie header.
	 */
	private String cookieStr;
	private static final Logger logger = LoggerFactory.getLogger(VmwareCisConnection.class);
	
	/**
	 * Picks the top-level key that wrapperRequestParams puts around serialized parameters:
	 * create_spec, update_spec, object_id, or none for NONE.
	 */
	public enum WrapperType {
		CREATE,
		UPDATE,
		OBJECTID,
		NONE
	}
	
	/**
	 * Logs in during construction, so a failed login throws HypervisorConnectionException or
	 * HypervisorConnectionAuthException and no instance is returned.
	 */
	protected VmwareCisConnection(RestClient restClient,String host, int port, String user, String pass) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pass = pass;
		this.restClient = restClient;
		//build base url: https://host:port/rest/com/vmware/cis
		this.baseUrl = "https://" + this.host + ":" + this.port + "/rest" + "/com/vmware/cis";
		login();
	}
	
	/**
	 * Lets a DELETE carry an entity body, which Apache's stock HttpDelete does not allow; it only
	 * fixes the method name to DELETE.
	 */
	public static class HttpEntityEnclosingDeleteRequest extends HttpEntityEnclosingRequestBase {

        public HttpEntityEnclosingDeleteRequest(final URI uri) {
            super();
            setURI(uri);
        }

        @Override
        public String getMethod() {
            return "DELETE";
        }

    }
	
	public static VmwareCisConnection createConnection(String host, int port, boolean isSsl,String user,String pass,int timeout, RestClientFactory restClientFactory, Certificate[] certificates){
		//build base url: http(s)://host[:port]
		String url = "https://";
		if(!isSsl) {
			url = "http://";
		}
		url = url + host;
		if(port > 0) {
			url = url + ":" + port;
		}
		
		File disableValidationFile = new File("/data/vCenter_disableCertValidation");
		if (disableValidationFile.exists()) {
			logger.info("/data/vCenter_disableCertValidation exists");
		}
        // If the marker file exists, both certificate and hostname checks are turned off for this
        // client; otherwise the given certificates are used to validate the server.
        final boolean disableCertValidation = disableValidationFile.exists();

		/*
		 * Pass in connection and socket timeout
		 */
		// @formatter:off
		RestClient restClient = restClientFactory.createRestClientFromUrl(url).auth(user,pass)
						.ssl(isSsl)
						.ignoreCert(disableCertValidation)
						.ignoreHostname(disableCertValidation)
						.connectionTimeout(timeout)
						.readTimeout(timeout)
						.certificates(certificates)
						.create();
		// @formatter:on
		VmwareCisConnection client = new VmwareCisConnection(restClient, host, port, user, pass);
		return client;
	}
	

	public static void generateAPIToken(RestTemplate restTemplate, String host,String user, String pass,String apiVersion) {
	}

	//login and get cookie, then set headers
	private void login(){
		String url = baseUrl + AUTH_SESSION;
		headers = new HashMap<String, String>();
		String auth = this.user + ":" + this.pass;
		byte[] authBytes = auth.getBytes(StandardCharsets.UTF_8);
		String encodedAuth = Base64.getEncoder().encodeToString(authBytes);
        String authStr = "Basic " + encodedAuth;
        headers.put(AUTHORIZATION, authStr);
        logger.info("url caled on vceneter " + url );
        ResponseEntity<String> res = null;
        HttpStatus statusCode = null;
        Exception ex;
        // retry in case of failure
        int retryCount = 0;
        // At most three attempts, with a 30 second sleep before the second and third. An
        // interrupted sleep is only logged and the attempt still runs.
        do {
            if (retryCount > 0) {
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ee) {
                    logger.info("Sleep interrupted while retrying to login VMware CIS service: " + this.host);
                }
                logger.info("Login Vmware CIS service on host " + this.host + ". Retrying " + retryCount + "/3.");
            }

            // Reset on each pass so that only the last attempt's outcome decides what happens
            // after the loop.
            statusCode = null;
            ex = null;
            try {
                res = callRestAPIInternal(restClient, url, HttpMethod.POST, null, headers, String.class);
                logger.info("Response for Url " + res.getStatusCode());
                statusCode = res.getStatusCode();
                // Only exactly 200 ends the loop. Any other status from a returned response,
                // including other 2xx codes, is retried and then fails the final status check
                // below.
                if (statusCode == HttpStatus.OK)
                    break;
            } catch (ResourceAccessException rae) {
                ex = rae;
                Throwable t = rae.getCause();
                logger.info("Failed to login VMware CIS service: {}. Cause: {}", this.host, t);
            } catch (HttpStatusCodeException e) {
                statusCode = e.getStatusCode();
                String status = statusCode.value() + " " + statusCode.getReasonPhrase();
                logger.info("Failed to login VMware CIS service: {}. Status: {}", this.host, status);
            }
            retryCount ++;
        } while (retryCount < 3);

        // Only an I/O failure on the last attempt gets here. A timeout cause logs a timeout
        // warning; any other cause logs its message. The cause is thrown when present, otherwise
        // the exception itself.
        if (ex != null) {
        	Throwable t = ex.getCause();
			if (t != null) {
				if (t instanceof SocketTimeoutException || t instanceof ConnectTimeoutException) {
					LogUtil.jobLogWarn(logger, LogMessages.CONNECT_VMWARE_CIS_TIMEOUT, host);
				} else {
					// Otherwise, grab the detailed message from the error.
					LogUtil.jobLogWarn(logger, LogMessages.FAILED_CONNECT_VMWARE_CIS_EXCEPTION, host, t.getLocalizedMessage());
				}
				throw new HypervisorConnectionException(host, "Failed to connect to VMware CIS service.", t);
			}
			throw new HypervisorConnectionException(host, "Failed to connect to VMware CIS service.", ex);
		}
		
        //check http status code
        if(statusCode == HttpStatus.UNAUTHORIZED) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.AUTHORIZATION_FAILED_VMWARE_CIS.toString(),
					this.host);
			throw new HypervisorConnectionAuthException(this.host, "Authorization failed for VMware CIS service: " + this.host);
		} else if (statusCode == HttpStatus.SERVICE_UNAVAILABLE) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VMWARE_CIS_SERVICE_UNAVAILABLE_HOST.toString(),
					this.host);
			throw new HypervisorConnectionException(this.host, "VMware CIS service unavailable on host " + this.host, null);
		} else if(statusCode != HttpStatus.OK) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_CONNECT_VMWARE_CIS_HTTP_STATUS.toString(),
					this.host, statusCode);
			throw new HypervisorConnectionException(this.host, "Failed to connect to VMware CIS service: " + this.host + ", HTTP status code: " + statusCode, null);
		}

        //get cookie and set headers again
        List<String> cookieList = res.getHeaders().get("Set-Cookie");
        if (cookieList != null && !cookieList.isEmpty()) {
        	logger.info("Assemble the RestAPI header after basic authorization");
        	cookieStr = new String();
            for (String setCookie : cookieList) {
                String[] setCookieSegs = setCookie.split(";");
                cookieStr += setCookieSegs[0] + ";";
            }
            // Dropped so that later calls authenticate with the cookie alone.
            headers.remove(AUTHORIZATION);
            headers.put(COOKIE, cookieStr);
            headers.put(CONTENT_TYPE, "application/json");
            headers.put(ACCEPT, "application/json");
        }
	}
	
	/**
	 * DELETEs the session and discards any exception, so logout never throws.
	 */
	public void logout(){
		String url = this.baseUrl + AUTH_SESSION;
        try {
            callRestAPIInternal(this.restClient, url, HttpMethod.DELETE,null, null, String.class);
        } catch (Exception e) {
        } 
	}
	
	/**
	 * Sends one request and maps a 2xx body to responseType. retry is both "loop again" and "one
	 * retry already used": 401, 503, I/O errors and 1xx/3xx codes get one more attempt, then
	 * throw. With a null responseType or empty body it returns null. Example: a first 401 calls
	 * login() and loops; a second 401 throws HypervisorConnectionAuthException.
	 */
	public <T> T callRestAPI(String url, HttpMethod method, JsonNode requestBody, Class<T> responseType) {
		T result = null;
		// Retry REST API in case of failure
		boolean retry = false;
		do {
			HttpStatus statusCode = null;
			try {
				ResponseEntity<String> res = callRestAPIInternal(this.restClient, url, method, requestBody, this.headers, String.class);
				logger.info("Rest call made to cis vcenter server " + url.toString() + " result is " + res);
				statusCode = res.getStatusCode();
				logger.info("Rest call status " + statusCode);
				
				// Any 2xx counts as success, not just 200.
				if(statusCode.series() == HttpStatus.Series.SUCCESSFUL) {
					retry = false;
					
					
					//get response
					try {
						
						if(responseType != null && res.getBody() != null) {
							result = mapper.readValue(res.getBody(),  responseType);
							retry = false;
						}
					}catch (JsonParseException jpe) {
						LogUtil.jobLogError(logger, "JSONPARSEEXCEPTION", jpe);
						throw new XSBException(jpe.getMessage(), jpe);
					} catch (JsonMappingException jme) {
						LogUtil.jobLogError(logger, "JSONMAPPINGEXCEPTION", jme);
						throw new XSBException(jme.getMessage(), jme);
					} catch (IOException ie) {
						LogUtil.jobLogError(logger, "IOEXCEPTION", ie);
						throw new XSBException(ie.getMessage(), ie);
					}
				} else {
					// Error statuses returned without an exception are thrown here so they reach
					// the HttpStatusCodeException handler below, as both classes extend it.
					if(statusCode.is4xxClientError()) {
						throw new HttpClientErrorException(statusCode);
					} else if(statusCode.is5xxServerError()) {
						throw new HttpServerErrorException(statusCode);
					} else {
						// A 1xx or 3xx status is retried once; the second time it throws
						// XSBException with the code.
						logger.info("Status for rest call not successfult retrying " + statusCode.name() );
						/*
						 * If the REST call fails retry one more time
						 */
						if(retry) {
							throw new XSBException("REST Call status not " + statusCode.name()+ " Status Code: " + statusCode.value());
						}
						retry = true;
					}
				}
				
			} catch(ResourceAccessException rae) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.RESOURCE_ACCESS_EXCEPTION.toString(), rae);
				if (retry) {
					throw new HypervisorRestFailureException("Failed to call rest api " + url, rae);
				}
				retry = true;
			} catch(HttpStatusCodeException hsce) {
				statusCode = hsce.getStatusCode();
				String sMsg = "HTTP Status: " + statusCode.toString() + ". ";
				logger.info(sMsg);
				
				JsonNode body = null;
				String msg = null;
				switch(statusCode) {
										
					case UNAUTHORIZED:
						logger.info("Try to login again");  
						if (retry) {
							throw new HypervisorConnectionAuthException(this.host, "Authorization failed for VMware CIS service: " + this.host);
						}
						/*
						 * if http code 401, the session has most likely expired. login again
						 */
						login();
						retry = true;
						break;
					case FORBIDDEN:
					{
						logger.info(url + " forbidden");
						throw new ForbiddenException(sMsg);
					}
					case TOO_MANY_REQUESTS:
					{
						logger.info(url + " too many request status code 429");
						
						try {
							// If the body is an array, each element's "msg" text is joined with
							// ';'. If it is an object, "msg" is taken as JSON text, so {"msg":"x"}
							// yields "x" with its quotes. Example: [{"msg":"a"},{"msg":"b"}] gives
							// "a;b".
							body = mapper.readTree(hsce.getResponseBodyAsString());
						}
						catch (JsonParseException jpe) {
							LogUtil.jobLogError(logger, "JSONPARSEEXCEPTION", jpe);
						} catch (IOException ioe) {
							LogUtil.jobLogError(logger, "IOEXCEPTION", ioe);
						}
						if(body != null) {
							if(body.isArray()) {
								List<String> msgs = new ArrayList<String>();
								for(JsonNode mNode : body) {
									msgs.add(mNode.path("msg").textValue());
								}
								msg = StringUtils.collectionToDelimitedString(msgs, ";");
							}
							else {
								msg = body.path("msg").toString();
							}
							logger.info(msg);
						}
						// If the body could not be parsed, msg stays null and the exception text
						// ends in "null".
						throw new HypervisorTooManyRequestException(sMsg + msg, hsce);
					}	
					case NOT_FOUND:
					{
						logger.info(url);
						String message = null;
						// The raw error body is put into the not-found message without parsing.
						message = hsce.getResponseBodyAsString();
						if(message != null) {
							logger.info(message);
						}
						
						throw new HypervisorObjectNotFoundException(sMsg + message);
					}
					case SERVICE_UNAVAILABLE: 
						// A 503 waits one second and retries once; a second 503 throws
						// HypervisorRestFailureException.
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SERVICE_UNAVAILABLE_ERROR_API_CALL.toString(), url);
						if (retry) {
							throw new HypervisorRestFailureException("503 Service unavailable error for api call against " + url);
						}
						logger.info("Retrying after a second " + url);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
							LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SLEEP_INTERRUPTED.toString());
						}
						// retry one more time
						retry = true;
						break;
					default:
					{
						try {
							// Other statuses, such as 400 or 500, get the same "msg" extraction as
							// 429 and end in HypervisorException.
							body = mapper.readTree(hsce.getResponseBodyAsString());
						}
						catch (JsonParseException jpe) {
							LogUtil.jobLogError(logger, "JSONPARSEEXCEPTION", jpe);
						} catch (IOException ioe) {
							LogUtil.jobLogError(logger, "IOEXCEPTION", ioe);
						}
						if(body != null) {
							if(body.isArray()) {
								List<String> msgs = new ArrayList<String>();
								for(JsonNode mNode : body) {
									msgs.add(mNode.path("msg").textValue());
								}
								msg = StringUtils.collectionToDelimitedString(msgs, ";");
							}
							else {
								msg = body.path("msg").toString();
							}
							logger.info(msg);
						}
						
						throw new HypervisorException(sMsg + msg);
					}
					
				}
			} 
		} while(retry);
		
		// Reached only after a successful pass; result is null when no body was mapped.
		return result;
	}

	/*
	 * If the CIS call is POST or Put and there are parameters to be added to the body then this
	 * function will create the json wrapper appropriate for the call.
	 */
	private <T> JsonNode wrapperRequestParams(T requestParams, WrapperType wrapperType) {
		
		
		// A null parameter object gives a null body, which callRestAPIInternal then leaves out of
		// the request.
		if(requestParams == null) {
			return null;
		}
		
			
			try {
				// The parameters are serialized first and then placed inside the chosen key.
				// Example: {"name":"t"} with CREATE gives {"create_spec": {"name":"t"}}. A
				// serialization failure is logged and returns null, so the request goes without a
				// body.
				String request = mapper.writeValueAsString(requestParams);
				switch(wrapperType)
				{
					case CREATE:
						return mapper.readTree("{\"create_spec\": " + request + "}");
					case UPDATE:
						return mapper.readTree("{\"update_spec\": " + request + "}");
					case OBJECTID:
						return mapper.readTree("{\"object_id\": " + request + "}");
					default:
						return mapper.readTree(request);
				}
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.WRAPPER_REQUEST_PARAMS_FAILED.toString(), e);
				return null;
			}
	}
	
	/**
	 * Maps the reply's "value" field to responseType. If "value" is missing or does not map, the
	 * error is caught, a warning is logged, and null is returned.
	 */
	private <T> T unwrapperResponse(JsonNode response, Class<T> responseType) {
		
		JsonNode node = response.get("value");
		try {
			return mapper.readValue(node.traverse(), responseType);
		}catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNWRAPPER_RESPONSE_FAILED.toString(), e);
			return null;
		}
	}

	/**
	 * Turns "value" into a list. Each array element is mapped on its own, and any that fail to map
	 * are logged and left out. A non-array value gives a one-element list, or an empty list if it
	 * fails to map.
	 */
	private <T> List<T> getList(JsonNode node, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		JsonNode items = node.get("value");
		if(items.isArray()) {
			for(JsonNode item : items) {
				try {
					T obj = mapper.readValue(item.traverse(), clazz);
					list.add(obj);
				} catch (Exception e) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.GETLIST_ARRAY_FAILED.toString(), e);
					//do nothing just ignore this item
				}
			}
		} else {
			try {
				T obj = mapper.readValue(items.traverse(), clazz);
				list.add(obj);
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.GETLIST_FAILED.toString(), e);
				//do nothing
			}
		}
		return list;
	}
	
	/**
	 * GETs the whole collection for a tagging type and returns the unwrapped "value" entries.
	 */
	public <T> List<T> getObjectList(String objType, Class<T> clazz) {
		String url = baseUrl + TAGGING + SLASH +  objType;

		JsonNode jres = callRestAPI(url, HttpMethod.GET, null, JsonNode.class);
		return getList(jres, clazz);
	}

	/**
	 * Extra args become path segments and params become query parameters. Example: args "a","b"
	 * give ".../tagging/objType/a/b?k=v". The reply is mapped straight to responseType, with no
	 * "value" unwrap. Any failure, including auth errors, is rethrown as
	 * HypervisorObjectNotFoundException.
	 */
	public <T> T getSingletonObject(String objType, Map<String, Object> params,
			Class<T> responseType, String... extArgs) {
		String url = baseUrl + TAGGING + SLASH +  objType;
		
		if(extArgs != null && extArgs.length > 0) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
		if(params != null && !params.isEmpty()) {
            // build() is not followed by encoding here, so keys and values go into the URL as
            // given.
            UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
            for(Map.Entry<String, Object> entry : params.entrySet()) {
                    ucb.queryParam(entry.getKey(), entry.getValue());
            }
            url = ucb.build().toString();
		}
		try {
			T res = callRestAPI(url, HttpMethod.GET, null, responseType);
			
			return res;
		} catch (Exception e) {
			throw new HypervisorObjectNotFoundException(e.getMessage(), e);
		}

	}
	
	/**
	 * GETs a single object at ".../tagging/objType/id:<objId>" and unwraps "value". A null or
	 * empty id throws HypervisorException before any request is sent.
	 */
	public <T> T getObject(String objType, String objId, Map<String, Object> params,
			Class<T> responseType) {
		if(objId != null && !objId.isEmpty()) {
			String url = baseUrl + TAGGING + SLASH +  objType;
			url += SLASH + getEncodedIdForUrl(objId);
			if(params != null && !params.isEmpty()) {
				UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
				for(Map.Entry<String, Object> entry : params.entrySet()) {
					ucb.queryParam(entry.getKey(), entry.getValue());
				}
				url = ucb.build().toString();
			}
			logger.info("url " + url);
			JsonNode res = callRestAPI(url, HttpMethod.GET, null, JsonNode.class);
			if(res == null) {
				logger.info("response for rest call is null");
				return null;
			}
			return unwrapperResponse(res, responseType);
		} else {
			throw new HypervisorException("Object id could not be null or empty");
		}
	}

	public <T1, T2> List<T2> getAssociatedObjects(String objType,
			String parentId, String action, T1 requestParams, Class<T2> clazz) {
		// POSTs the parameters wrapped in object_id to the action URL and returns the "value"
		// entries as a list.
		JsonNode res = actionWithRequest(objType, parentId, action,  HttpMethod.POST, wrapperRequestParams(requestParams, WrapperType.OBJECTID));
		return getList(res, clazz);
	}
	
	/**
	 * POSTs unwrapped parameters to an action URL. An empty reply body counts as success.
	 * Otherwise the result is value.success as a boolean, or false when that field is absent.
	 */
	public <T1, T2> boolean actionAssociatedObjects(String objType,
			String parentId, String action, T1 requestParams) {
		JsonNode res = actionWithRequest(objType, parentId, action, HttpMethod.POST, wrapperRequestParams(requestParams, WrapperType.NONE));
		if(res == null) {
			return true;
		} else if(!res.path("value").isMissingNode() && !res.path("value").path("success").isMissingNode()) {
			return res.path("value").path("success").asBoolean();
		} else {
			return false;
		}
	}

	/**
	 * Builds ".../tagging/objType[/id:parentId][?~action=action]" and sends it. Example: "tag",
	 * "t1", "list" give ".../tagging/tag/id:t1?~action=list".
	 */
	private JsonNode actionWithRequest(String objType, String parentId,
			String action, HttpMethod method, JsonNode requestParams) {
		String url = baseUrl + TAGGING + SLASH +  objType;
		if(parentId != null) {
			url += SLASH + getEncodedIdForUrl(parentId);
		}
		if(action != null && !action.isEmpty()) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
			ucb.queryParam("~action", action);
			url = ucb.build().toString();
		}
		return callRestAPI(url, method, requestParams, JsonNode.class);
	}


	public <T1, T2> String createObject(String objType,
			T2 createParams, Class<T1> responseType, String... extArgs) {
		String url = baseUrl + TAGGING + SLASH +  objType;
		
		if(extArgs != null && extArgs.length > 0) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
		// Parameters are wrapped in create_spec. The result is the text of "value", or null when
		// that field is absent.
		JsonNode requestBody = wrapperRequestParams(createParams, WrapperType.CREATE);
		
		JsonNode res = callRestAPI(url, HttpMethod.POST, requestBody, JsonNode.class);
		if(!res.path("value").isMissingNode()) {
			return res.path("value").textValue();
		} else {
			return null;
		}
		
	}
	
	

	/**
	 * PUTs parameters wrapped in update_spec to the object's id URL. The reply is mapped straight
	 * to responseType, with no "value" unwrap. A DTOProviderBase result gets objId as its primary
	 * key, since the reply is not read for it.
	 */
	public <T1, T2> T1 modifyObject(String objType, String objId, T2 modifyParams,
			Class<T1> responseType) {
		String url = baseUrl + TAGGING + SLASH +  objType;
		if(objId != null) {
			url += SLASH + getEncodedIdForUrl(objId);
		}
		JsonNode requestBody = wrapperRequestParams(modifyParams, WrapperType.UPDATE);
		T1 res = callRestAPI(url, HttpMethod.PUT, requestBody, responseType);
		if(res !=null && res instanceof DTOProviderBase) {
			((DTOProviderBase)res).setPrimaryKey(objId);
		}
		return res;  
	}

	public <T> void deleteObject(String objType, String objId, String... extArgs) {
		String url = baseUrl + TAGGING + SLASH +  objType;
		if(objId != null) {
			url += SLASH + getEncodedIdForUrl(objId);
		}
		if(extArgs != null && extArgs.length > 0) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}
		// A null response type means any reply body is not mapped.
		callRestAPI(url, HttpMethod.DELETE, null, null);
	}
	
	/**
	 * Adds the "id:" prefix the tagging URLs use, without URL-encoding the id.
	 */
	private String getEncodedIdForUrl(String id) {
		return "id:" + id;
	}
	
	/**
	 * All requests go through here. Headers are copied onto the call, and a body is attached only
	 * for POST or PUT, so a body given with GET or DELETE is not sent.
	 */
	private static <T> ResponseEntity<T> callRestAPIInternal(RestClient restClient, String url, HttpMethod method, Object requestBody, Map<String,String> extraHeaders, Class<T> clazz){
		Call restClientCall = null;
		restClientCall = restClient.callWithUrl(url);
		if(extraHeaders != null) {
			for(java.util.Map.Entry <String,String> entry : extraHeaders.entrySet()) {
				restClientCall.header(entry.getKey(), entry.getValue());
			}
		}
		
		if((method.equals(HttpMethod.POST) || method.equals(HttpMethod.PUT)) && requestBody != null) {
			restClientCall.requestBody(requestBody);
		}
		
		logger.info("calling " + method.name() + " with url " + url);
		//added this try-catch because rest client throws expcpetions in a diff variant and we want to propagate the RestClientException
		try {
			return restClientCall.execute(method, clazz);
		}
		catch (RestException re) {
			// A RestClientException wrapped in a RestException is rethrown as itself, so callers'
			// ResourceAccessException and HttpStatusCodeException handlers still match.
			if (re.getCause() != null && re.getCause() instanceof RestClientException)
				throw (RestClientException)re.getCause();
			else
				throw re;
		}
		
	}

	/**
	 * Verify that the server certificate can be used for SSL handshake
	 * 
	 * @param sppRestClient client used to upload or load certificates
	 * @param host vCenter host
	 * @param port REST API port (80/443)
	 * @param restClientFactory REST client factory
	 * @param certificate reference to a stored certificate
	 * @param getCertificateFromHypervisor download and upload the vCenter certificate instead of validating
	 * 
	 * @return an instance of ObjWithHref with provided certificate chain or with uploaded certificate 
	 *    (if getCertificateFromHypervisor is true) 
	 *    
	 * @throws HypervisorConnectionException
	 */
	public static ObjWithHref validateAccess(SppRestClient sppRestClient, String host, int port, 
			RestClientFactory restClientFactory, ObjWithHref certificate, boolean getCertificateFromHypervisor) 
			throws HypervisorConnectionException {
		Certificate[] certs = null;
		//build base url: https://host:port/
		String url = "https://";
		url += host;
		if(port > 0) {
			url = url + ":" + port;
		}
		// Download mode: the server's chain is saved under the name "host_<random UUID>" and the
		// uploaded reference is returned; no strict TLS request is made in this mode.
		if (getCertificateFromHypervisor) {
			String certBody = getVCenterCertificate(url);
			if (certBody != null && !certBody.isEmpty()) {
				String certName = host + "_" + UUID.randomUUID().toString();
				logger.info("validateAccess(): uploading certificate with name [" + certName + "]");
				ObjWithHref uploadedCert = sppRestClient.uploadCertificate(certName, certBody);
				if (uploadedCert == null || uploadedCert.getHref() == null || uploadedCert.getHref().isEmpty()) {
					logger.info("validateAccess(): failed to upload certificate [" + certName + "]");
					throw new HypervisorConnectionException(host, "Failed to upload certificate with name [" + certName + "]");
				}
				return uploadedCert;
			}
			else {
				logger.info("validateAccess(): Failed to download certificate from " + url);
				throw new HypervisorConnectionException(host, "Failed to download certificate from " + url);
			}
		}

		// Validation mode needs a stored certificate reference that loads to at least one
		// certificate.
		if(certificate==null || certificate.getHref()==null || certificate.getHref().isEmpty()){
			throw new HypervisorConnectionException(host, "Certificate is empty.");
		}

		certs = sppRestClient.getCertificates(certificate.getHref());
		if (certs == null || certs.length == 0) {
			logger.info("validateAccess(): Load certificate from '" + certificate.getHref() + "' failed.");
			throw new HypervisorConnectionException(host, "Load certificate from '" + certificate.getHref() + "' failed.");
		}
		
		// Certificate and hostname checks stay on, and only the loaded certificates are trusted,
		// so the GET below succeeds only if the server's chain validates against them.
		boolean isSSL=true;
		// @formatter:off
		RestClient restClient = restClientFactory.createRestClientFromUrl(url)
					.ssl(isSSL)
					.ignoreCert(false)
					.ignoreHostname(false)
					.certificates(certs)
					.create();
		// @formatter:on
		Map<String,String> headers = new HashMap<String,String>();
		// The base URL is fetched with an HTML/XML Accept header and the body is ignored. Success
		// returns the given certificate unchanged. A handshake failure, direct or as the cause,
		// gets its own message.
		headers.put(ACCEPT, "text/html,application/xhtml+xml,application/xml");
		try {
			callRestAPIInternal(restClient, url, HttpMethod.GET , null, headers, String.class);
			return certificate;
		}
		catch (Exception e) {
			logger.info("validateAccess(): Access '" + url + "' failed. Error: " + e.getMessage());
			if (e instanceof SSLHandshakeException || (e.getCause() != null && e.getCause() instanceof SSLHandshakeException)) {
				throw new HypervisorConnectionException(host, "SSL Handshake for '" + url + "' failed: " + e.getMessage(), e);
			}
            throw new HypervisorConnectionException(host, "Access '" + url + "' failed. Error: " + e.getMessage(), e);
		}
	}

	/**
	 * Connects to an https URL and returns every certificate the server presents, in the order
	 * received, as concatenated PEM blocks. Example: a chain of two gives two BEGIN/END blocks. A
	 * non-https URL fails the HttpsURLConnection cast and is rethrown as RuntimeException.
	 */
	public static String getVCenterCertificate(String vcURI) {
		String crtBegin = "-----BEGIN CERTIFICATE-----\n";
		String crtEnd = "\n-----END CERTIFICATE-----\n";
		String wholeCrt = "";
		logger.debug("vCenter Url: " + vcURI);
		try {
			URL url = new URL(vcURI);

	    	SSLContext sslc = SSLContext.getInstance("TLS");

	    	// accept any server chain so it can be captured and returned
	        TrustManager[] trustManagerArray = { new X509TrustManager() {				
					// Holds the last chain passed to checkServerTrusted; it is null until a
					// handshake occurs.
					private X509Certificate[] accepted;
					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	
					}
	
					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						accepted = chain;
					}
	
					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return accepted;
					}
				}
			};

	        sslc.init(null, trustManagerArray, null);

	        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
	        connection.setSSLSocketFactory(sslc.getSocketFactory());

			// Returning true lets a hostname mismatch still complete the handshake, so the chain
			// can be read.
			connection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});

			// Forces the connection and handshake; getServerCertificates can only be called after
			// the connection is made.
			connection.getResponseCode();

			Certificate[] certificates = connection.getServerCertificates();
			for(Certificate cert : certificates) {
				String certBase64 = Base64.getEncoder().encodeToString(cert.getEncoded());
				wholeCrt += crtBegin + certBase64 + crtEnd;
		    }
			connection.disconnect();
		} catch (ConnectException connE) {
			logger.info("getVCenterCertificate(): got ConnectException: " + connE.getMessage());
			throw new RuntimeException((connE.getMessage() != null ? connE.getMessage() : "Failed to connect"), connE);
		}
		catch (Exception e) {
			logger.debug("getVCenterCertificate(): exception Caught: " + e.getMessage());
			throw new RuntimeException((e.getMessage() != null ? e.getMessage() : "Failed to download vsnap certificate"), e);
		}
		return wholeCrt;
	}

}
