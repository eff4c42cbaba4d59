/*
 * Response model for one volume group. Jackson fills the fields from snake_case JSON keys through
 * @JsonProperty. The numeric fields are stored as Long but exposed as String through the
 * VolumeGroup getters, while name, type, pool names and timestamps are returned unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeGroup;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys in a response that have no matching field are ignored instead of failing deserialization,
 * so extra server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class VolumeGroupV1 implements VolumeGroup {
	
	@JsonProperty("volume_group_type")
	String volumeGroupType;
	@JsonProperty("partner_id")
	Long partnerId;
	/**
	 * The JSON key is id, and getVolumeGroupId returns this value as text.
	 */
	@JsonProperty("id")
	Long volumeGroupId;
	@JsonProperty("name")
	String name;
	@JsonProperty("pool_id")
	Long poolId;
	@JsonProperty("pool_name")
	String poolName;
	@JsonProperty("remote_pool_id")
	Long remotePoolId;
	@JsonProperty("remote_pool_name")
	String remotePoolName;
	@JsonProperty("max_parallel_volumes")
	Long maxParallelVolumes;
	@JsonProperty("num_volumes")
	Long numVolumes;
	/**
	 * Timestamps are kept as the raw strings from the response, and no date parsing is done here.
	 */
	@JsonProperty("time_created")
	String timeCreated;
	@JsonProperty("time_updated")
	String timeUpdated;
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public String getTimeUpdated() {
		return timeUpdated;
	}
	public void setTimeUpdated(String timeUpdated) {
		this.timeUpdated = timeUpdated;
	}
	public String getVolumeGroupType() {
		return volumeGroupType;
	}
	public void setVolumeGroupType(String volumeGroupType) {
		this.volumeGroupType = volumeGroupType;
	}
	/**
	 * String.valueOf on a null Long gives the text "null", not a null reference. This holds for
	 * every Long-backed getter in this class. A partner id of 7 returns "7".
	 */
	public String getPartnerId() {
		return String.valueOf(partnerId);
	}
	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}
	public String getVolumeGroupId() {
		return String.valueOf(volumeGroupId);
	}
	public void setVolumeGroupId(Long volumeGroupId) {
		this.volumeGroupId = volumeGroupId;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPoolId() {
		return String.valueOf(poolId);
	}
	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}
	public String getPoolName() {
		return poolName;
	}
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	public String getRemotePoolId() {
		return String.valueOf(remotePoolId);
	}
	public void setRemotePoolId(Long remotePoolId) {
		this.remotePoolId = remotePoolId;
	}
	public String getRemotePoolName() {
		return remotePoolName;
	}
	public void setRemotePoolName(String remotePoolName) {
		this.remotePoolName = remotePoolName;
	}
	public String getMaxParallelVolumes() {
		return String.valueOf(maxParallelVolumes);
	}
	public void setMaxParallelVolumes(Long maxParallelVolumes) {
		this.maxParallelVolumes = maxParallelVolumes;
	}
	public String getNumVolumes() {
		return String.valueOf(numVolumes);
	}
	public void setNumVolumes(Long numVolumes) {
		this.numVolumes = numVolumes;
	}
	@Override
	public String verify() {
		return null;
	}
	
}
