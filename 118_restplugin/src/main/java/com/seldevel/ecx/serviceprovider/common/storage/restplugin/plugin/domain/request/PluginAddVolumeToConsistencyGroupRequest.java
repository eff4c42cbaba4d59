/*
 * Request body for adding a volume. NON_NULL drops unset strings, but incremental is a primitive
 * boolean, so it is always sent, as false unless set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Adds a volume to a consistency group, with the pool, the snapshot name and whether copies are incremental.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginAddVolumeToConsistencyGroupRequest {
	private String volumeId;
	private String poolId;
	/**
	 * Jackson names this property incremental, from isIncremental().
	 */
	private boolean incremental;
	private String snapshotName;

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	public boolean isIncremental() {
		return incremental;
	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	public String getSnapshotName() {
		return snapshotName;
	}

	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}
}
