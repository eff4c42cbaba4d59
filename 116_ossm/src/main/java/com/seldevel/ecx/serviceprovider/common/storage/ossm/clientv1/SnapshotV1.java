package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Snapshot;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A snapshot as returned in JSON; unknown keys are ignored. The parent is the volume the snapshot
 * was taken of, and the creation time is kept as the raw string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SnapshotV1 implements Snapshot {

	@JsonProperty
	private Long id;

	@JsonProperty
	private String name;

	@JsonProperty("parent_id")
	private Long parentId;

	@JsonProperty("time_created")
	private String timeCreated;

	@JsonProperty("version_id")
	private String versionId;

	@Override
	public String verify() {
		return null;
	}

	@Override
	public Long getSnapshotId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Long getVolumeId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	@Override
	public String getCreationTime() {
		return timeCreated;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	@Override
	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
}
