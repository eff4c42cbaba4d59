package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An offload target (cloud or NFS) the array can send protection group snapshots to.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureOffloadTarget extends DTOProviderBase {
	private String protocol;
	private String status;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
