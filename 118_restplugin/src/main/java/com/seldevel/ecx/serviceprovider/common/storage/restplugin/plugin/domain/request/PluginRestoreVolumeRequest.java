/*
 * Serializes to one snapshotId key, which is left out when null. The id here is a String, not a
 * number.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Restores a volume from the given snapshot.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginRestoreVolumeRequest {
	private String snapshotId;

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}
}
