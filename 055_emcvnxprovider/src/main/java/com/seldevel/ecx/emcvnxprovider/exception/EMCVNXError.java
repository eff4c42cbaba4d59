package com.seldevel.ecx.emcvnxprovider.exception;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The "error" object of an array's error response: its code and its message per locale (e.g.
 * "en-US").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXError {

	private Integer errorCode;
	private Map<String, String> messages;

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public Map<String, String> getMessages() {
		return messages;
	}

	public void setMessages(Map<String, String> messages) {
		this.messages = messages;
	}
}
