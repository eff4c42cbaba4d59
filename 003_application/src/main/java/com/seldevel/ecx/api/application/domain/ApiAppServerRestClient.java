/*
 * Fetches application-server records as JSON through the inherited RestClient and resolves a
 * server's application type. Each call sends the session id read from the injected SecurityHelper.
 * The id-based lookup keeps each server's type in a concurrent map, so an id already cached needs
 * no remote call. A missing server becomes an ApplicationServerNotExistException carrying the id.
 */
package com.seldevel.ecx.api.application.domain;

import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.RestClientResourceNotFoundException;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ApiAppServerRestClient extends RestClient {
	@Autowired
	private SecurityHelper securityHelper;
	/**
	 * Filled only by getApplicationType(String) and nothing in this class removes entries, so a
	 * type cached here is reused for the life of this instance.
	 */
	private Map<String, String> applicationTypeMap = new ConcurrentHashMap<String, String>();
	private static final Logger logger = LoggerFactory.getLogger(ApiAppServerRestClient.class);

	/**
	 * The session id is read on every call, so securityHelper must be injected or set before the
	 * first fetch.
	 */
	public JsonNode getByPath(String path){
		String clientSessionId = securityHelper.getSessionId();
		JsonNode xList = (JsonNode) getRemote(path, JsonNode.class, clientSessionId);
		return xList;
	}
	/***
	 * Get application type of an application server
	 * 
	 * @param server
	 * @return application type
	 */
	public String getApplicationType(JsonNode server){
		// Delegates to ApplicationUtil, passing this client along with the server node.
		return ApplicationUtil.getApplicationType(server, this);
	}
	/***
	 * Get application type of an application server
	 * 
	 * @param serverId
	 * @return application type
	 */
	public String getApplicationType(String serverId){
		// A cache hit returns at once without touching the network.
		if(applicationTypeMap.containsKey(serverId))
			return applicationTypeMap.get(serverId);
		try{
			// The server id alone is the path, resolved against this client's base location.
			JsonNode node = this.getByPath(serverId);
			// A missing applicationType field makes get return null and throws
			// NullPointerException; a non-text value makes textValue return null, which
			// ConcurrentHashMap.put rejects with NullPointerException.
			String retVal = node.get("applicationType").textValue();
			applicationTypeMap.put(serverId, retVal);
			return retVal;
		}catch(RestClientResourceNotFoundException e){
			logger.info("Application server {} does not exist.",serverId);
			// Only a not-found response is turned into the domain exception; other RestClient
			// failures propagate unchanged.
			throw new ApplicationServerNotExistException(e.getMessage(), e, serverId);
		}
	}
	/**
	 * @return the securityHelper
	 */
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}
	/**
	 * @param securityHelper the securityHelper to set
	 */
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
	
}
