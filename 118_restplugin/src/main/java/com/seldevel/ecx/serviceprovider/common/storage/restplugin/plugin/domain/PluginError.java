/*
 * Holds the id, message and stack trace text of a plugin error as Jackson reads them; each getter
 * returns null when its key was absent.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error body a plugin answers a failed call with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginError {
	private String id;
	private String message;
	private String stacktrace;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStacktrace() {
		return stacktrace;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}
}
