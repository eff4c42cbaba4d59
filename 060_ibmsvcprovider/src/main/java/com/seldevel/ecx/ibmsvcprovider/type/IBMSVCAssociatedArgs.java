/*
 * Mutable holder that pairs an id with a session id; both stay null until their setters are
 * called.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCAssociatedArgs {
	private String id;
	private String sessionId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
