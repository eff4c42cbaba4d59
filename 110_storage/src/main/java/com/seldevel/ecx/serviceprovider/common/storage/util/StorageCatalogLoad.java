/*
 * Fetches catalog objects over REST, either as one object or as an array. Each entry point logs in
 * as the given user, or as the native admin when the user is null. It then sends a GET with the
 * session id in the request headers and passes each result to an optional callback while the
 * session is still open. The session is deleted in a finally block. The array variant reads the
 * response into a name-to-value map and converts one named list property, element by element, with
 * Jackson.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.exception.URLCreationFailedException;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class StorageCatalogLoad {
	@Autowired
	private AuthService authService;
	
	/**
	 * The session passed to the callback is deleted once the enclosing call returns, so it is
	 * usable only inside the callback.
	 */
	public static interface Callback<CatalogObject> {
		void getObject(StorageCatalogLoad cLoad, SessionIdentifier sessionId, CatalogObject catalogObject);
	}
	
	/**
	 * Exceptions from deleting the session are swallowed, so cleanup in a finally block cannot
	 * replace the caller's result or its original exception.
	 */
	private void closeSession(SessionIdentifier sessionId) {
		try {
			if (sessionId != null) {
				authService.deleteSession(sessionId);
			}
		}
		catch(Exception e) {
			
		}
	}
	
	private SessionIdentifier getSessionId(UserContext userId) {
		if (userId == null) {
			return authService.loginAsNativeAdminUser();
		}
		else {
			return authService.loginAsUser(userId);
		}
	}
	
	/**
	 * The caller owns the session here; nothing in this overload opens or closes it.
	 */
	public <CatalogObject> CatalogObject getObject(SessionIdentifier sessionId, String url, Class<CatalogObject> catalogObjectType) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());	
		
		url = HttpUtil.replaceHttpsWithHttp(url);
		ResponseEntity<CatalogObject> response = new CustomRestTemplate().exchange(url, HttpMethod.GET, request, catalogObjectType, new Object[0]);
		CatalogObject catalogObject = response.getBody();
		return catalogObject;
	}
	
	public <CatalogObject> CatalogObject getObject(UserContext userId, String url, Class<CatalogObject> catalogObjectType, Callback<CatalogObject> callback) {
		SessionIdentifier sessionId = null;
		try {
			sessionId = getSessionId(userId);
			CatalogObject catalogObject = getObject(sessionId, url, catalogObjectType);
			if (callback != null) {
				callback.getObject(this, sessionId, catalogObject);
			}
			return catalogObject;
		}
		finally {
			// If login threw, sessionId is still null, and closeSession skips the delete.
			closeSession(sessionId);
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CatalogObjectList {
		/**
		 * Receives every top-level property of the response through the any-setter.
		 */
		private Map<String, Object> map = new HashMap<String, Object>();
		
		@JsonAnySetter
		public void setObject(String name, Object value) {
			map.put(name, value);
		}
		
		List<?> getList(String name) {
			// Returns null for an absent name and throws ClassCastException if the value is not a
			// JSON array.
			return (List<?>)map.get(name);
		}
	}
	
	public <CatalogObject> CatalogObject[] getObjects(UserContext userId, String url, String property, Class<CatalogObject> catalogObjectType, Callback<CatalogObject> callback) {
		SessionIdentifier sessionId = null;
		try {
			sessionId = getSessionId(userId);
			CatalogObjectList catalogObjectList = getObject(sessionId, url, CatalogObjectList.class);
			// The response must hold property as an array; a null list makes list.size() below
			// throw.
			List<?> list = catalogObjectList.getList(property);
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			CatalogObject[] catalogObjects = (CatalogObject[])Array.newInstance(catalogObjectType, list.size());
			for(int i = 0; i<list.size(); i++) {
				// Each element arrives as a generic map or list and is rebuilt as the target type.
				catalogObjects[i] = mapper.convertValue(list.get(i), catalogObjectType);
				if (callback != null) {
					callback.getObject(this, sessionId, catalogObjects[i]);
				}				
			}
			return catalogObjects;
		} 
		finally {
			closeSession(sessionId);
		}
		
	}
	
	public <CatalogObject> CatalogObject[] getObjects(UserContext userId, String anyUrl, String path, String property, Class<CatalogObject> catalogObjectType, Callback<CatalogObject> callback) {
		final String API_PATH = "/api/";
		if (anyUrl == null) {
			anyUrl = "http://localhost:8082/";
		}
		String url;
		try {
			// Keep only protocol, host and port of the given URL and append the API path
			URL baseUrl = new URL(anyUrl);
			URL apiUrl = new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), API_PATH + path);
			url = apiUrl.toString();
		} 
		catch (MalformedURLException mue) {
			throw new URLCreationFailedException("Failed to create URL", mue);
		}		
		return getObjects(userId, url, property, catalogObjectType, callback);
	}
	
}
