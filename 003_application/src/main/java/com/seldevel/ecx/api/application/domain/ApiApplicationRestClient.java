/*
 * Thin client that fetches any JSON resource by path through the inherited RestClient. It
 * authenticates each call with the session id read from the injected SecurityHelper at call time.
 */
package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Autowired;

public class ApiApplicationRestClient extends RestClient {
	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * securityHelper must be injected or set before the first call.
	 */
	public JsonNode getByPath(String path){
		String clientSessionId = securityHelper.getSessionId();
		JsonNode xList = getRemote(path, JsonNode.class, clientSessionId);
		return xList;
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
