/*
 * Session returned by a plugin's session endpoint, holding the session ID and the storage it
 * belongs to; the no-argument constructor and setters let Jackson build it from JSON.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class PluginSession implements Session {

	private String sessionId;
	private String storageId;

	public PluginSession() {
	}

	public PluginSession(String sessionId, String storageId) {
		this.sessionId = sessionId;
		this.storageId = storageId;
	}

	public String getSessionId() {
		return sessionId;
	}

	@Override
	@JsonIgnore
	public String getId() {
		return getSessionId();
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}


}
