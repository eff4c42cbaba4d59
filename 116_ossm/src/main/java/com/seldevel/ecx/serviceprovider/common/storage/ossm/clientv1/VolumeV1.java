/*
 * Maps a volume to and from JSON through the Volume interface. Jackson fills every field from a
 * response, while a caller building a request body can set only name, volume type, pool id and
 * snapshot id. The other fields then stay null and are left out. Two getters turn missing numbers
 * into 0 instead of null, so absent and zero look the same to callers.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Volume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A volume as returned in JSON, and the body of a volume create (name, pool or source snapshot,
 * type); unknown keys are ignored and unset keys are not sent. The size is in bytes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VolumeV1 implements Volume {

	@JsonProperty
	private String id;

	@JsonProperty
	private String name;

	@JsonProperty("volume_type")
	private String volumeType;

	@JsonProperty
	private String vendor;

	@JsonProperty
	private String serial;

	@JsonProperty("max_name_length")
	private Integer maxNameLength;

	@JsonProperty
	private Long size;

	@JsonProperty("pool_id")
	private Long poolId;

	@JsonProperty("snapshot_id")
	private Long snapshotId;

	@JsonProperty("time_created")
	private String timeCreated;

	@JsonProperty
	private String path;

	@Override
	public String verify() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getVolumeId() {
		// The id is kept as a String, while pool and snapshot ids are Long.
		return id;
	}

	@Override
	public String getType() {
		// getType reads the volume_type key, and its setter is setVolumeType rather than setType.
		return volumeType;
	}

	public void setVolumeType(String volumeType) {
		this.volumeType = volumeType;
	}

	@Override
	public String getVendor() {
		return vendor;
	}

	@Override
	public String getSerial() {
		return serial;
	}

	@Override
	public int getMaxNameLength() {
		// A response without max_name_length gives 0 here, the same as an explicit 0.
		return maxNameLength == null ? 0 : maxNameLength;
	}

	@Override
	public long getSize() {
		// A response without size gives 0 bytes here rather than null; for example, an empty JSON
		// object yields getSize() == 0.
		return size == null ? 0 : size;
	}

	@Override
	public Long getPoolId() {
		return poolId;
	}

	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}

	public Long getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(Long snapshotId) {
		this.snapshotId = snapshotId;
	}

	@Override
	public String getCreationTime() {
		return timeCreated;
	}

	@Override
	public String getPath() {
		return path;
	}
}
