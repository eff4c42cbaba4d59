/*
 * Holds a single success flag for a cleanup outcome; it stays false until setIssuccess is called.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

public class CleanupResult {
	
	boolean issuccess;

	public boolean isIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

}
