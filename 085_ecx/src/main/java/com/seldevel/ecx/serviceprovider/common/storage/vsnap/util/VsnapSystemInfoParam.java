package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import java.util.Map;

/**
 * Action request on the vSnap "system" or "disk" resource ("init", "rescan"); async and
 * encryption go with "init".
 */
public class VsnapSystemInfoParam {
	String action;
	Boolean async;
	Map<String, Object> encryption;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Boolean getAsync() {
		return async;
	}

	public void setAsync(Boolean async) {
		this.async = async;
	}

	public Map<String, Object> getEncryption() {
		return encryption;
	}

	public void setEncryption(Map<String, Object> encryption) {
		this.encryption = encryption;
	}
}
