package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One storage of the storage API's list, as the plugin provider reads it back; only its id is
 * used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestPluginCatalogStorageObject {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
