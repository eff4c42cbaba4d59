/*
 * Carries a recovery point's policy details and protection time as a Jackson-mapped DTO, together
 * with five link objects that are kept out of its JSON form and can only be set in code.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Unknown JSON properties are skipped on read instead of failing deserialization, so payloads with
 * extra fields still map onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class HypervisorRecoveryPoint extends DTOProviderBase {
	
	private String policyName;
	/**
	 * policyId is a boxed Long and may be null, so compare it with equals rather than ==, which
	 * compares references.
	 */
	private Long policyId;
	private String policyType;
	/**
	 * Boxed Long, so it stays null when the JSON lacks the value; unboxing it without a check
	 * throws NullPointerException.
	 */
	private Long protectionTime;
	private String vSphereURL;
	private String subPolicyName;
	
	@JsonIgnore
	private Object netappSnapshotsLink;
	@JsonIgnore
	private Object ibmFlashCopiesLink;
	@JsonIgnore
	private Object vmSnapshotsLink;
	@JsonIgnore
	private Object cloudSnapshotsLink;
	@JsonIgnore
	private Object storageSnapshotsLink;
	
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
	public String getSubPolicyName() {
		return subPolicyName;
	}
	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}
	@JsonIgnore
	public Object getNetappSnapshotsLink() {
		return netappSnapshotsLink;
	}
	@JsonIgnore
	public void setNetappSnapshotsLink(Object netappSnapshotsLink) {
		this.netappSnapshotsLink = netappSnapshotsLink;
	}
	@JsonIgnore
	public Object getIbmFlashCopiesLink() {
		return ibmFlashCopiesLink;
	}
	@JsonIgnore
	public void setIbmFlashCopiesLink(Object ibmFlashCopiesLink) {
		this.ibmFlashCopiesLink = ibmFlashCopiesLink;
	}
	@JsonIgnore
	public Object getVmSnapshotsLink() {
		return vmSnapshotsLink;
	}
	@JsonIgnore
	public void setVmSnapshotsLink(Object vmSnapshotsLink) {
		this.vmSnapshotsLink = vmSnapshotsLink;
	}
	@JsonIgnore
	public Object getCloudSnapshotsLink() {
		return cloudSnapshotsLink;
	}
	@JsonIgnore
	public void setCloudSnapshotsLink(Object cloudSnapshotsLink) {
		this.cloudSnapshotsLink = cloudSnapshotsLink;
	}
	@JsonIgnore
	public Object getStorageSnapshotsLink() {
		return storageSnapshotsLink;
	}
	@JsonIgnore
	public void setStorageSnapshotsLink(Object storageSnapshotsLink) {
		this.storageSnapshotsLink = storageSnapshotsLink;
	}
	
}
