/*
 * Holds one remote copy entry parsed by Jackson, pairing the remote_addr and remote_id keys as
 * strings; unknown keys are ignored and absent ones leave their field null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteCopiesV1 {
	
	@JsonProperty("remote_addr")
	String remoteAddress;
	
	@JsonProperty("remote_id")
	String remoteId;

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

}
