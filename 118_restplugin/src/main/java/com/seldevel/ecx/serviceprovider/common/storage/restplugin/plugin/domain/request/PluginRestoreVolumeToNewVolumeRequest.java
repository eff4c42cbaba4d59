/*
 * Asks for a snapshot to be restored into a new volume, given a target volume name and a list of
 * pool ids. Null fields are left out of the JSON.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginRestoreVolumeToNewVolumeRequest {

	private String sourceSnapshotId;
	private String targetVolumeName;
	/**
	 * Stores the caller's list reference. A null list is omitted, but an empty list is still
	 * written as an empty array, since NON_NULL drops only nulls.
	 */
	private List<String> targetPoolIds;

	public String getSourceSnapshotId() {
		return sourceSnapshotId;
	}

	public void setSourceSnapshotId(String sourceSnapshotId) {
		this.sourceSnapshotId = sourceSnapshotId;
	}

	public String getTargetVolumeName() {
		return targetVolumeName;
	}

	public void setTargetVolumeName(String targetVolumeName) {
		this.targetVolumeName = targetVolumeName;
	}

	public List<String> getTargetPoolIds() {
		return targetPoolIds;
	}

	public void setTargetPoolIds(List<String> targetPoolIds) {
		this.targetPoolIds = targetPoolIds;
	}
}
