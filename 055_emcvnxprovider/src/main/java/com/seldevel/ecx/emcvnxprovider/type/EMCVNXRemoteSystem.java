/*
 * Jackson-mapped remote system that keeps only the array's id, exposed as remoteSystemId; every
 * other key is discarded on read, and extending DTOProviderBase lets it be handled as a provider
 * DTO.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A remote system. JSON key "id" maps to remoteSystemId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXRemoteSystem extends DTOProviderBase {

	@JsonProperty("id")
	private String remoteSystemId;

	public String getRemoteSystemId() {
		return remoteSystemId;
	}

	public void setRemoteSystemId(String remoteSystemId) {
		this.remoteSystemId = remoteSystemId;
	}

}
