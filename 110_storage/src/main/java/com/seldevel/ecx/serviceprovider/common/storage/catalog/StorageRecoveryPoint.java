/*
 * Describes a recovery point through its policy details, protection time, a link and a comment. It
 * is a Jackson-mapped data object built on DTOProviderBase, not a StorageCatalogObject subclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Unknown JSON properties are skipped during deserialization instead of causing a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
public class StorageRecoveryPoint extends DTOProviderBase{
	
	
	private String policyName;

	/**
	 * Boxed Long fields stay null when they are absent, rather than defaulting to zero.
	 */
	private Long policyId;

	private String policyType;

	private Long protectionTime;

	private String vSphereURL;

	private String subPolicyName;

	private String comment;
	
	/**
	 * This field is excluded from Jackson reading and writing, so it is never filled from or
	 * written to JSON and must be set in code.
	 */
	@JsonIgnore
	private String storageSnapshotsLink;

	public String getPolicyName() {
		return policyName;
	}
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
	public Long getPolicyId() {
		return policyId;
	}
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}
	public String getPolicyType() {
		return policyType;
	}
	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}
	public Long getProtectionTime() {
		return protectionTime;
	}
	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}
	public String getvSphereURL() {
		return vSphereURL;
	}
	public void setvSphereURL(String vSphereURL) {
		this.vSphereURL = vSphereURL;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getSubPolicyName() {
		return subPolicyName;
	}
	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}
	
	@JsonIgnore()
	public String getStorageSnapshotsLink() {
		return storageSnapshotsLink;
	}
	@JsonIgnore()
	public void setStorageSnapshotsLink(String storageSnapshotsLink) {
		this.storageSnapshotsLink = storageSnapshotsLink;
	}
	
	
	

}
