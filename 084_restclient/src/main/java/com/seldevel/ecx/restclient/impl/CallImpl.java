/*
 * Executes one REST request through the client's RestTemplate. The target comes from a host, port
 * and path, a full URL, or a URI, and Basic credentials are encoded once at construction. Headers,
 * body and handlers are set by chained calls before execute runs; unless a custom error handler
 * was set, execute installs one that lets non-2xx responses come back as a ResponseEntity, and it
 * maps transport failures to ConnectionRestException or RestException. executeFailNot2XX builds on
 * execute, returning the body of a 2xx response and turning other statuses into typed
 * StatusRestException subclasses via getStatusRestException.
 */
package com.seldevel.ecx.restclient.impl;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.ExceptionHandler;
import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.exception.BadGatewayRestException;
import com.seldevel.ecx.restclient.exception.ClientRestException;
import com.seldevel.ecx.restclient.exception.ConnectionRestException;
import com.seldevel.ecx.restclient.exception.ForbiddenRestException;
import com.seldevel.ecx.restclient.exception.GatewayTimeoutRestException;
import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.restclient.exception.RestException;
import com.seldevel.ecx.restclient.exception.ServerRestException;
import com.seldevel.ecx.restclient.exception.ServiceUnavailableRestException;
import com.seldevel.ecx.restclient.exception.StatusRestException;
import com.seldevel.ecx.restclient.exception.UnauthorizedRestException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class CallImpl implements Call {

	private static final Logger logger = LoggerFactory.getLogger(CallImpl.class);
	
	private final RestClient restClient;
	/**
	 * The constructors fill either url or uri and leave the other null; execute tries url first
	 * and fails if both are null.
	 */
	private final String url;
	private final URI uri;
	/**
	 * Ready-made Authorization header value, or null when username or password was null, in which
	 * case no Authorization header is sent.
	 */
	private final String authorization;
	/**
	 * Extra headers from header(); a repeated key keeps only the last value, and getHeaders
	 * applies these after Authorization so they can replace it.
	 */
	private final Map<String, String> headerMap = new HashMap<String, String>();
	
	private Object requestBody;
	private ExceptionHandler exceptionHandler;
	/**
	 * Optional; when null, execute installs a DummyErrorHandler instead.
	 */
	private ResponseErrorHandler errorHandler;
	
	/**
	 * Builds the URL from its parts with getUrl; path must be non-null because getUrl calls
	 * startsWith on it.
	 */
	public CallImpl(RestClient restClient, String host, Integer port, boolean isSsl, String path, String username, String password) {
		this.restClient = restClient;
		this.url = getUrl(host, port, isSsl, path);
		this.uri = null;
		this.authorization = getBasicAuthorization(username, password);
	}
	
	public CallImpl(RestClient restClient, String url, String username, String password) {
		this.restClient = restClient;
		this.url = url;
		this.uri = null;
		this.authorization = getBasicAuthorization(username, password);
	}
	
	public CallImpl(RestClient restClient, URI uri, String username, String password) {
		this.restClient = restClient;
		this.url = null;
		this.uri = uri;
		this.authorization = getBasicAuthorization(username, password);
	}
	
	@Override
	public String getUrl() {
		return this.url;
	}
	
	@Override
	public RestClient restClient() {
		return this.restClient;
	}

	public static String getUrl(String host, Integer port, boolean isSsl, String path) {
		StringBuilder sb = new StringBuilder();
		if (isSsl) {
			sb.append("https://");
		} else {
			sb.append("http://");
		}
		sb.append(host);
		if (port != null) {
			sb.append(":");
			sb.append(port);
		}
		// Adds the separator only when it is missing, so "/v1" and "v1" both yield a single slash
		// after the host.
		if (!path.startsWith("/"))
			sb.append("/");
		sb.append(path);
		return sb.toString();
	}

	/**
	 * Encodes "username:password" as ISO-8859-1 bytes in Base64, e.g. "u" and "p" give "Basic
	 * dTpw"; if either is null, null is returned and no header is built.
	 */
	public static String getBasicAuthorization(String username, String password) {
		if(username != null && password != null) {
			String auth = username + ":" + password;
			byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("ISO-8859-1")));
			String authHeader = "Basic " + new String(encodedAuth);
			return authHeader;
		}
		
		return null;
	}

	/**
	 * With the default DummyErrorHandler, 4xx and 5xx responses are returned rather than thrown;
	 * only transport or setup failures raise exceptions, and the elapsed time is logged at debug
	 * level.
	 */
	@Override
	public <ResponseType> ResponseEntity<ResponseType> execute(HttpMethod method, Class<ResponseType> clazz) {
		ResponseEntity<ResponseType> response = null;
		String urlStr = null;
		Long startTime = System.currentTimeMillis();
		
		try {
			HttpHeaders headers = getHeaders(method);

			HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestBody, headers);

			RestTemplate template = restClient.getRestTemplate();
			// The handler is set on the template the client returns, so the choice made here stays
			// on that template after this call.
			if (errorHandler != null)
				template.setErrorHandler(errorHandler);
			else
				template.setErrorHandler(new DummyErrorHandler());

			// url takes precedence over uri when both exist; the chosen form is recorded in urlStr
			// for the timing log.
			if (url != null) {
				urlStr = url;
				response = template.exchange(url, method, requestEntity, clazz);
			} else if (uri != null) {
				urlStr = uri.toString();
				response = template.exchange(uri, method, requestEntity, clazz);
			} else {
				// This exception is caught by the generic handler below and surfaces as a
				// RestException with this message.
				throw new Exception("Either url or uri is required in making REST call.");
			}
			
			Long endTime = System.currentTimeMillis();
			logger.debug("REST call START ::::: " + urlStr + " - " + method.toString() + 
						" time taken ms " + (endTime - startTime));

		} catch(StatusRestException e) {
			// Status exceptions pass through unwrapped instead of becoming a generic
			// RestException.
			throw e; // throw back
		} catch (Exception e) {
			
			printShortTimeOutMessage(e);
			
			// Searches the whole cause chain, since RestTemplate wraps I/O errors, for example in
			// a ResourceAccessException, so the ConnectException is rarely the top-level
			// exception.
			ConnectException connectEx = getConnectException(e);
			
			Long endTime = System.currentTimeMillis();
			logger.debug("REST call START ::::: " + url + " - " + method.toString() + 
					" time taken ms " + (endTime - startTime));
			
			// A missing exception message falls back to a fixed text so the wrapper always gets a
			// non-null reason.
			if(connectEx != null) {
				logger.info("Connection error to server " + e.getMessage());
				throw new ConnectionRestException(e.getMessage() != null ? e.getMessage() : "Failed to connect", e);
			} else {
				logger.info("REST error", e);
				throw new RestException(e.getMessage() != null ? e.getMessage() : "Failed to make call", e);
			}
		}
		
		logger.debug("REST status: " + response.getStatusCodeValue());
		return response;
	}
	
	/**
	 * Only logs; matching is a plain substring test for "timed out" in the message.
	 */
	private void printShortTimeOutMessage(Exception e) {
		if( e.getMessage() != null && e.getMessage().contains("timed out") ) {
			logger.info("Time out occured on Server  " + url );
		}
	}
	
	/**
	 * Returns the first ConnectException found while walking throwable, then its cause, and so on,
	 * or null when the chain ends without one.
	 */
	public static ConnectException getConnectException(Throwable throwable) {
		if(throwable == null) {
			return null;
		} else if(throwable instanceof ConnectException) {
			return (ConnectException)throwable;
		} else {
			return getConnectException(throwable.getCause());
		}
	}

	/**
	 * Overriding handleError with a no-op means RestTemplate never throws for error statuses, so
	 * execute hands 4xx and 5xx responses back for executeFailNot2XX to classify.
	 */
	public class DummyErrorHandler extends DefaultResponseErrorHandler {
		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
			// do nothing
			return;
		}
	}

	/**
	 * Transport failures still arrive as ConnectionRestException or RestException from execute.
	 * For a 2xx status, an exception handler may veto the body: if isFailure is true, a
	 * RestException carrying its getMessage text is thrown.
	 */
	@Override
	public <ResponseBodyType> ResponseBodyType executeFailNot2XX(HttpMethod method, Class<ResponseBodyType> clazz) {
		logger.debug(" Executing fail not 2 xx task ");
		ResponseEntity<ResponseBodyType> response = execute(method, clazz);
		HttpStatus code = response.getStatusCode();
		ResponseBodyType responseBody = response.getBody();
		if( code.is2xxSuccessful() ) {
			if (exceptionHandler != null && exceptionHandler.isFailure(responseBody)) {
				String message = exceptionHandler.getMessage(responseBody);
				throw new RestException(message);
			} else  {
				return responseBody;
			}
		} else {
			// For other statuses the handler only supplies the message; a null message lets
			// StatusRestException fall back to the reason phrase.
			String message = null;
			if(exceptionHandler != null) {
				message = exceptionHandler.getMessage(responseBody);
			}
			StatusRestException statusEx = getStatusRestException(code, message);
			throw statusEx;
		}
	}

	/**
	 * Specific codes are tested before the range checks, so 404 maps to NotFoundRestException, 409
	 * to ClientRestException, 500 to ServerRestException, and anything outside 4xx and 5xx, such
	 * as 302, to a plain StatusRestException.
	 */
	public static StatusRestException getStatusRestException(HttpStatus code, String message) {
		if(HttpStatus.NOT_FOUND == code) {
			return new NotFoundRestException(code, message);
		} else if(HttpStatus.UNAUTHORIZED == code) {
			return new UnauthorizedRestException(code, message);
		} else if(HttpStatus.FORBIDDEN == code) {
			return new ForbiddenRestException(code, message);
		} else if(HttpStatus.SERVICE_UNAVAILABLE == code) {
			return new ServiceUnavailableRestException(code, message);
		} else if(HttpStatus.BAD_GATEWAY == code) {
			return new BadGatewayRestException(code, message);
		} else if(HttpStatus.GATEWAY_TIMEOUT == code) {
			return new GatewayTimeoutRestException(code, message);
		} else if(code.is4xxClientError()) {
			return new ClientRestException(code, message);
		} else if(code.is5xxServerError()) {
			return new ServerRestException(code, message);
		} else {
			return new StatusRestException(code, message);
		}
	}

	/**
	 * Builds fresh headers for each call from the stored authorization and headerMap.
	 */
	public HttpHeaders getHeaders(HttpMethod method) {
		HttpHeaders headers = new HttpHeaders();
		
		// DELETE requests get neither Accept nor Content-Type; all other methods declare JSON in
		// both.
		if(HttpMethod.DELETE != method) {
			headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
			headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
		}
		
		if(authorization != null)
			headers.set("Authorization", authorization);
		// Custom headers are applied last and set replaces existing values, so
		// header("Authorization", ...) overrides the Basic credentials.
		for(Map.Entry<String,String> entry: headerMap.entrySet()) {
			headers.set(entry.getKey(), entry.getValue());
		}
		return headers;
	}

	@Override
	public Call header(String key, String value) {
		this.headerMap.put(key, value);
		return this;
	}

	/**
	 * The body is kept as an Object and wrapped with the headers in an HttpEntity at execute time;
	 * a null body sends no body.
	 */
	@Override
	public <RequestBodyType> Call requestBody(RequestBodyType requestBody) {
		this.requestBody = (Object) requestBody;
		return this;
	}

	@Override
	public Call exceptionHandler( ExceptionHandler exceptionHandler ) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}

	/**
	 * Overrides the interface default, which discards the handler, so that execute can install
	 * this one instead of a DummyErrorHandler.
	 */
	@Override
	public Call errorHandler(ResponseErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
		return this;
	}

}
