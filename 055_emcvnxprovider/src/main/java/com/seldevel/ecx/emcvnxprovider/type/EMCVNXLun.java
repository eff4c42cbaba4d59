/*
 * Jackson-mapped LUN with its size, thin setting, pool, storage resource, WWN and host access. It
 * extends DTOProviderBase so it can be handled as a provider DTO. Besides the array's keys, it
 * carries the original storage resource id and the provisioning sub-policy name. Keys not mapped
 * here are dropped on read rather than failing deserialization.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.LUNTypeEnum;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * A LUN. JSON key "id" maps to lunId and "type" to lunType.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXLun extends DTOProviderBase {

	@JsonProperty("id")
	private String lunId;
	/**
	 * The array's "type" key lands here, so Jackson must be able to match its value to a
	 * LUNTypeEnum constant.
	 */
	@JsonProperty("type")
	private LUNTypeEnum lunType;
	/**
	 * The boxed Long and Boolean fields stay null when the array omits a key, so a missing size
	 * can be told apart from zero and a missing thin flag from false.
	 */
	private Long sizeTotal;
	private Long sizeUsed;
	private Boolean isThinEnabled;
	private ObjectReferenceWithId pool;
	private ObjectReferenceWithId storageResource;
	private String wwn;
	/**
	 * Null, not an empty list, when the JSON has no hostAccess key, so check for null before
	 * iterating.
	 */
	private List<BlockHostAccess> hostAccess;
	/**
	 * The storage resource id as the array sent it, before the provider rewrites storageResource's
	 * id into a primary key.
	 */
	private String storageResourceID;
	/**
	 * Name of the sub-policy that provisioned this LUN as a replication target.
	 */
	private String autoProvisionedsubPolicyName;

	public String getLunId() {
		return lunId;
	}

	public void setLunId(String lunId) {
		this.lunId = lunId;
	}

	public LUNTypeEnum getLunType() {
		return lunType;
	}

	public void setLunType(LUNTypeEnum lunType) {
		this.lunType = lunType;
	}

	public Long getSizeTotal() {
		return sizeTotal;
	}

	public void setSizeTotal(Long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}

	public Long getSizeUsed() {
		return sizeUsed;
	}

	public void setSizeUsed(Long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}

	public Boolean getIsThinEnabled() {
		return isThinEnabled;
	}

	public void setIsThinEnabled(Boolean isThinEnabled) {
		this.isThinEnabled = isThinEnabled;
	}

	public ObjectReferenceWithId getPool() {
		return pool;
	}

	public void setPool(ObjectReferenceWithId pool) {
		this.pool = pool;
	}

	public ObjectReferenceWithId getStorageResource() {
		return storageResource;
	}

	public void setStorageResource(ObjectReferenceWithId storageResource) {
		this.storageResource = storageResource;
	}

	public String getWwn() {
		return wwn;
	}

	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

	public List<BlockHostAccess> getHostAccess() {
		return hostAccess;
	}

	public void setHostAccess(List<BlockHostAccess> hostAccess) {
		this.hostAccess = hostAccess;
	}

	/**
	 * When the array's own storage resource id is needed, read it here rather than from
	 * getStorageResource().getId(), because after the provider's rewrite that id holds the primary
	 * key instead.
	 */
	public String getStorageResourceID() {
		return storageResourceID;
	}

	public void setStorageResourceID(String storageResourceID) {
		this.storageResourceID = storageResourceID;
	}

	public String getAutoProvisionedsubPolicyName() {
		return autoProvisionedsubPolicyName;
	}

	public void setAutoProvisionedsubPolicyName(String autoProvisionedsubPolicyName) {
		this.autoProvisionedsubPolicyName = autoProvisionedsubPolicyName;
	}

}
