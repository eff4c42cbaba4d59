package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A volume as returned by the storage API; unknown keys are ignored. Primitive fields (size,
 * usedSize, maxNameLength, isThinProvisioned) read as 0 or false when absent, while String fields
 * stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Volume {
	@JsonProperty
	private String name;

	@JsonProperty
	private String type;

	@JsonProperty
	private String vendor;

	@JsonProperty("volume_id")
	private String volumeId;

	/**
	 * Kept as the raw response string, with no parsing.
	 */
	@JsonProperty("creation_time")
	private String creationTime;

	@JsonProperty("subsystem_id")
	private String subsystemId;

	@JsonProperty
	private long size;

	@JsonProperty("used_size")
	private long usedSize;

	@JsonProperty
	private String serial;

	/**
	 * A missing value reads as 0 here, unlike StorageSupportSummary.getMaxVolumeNameLength, which
	 * treats a missing value as Integer.MAX_VALUE.
	 */
	@JsonProperty("max_name_length")
	private int maxNameLength;

	@JsonProperty("is_thin_provisioned")
	private boolean isThinProvisioned;

	@JsonProperty("pool_id")
	private String poolId;

	@JsonProperty("partner_id")
	private String partnerId;

	@JsonProperty("partner_type")
	private String partnerType;

	/**
	 * Null when the response has no client_access_support object, so callers must check before
	 * reading its flags.
	 */
	@JsonProperty("client_access_support")
	private VolumeClientAccessSupport clientAccessSupport;

	/** @return the name */
	public String getName() {
		return name;
	}

	/** @return the type */
	public String getType() {
		return type;
	}

	/** @return the vendor */
	public String getVendor() {
		return vendor;
	}

	/** @return the volumeId */
	public String getVolumeId() {
		return volumeId;
	}

	/** @return the creationTime */
	public String getCreationTime() {
		return creationTime;
	}

	/** @return the subsystemId */
	public String getSubsystemId() {
		return subsystemId;
	}

	/** @return the size */
	public long getSize() {
		return size;
	}

	/** @return the usedSize */
	public long getUsedSize() {
		return usedSize;
	}

	/** @return the serial */
	public String getSerial() {
		return serial;
	}

	/** @return the maxNameLength */
	public int getMaxNameLength() {
		return maxNameLength;
	}

	/** @return the isThinProvisioned */
	public boolean isThinProvisioned() {
		return isThinProvisioned;
	}

	/** @return the poolId */
	public String getPoolId() {
		return poolId;
	}

	/** @return the partnerId */
	public String getPartnerId() {
		return partnerId;
	}

	/** @return the partnerType */
	public String getPartnerType() {
		return partnerType;
	}

	/** @return the clientAccessSupport */
	public VolumeClientAccessSupport getClientAccessSupport() {
		return clientAccessSupport;
	}

	/** @param name the name to set */
	public void setName(String name) {
		this.name = name;
	}

	/** @param type the type to set */
	public void setType(String type) {
		this.type = type;
	}

	/** @param vendor the vendor to set */
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/** @param volumeId the volumeId to set */
	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	/** @param creationTime the creationTime to set */
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	/** @param subsystemId the subsystemId to set */
	public void setSubsystemId(String subsystemId) {
		this.subsystemId = subsystemId;
	}

	/** @param size the size to set */
	public void setSize(long size) {
		this.size = size;
	}

	/** @param usedSize the usedSize to set */
	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}

	/** @param serial the serial to set */
	public void setSerial(String serial) {
		this.serial = serial;
	}

	/** @param maxNameLength the maxNameLength to set */
	public void setMaxNameLength(int maxNameLength) {
		this.maxNameLength = maxNameLength;
	}

	/** @param isThinProvisioned the isThinProvisioned to set */
	public void setThinProvisioned(boolean isThinProvisioned) {
		this.isThinProvisioned = isThinProvisioned;
	}

	/** @param poolId the poolId to set */
	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	/** @param partnerId the partnerId to set */
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	/** @param partnerType the partnerType to set */
	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}

	/** @param clientAccessSupport the clientAccessSupport to set */
	public void setClientAccessSupport(VolumeClientAccessSupport clientAccessSupport) {
		this.clientAccessSupport = clientAccessSupport;
	}
}
