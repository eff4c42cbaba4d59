/*
 * Serializes to a single path key, which is left out when the path is null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Mounts a volume at the given path.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginMountVolumeRequest {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
