/*
 * Holds one volume relationship record that Jackson parses from snake_case keys, exposed through
 * the Relationship interface. The fields are package-private and mapped by @JsonProperty. Unknown
 * keys are ignored and missing ones stay null. Some values can be read through two getters that
 * return the same field.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Relationship;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelastionshipV1 implements Relationship {

	@JsonProperty("id")
	Long id;
	
	@JsonProperty("volume_group_id")
	Long volumeGroupId;
	
	@JsonProperty("volume_id")
	Long volumeId;
	
	@JsonProperty("volume_name")
	String volumeName;
	
	@JsonProperty("remote_addr")
	String remoteAddress;
	
	/**
	 * Read by both getRemoreVolumeId and getRemoteVolumeId.
	 */
	@JsonProperty("remote_volume_id")
	Long remoreVolumeId;
	
	@JsonProperty("last_success_snapshot_id")
	Long lastSuccessSnapshotId;
	
	/**
	 * Both timestamps are kept as the strings received; nothing here parses them.
	 */
	@JsonProperty("time_created")
	String timeCreated;
	
	@JsonProperty("time_updated")
	String timeUpdated;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getVolumeGroupId() {
		return volumeGroupId;
	}

	public void setVolumeGroupId(Long volumeGroupId) {
		this.volumeGroupId = volumeGroupId;
	}

	@Override
	public Long getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(Long volumeId) {
		this.volumeId = volumeId;
	}

	@Override
	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	@Override
	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public Long getRemoreVolumeId() {
		return remoreVolumeId;
	}

	public void setRemoreVolumeId(Long remoreVolumeId) {
		this.remoreVolumeId = remoreVolumeId;
	}

	@Override
	public Long getLastSuccessSnapshotId() {
		return lastSuccessSnapshotId;
	}

	/**
	 * Writes lastSuccessSnapshotId. Jackson fills that field from last_success_snapshot_id through
	 * the field annotation, not through this setter.
	 */
	public void setLastSuccessSnapshotI(Long lastSuccessSnapshotI) {
		this.lastSuccessSnapshotId = lastSuccessSnapshotI;
	}

	@Override
	public String getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	@Override
	public String getTimeUpdated() {
		return timeUpdated;
	}

	public void setTimeUpdated(String timeUpdated) {
		this.timeUpdated = timeUpdated;
	}

	/**
	 * Returns null without examining any field.
	 */
	@Override
	public String verify() {
		return null;
	}

	/**
	 * Returns the same value as getId, under the name the Relationship interface uses.
	 */
	@Override
	public Long getRelationshipId() {
		return id;
	}

	/**
	 * Returns the same field as getRemoreVolumeId.
	 */
	@Override
	public Long getRemoteVolumeId() {
		return remoreVolumeId;
	}

}
