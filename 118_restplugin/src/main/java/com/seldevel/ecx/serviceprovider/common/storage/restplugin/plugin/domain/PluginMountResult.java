package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What mounting a volume gave: the path it is mounted at.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginMountResult {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
