/*
 * Request body for updating a share: a share type and the hosts allowed to use it, held in plain
 * getters and setters.
 */
package com.seldevel.ecx.api.storage.domain;

import java.util.List;

public class StorageUpdateShareRequest {
	
	private String shareType;

	private List<String> allowedHosts;

	public String getShareType() {
		return shareType;
	}

	public List<String> getAllowedHosts() {
		return allowedHosts;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it show through the getter.
	 */
	public void setAllowedHosts(List<String> allowedIPs) {
		this.allowedHosts = allowedIPs;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}	
}
