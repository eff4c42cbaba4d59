package com.syncsort.dp.xsb.serviceprovider.commons.policy;

/**
 * The job a storage workflow helper works for: platform URL and the caller's REST session id.
 */
public class PolicyJobInfo {

	private String platformURL;
	private String sessionId;

	public void setPlatformURL(String platformURL) {
		this.platformURL = platformURL;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
