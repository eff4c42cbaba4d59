package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;

/**
 * A storage pool as reported by the plugin; the free space is in bytes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginPool extends RestPluginDTOBase {
	private String name;
	private long freeSpace;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(long freeSpace) {
		this.freeSpace = freeSpace;
	}
}
