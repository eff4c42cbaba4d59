/*
 * Adds a name to the base DTO fields; Jackson fills it from the plugin's JSON.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;

/**
 * A host group of the storage.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginHostGroup extends RestPluginDTOBase {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
