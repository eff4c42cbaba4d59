/*
 * Pairs the snapshot to restore from with the existing volume that receives its data. Either id is
 * omitted from the JSON when it is null, so an empty request serializes to an empty object.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginRestoreVolumeToAlternateVolumeRequest {

	private String targetVolumeId;
	private String sourceSnapshotId;

	public String getTargetVolumeId() {
		return targetVolumeId;
	}

	public void setTargetVolumeId(String targetVolumeId) {
		this.targetVolumeId = targetVolumeId;
	}

	public String getSourceSnapshotId() {
		return sourceSnapshotId;
	}

	public void setSourceSnapshotId(String sourceSnapshotId) {
		this.sourceSnapshotId = sourceSnapshotId;
	}
}
