package com.syncsort.dp.xsb.serviceprovider.commons.policy;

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
