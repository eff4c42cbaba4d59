package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * OS credentials of an application server handed to the agent: user and encrypted password, plus
 * the url, session id and token of the identity service when the server has a system identity.
 */
public class SystemCredentials {

	private String username;
	private String password;
	private String url;
	private String sessionId;
	private String token;

	public SystemCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
