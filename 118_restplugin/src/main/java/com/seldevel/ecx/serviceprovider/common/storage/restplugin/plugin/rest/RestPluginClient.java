/*
 * Wraps a Spring RestTemplate to call a storage plugin's REST API, and sends every request through
 * executeCall. Each public method builds a JSON request entity, optionally with a basic-auth
 * header, a session-id header or a body. executeCall rejects non-2xx responses. It then rewrites
 * the identifiers on returned DTOs into keys prefixed with the server id taken from the URL,
 * whether the DTO comes alone or inside a PluginObjectCollection. HTTP and transport errors are
 * turned into plugin exceptions, the HTTP ones through a PluginErrorHandler created once per
 * client.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginObjectCollection;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.FailedToConnectException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.RestPluginException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Credentials;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class RestPluginClient {
	private final RestTemplate client;
	private final PluginErrorHandler pluginErrorHandler;
	private static final String DOT = ".";

	/**
	 * Header names sent to the plugin; the session header carries Session.getId() on every
	 * sessioned call.
	 */
	public static final class Headers{
		public static final String STORAGEPLUGIN_SESSIONID = "x-storageplugin-sessionid";
		public static final String AUTHORIZATION = "Authorization";
		private Headers() {}
	}

	@Autowired
	public RestPluginClient(final RestTemplate client) {
		this.client = Objects.requireNonNull(client);
		this.pluginErrorHandler = new PluginErrorHandler();
	}
	
	/**
	 * Executes the call
	 */
	public <R>R call(final String endpoint, final HttpMethod method, final Class<R> responseType) {
		return executeCall(endpoint, method, emptyEntity(), responseType);
	}
	
	private static HttpEntity<?> emptyEntity() {
		return new HttpEntity<>(defaultHeaders());
	}
	
	/**
	 * A new HttpHeaders is built on each call, so adding auth or session headers to one request
	 * never changes the headers of another.
	 */
	private static HttpHeaders defaultHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		return headers;
	}
	
	/**
	 * Executes the call, using the supplied object as request body
	 */
	public <B,R>R callWithBody(final String endpoint, final HttpMethod method, final B body, final Class<R> responseType) {
		return executeCall(endpoint, method, entityWithBody(body), responseType);
	}
	
	private static <B>HttpEntity<B> entityWithBody(final B body) {
		return new HttpEntity<B>(body, defaultHeaders());
	}
	
	/**
	 * Executes the call, adding basic authentication
	 */
	public <B,R>R callWithAuthenticationAndBody(final String endpoint, HttpMethod method, final B body, final Class<R> responseType, final Credentials credentials) {
		return executeCall(endpoint, method, entityWithAuthenticationAndBody(credentials, body), responseType);
	}
	
	private static <B>HttpEntity<B> entityWithAuthenticationAndBody(final Credentials credentials, final B body) {
		HttpHeaders headers = defaultHeaders();
		headers.set(Headers.AUTHORIZATION, basicAuthentication(credentials));
		return new HttpEntity<>(body, headers);
	}
	
	/**
	 * Builds an HTTP Basic value: "user:secret" is turned into bytes with the platform default
	 * charset, Base64-encoded and prefixed with "Basic ".
	 */
	static String basicAuthentication(final Credentials credentials) {
		final String authString = credentials.getUsername() + ":" + credentials.getPassword();
		final byte[] encodedAuth = Base64.encode(authString.getBytes());
		return "Basic " + new String(encodedAuth);
	}

	/**
	 * Executes the call, adding the session header
	 */
	public <R>R callWithSession(final String endpoint, final HttpMethod method, final Class<R> responseType, final Session session) {
		return executeCall(endpoint, method, sessionedEntity(session), responseType);
	}
	
	private static HttpEntity<?> sessionedEntity(final Session session) {
		return new HttpEntity<>(sessionHeaders(session));
	}
	
	/**
	 * HttpHeaders is itself a MultiValueMap, so the default JSON headers are returned with the
	 * session id added as one more value.
	 */
	private static MultiValueMap<String,String> sessionHeaders(final Session session) {
		MultiValueMap<String,String> headers = defaultHeaders();
		headers.add(Headers.STORAGEPLUGIN_SESSIONID, session.getId());
		return headers;
	}
	
	
	public <B,R>R callWithBodyAndSession(final String endpoint, final HttpMethod method, final B body, final Class<R> responseType, final Session session) {
		return executeCall(endpoint, method, sessionedEntityWithBody(session, body), responseType);
	}
	
	/**
	 * Variant for calls whose response body is not needed; the response is requested as Void and
	 * the result is dropped.
	 */
	public <B>void callWithBodyAndSession(final String endpoint, final HttpMethod method, final B body, final Session session) {
		executeCall(endpoint, method, sessionedEntityWithBody(session, body), Void.class);
	}
	
	private static <B>HttpEntity<B> sessionedEntityWithBody(final Session session, B body) {
		return new HttpEntity<>(body, sessionHeaders(session));
	}
	
	
	/**
	 * The status is checked before the body is touched, so identifier rewriting only ever runs on
	 * a successful response.
	 */
	private <B,R>R executeCall(final String url, final HttpMethod method, final HttpEntity<B> entity, final Class<R> responseType) {
		try {
			ResponseEntity<R> response = client.exchange(url, method, entity, responseType);

			// Any status outside the 2xx series that reaches this point, such as a 3xx, is
			// rejected before the body is read.
			if (!response.getStatusCode().series().equals(HttpStatus.Series.SUCCESSFUL)) {
				throw new ClientCallFailedException(response.getStatusCode());
			}

			R obj = response.getBody();
			// For a single object, a RestPluginDTOBase gets its pk from getId and a
			// DTOProviderBase gets its primary key from the consistency-group id. Any other
			// response type is returned unchanged.
			if (!(PluginObjectCollection.class.isAssignableFrom(responseType))) {
				if(RestPluginDTOBase.class.isAssignableFrom(responseType)) {
					((RestPluginDTOBase)obj).setPk(getPK(getServerId(url),((RestPluginDTOBase)obj).getId()));
					return obj;
				} else if(DTOProviderBase.class.isAssignableFrom(responseType)) {
					((DTOProviderBase)obj).setPrimaryKey(getPK(getServerId(url),((PluginConsistencyGroup)obj).getCgId()));
				}
				return obj;
			}
			// For a collection, an empty list is returned untouched. Otherwise the first element's
			// type picks the branch for every element, and the rewritten list is stored back into
			// the collection.
			List<Object> objlist = ((PluginObjectCollection) obj).toList();
			if(objlist.isEmpty()) return obj;
			if(objlist.get(0) instanceof RestPluginDTOBase || objlist.get(0) instanceof DTOProviderBase) {
				boolean isDTOProviderBase = false;
				if(objlist.get(0) instanceof DTOProviderBase) {
					isDTOProviderBase = true;
				}
				for(int i=0;i<objlist.size();i++) {
					if(isDTOProviderBase) {
						((DTOProviderBase)objlist.get(i)).setPrimaryKey(getPK(getServerId(url),((PluginConsistencyGroup)objlist.get(i)).getCgId()));
					} else {
						((RestPluginDTOBase)objlist.get(i)).setPk(getPK(getServerId(url),((RestPluginDTOBase)objlist.get(i)).getId()));
					}
				}
				((PluginObjectCollection) obj).setList(objlist);
				return obj;
			}
			return obj;
		} catch (HttpClientErrorException e) {
			// Both 4xx and 5xx errors are translated by the error handler, with the method and URL
			// passed in for context, and the result is thrown.
			throw pluginErrorHandler.handle(e, method, url);
		} catch (HttpServerErrorException e) {
			throw pluginErrorHandler.handle(e, method, url);
		} catch (ResourceAccessException e) {
			// I/O failures while reaching the server become FailedToConnectException.
			throw new FailedToConnectException(e.getMessage(), e);
		} catch(Exception e) {
			// Any other exception raised in the try block, such as an index error from
			// getServerId, is wrapped in RestPluginException.
			throw new RestPluginException(e.getMessage(), e);
		}
		
	}
	
	/**
	 * The server id is the path segment right after the first "server/". For example,
	 * ".../server/1005/volume" splits into [".../", "1005/volume"], which gives "1005". A URL
	 * without "server/" makes split_url[1] throw, and executeCall then wraps that error.
	 */
	private String getServerId(String url) {
		String[] split_url = url.split("server/");
		String[] paths = split_url[1].split("/");
		return paths[0];
	}
	
	/**
	 * The prefix check keeps the key stable when applied twice: ("1005", "vol7") gives
	 * "1005.vol7", while ("1005", "1005.vol7") is returned unchanged.
	 */
	public String getPK(String serverId, String id) {
		if(id.startsWith(serverId)) return id;
		return serverId + DOT + id;
	}
	
	public void callWithSession(final String endpoint, final HttpMethod method, final Session session) {
		executeCall(endpoint, method, sessionedEntity(session), Void.class);
	}

}
