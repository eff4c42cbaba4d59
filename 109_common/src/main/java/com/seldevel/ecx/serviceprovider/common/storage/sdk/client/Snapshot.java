package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A snapshot as returned by the storage API; unknown keys are ignored. The creation time is kept
 * as the raw response string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Snapshot {
	@JsonProperty("snapshot_id")
	private String snapshotId;

	@JsonProperty
	private String name;

	@JsonProperty("volume_id")
	private String volumeId;

	@JsonProperty("creation_time")
	private String creationTime;

	@JsonProperty
	private String status;

	@JsonProperty("version_id")
	private String versionId;

	@JsonProperty("support_summary")
	private SnapshotSupportSummary supportSummary;

	public String getSnapshotId() {
		return snapshotId;
	}

	public String getName() {
		return name;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public String getStatus() {
		return status;
	}

	public String getVersionId() {
		return versionId;
	}

	public SnapshotSupportSummary getSupportSummary() {
		return supportSummary;
	}
}
