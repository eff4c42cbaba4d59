/*
 * Jackson-mapped host container; extending DTOProviderBase lets it be handled as a provider DTO,
 * and any key other than id and hosts is discarded on read.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * A host container (e.g. a vCenter). JSON key "id" maps to hostContainerId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXHostContainer extends DTOProviderBase {

	@JsonProperty("id")
	private String hostContainerId;
	/**
	 * Stays null, not empty, when the JSON has no hosts key.
	 */
	private List<EMCVNXHost> hosts;

	public String getHostContainerId() {
		return hostContainerId;
	}

	public void setHostContainerId(String hostContainerId) {
		this.hostContainerId = hostContainerId;
	}

	public List<EMCVNXHost> getHosts() {
		return hosts;
	}

	public void setHosts(List<EMCVNXHost> hosts) {
		this.hosts = hosts;
	}

}
