/*
 * Describes one recovery point for a policy, read from JSON with unknown keys skipped, and extends
 * DTOProviderBase.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXRecoveryPoint extends DTOProviderBase{
	
	private String policyName;
	private Long policyId;
	private String policyType;
	/**
	 * A boxed Long, so an absent key leaves null; no unit or conversion is applied here.
	 */
	private Long protectionTime;
	private String vSphereURL;
	private String subPolicyName;
	private String comment;
	@JsonIgnore
	private String emcvnxSnapshotsLink;
	
	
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
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	@JsonIgnore
	public String getEmcvnxSnapshotsLink() {
		return emcvnxSnapshotsLink;
	}
	@JsonIgnore
	public void setEmcvnxSnapshotsLink(String emcvnxSnapshotsLink) {
		this.emcvnxSnapshotsLink = emcvnxSnapshotsLink;
	}

}
