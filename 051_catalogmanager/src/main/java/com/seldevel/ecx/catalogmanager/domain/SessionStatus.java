/*
 * Holds one flag telling whether a session is valid; it defaults to false.
 */
package com.seldevel.ecx.catalogmanager.domain;

public class SessionStatus{
	private boolean validSession;	
	
	public boolean getValidSession() {
		return validSession;
	}
	public void setValidSession(boolean validSession) {
		this.validSession = validSession;
	}

}
