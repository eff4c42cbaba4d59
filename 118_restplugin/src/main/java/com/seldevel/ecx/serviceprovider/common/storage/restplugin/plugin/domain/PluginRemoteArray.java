/*
 * Adds a name and host address to the base DTO fields, filled by Jackson; the pair has the same
 * form as a consistency group's CgTarget.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;

/**
 * A remote array the storage replicates to: its name and host address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginRemoteArray extends RestPluginDTOBase {
	private String name;
	private String hostAddress;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
}
