/*
 * Serializes the ids as a volumeIds array. A null list drops the key, while an empty list is still
 * sent as [].
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;

/**
 * Removes the given volumes from a consistency group.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginRemoveVolumesFromConsistencyGroupRequest {
	private List<String> volumeIds;

	public List<String> getVolumeIds() {
		return volumeIds;
	}

	public void setVolumeIds(List<String> volumeIds) {
		this.volumeIds = volumeIds;
	}
}
