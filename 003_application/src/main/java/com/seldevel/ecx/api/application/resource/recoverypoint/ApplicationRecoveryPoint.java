package com.seldevel.ecx.api.application.resource.recoverypoint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Unknown JSON properties are ignored, so a provider payload with extra fields still maps onto
 * this object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationRecoveryPoint extends DTOProviderBase {

	
	private String name;
	private String comment;
	private String policyName;
	private Long policyId;
	private String policyType;
	private Long protectionTime;
	private String hypervisorURL;
	private String subPolicyName;
	/**
	 * The five link fields are typed Object, but the links builder casts every non-null value to
	 * Link and reads its href. Any other non-null type fails there with a ClassCastException, and
	 * a Link whose href is not an absolute http or https URL is rejected when parsed.
	 */
	private Object netappSnapshotsLink;
	private Object ibmFlashCopiesLink;
	private Object vmSnapshotsLink;
	private Object cloudSnapshotsLink;
	private Object storageSnapshotsLink;
	
	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dto.DTOProviderBase#getName()
	 */
	@Override
	public String getName() {
		// Overrides the base getName and returns only this class's own field.
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}
	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * @return the policyName
	 */
	public String getPolicyName() {
		return policyName;
	}
	/**
	 * @param policyName the policyName to set
	 */
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
	/**
	 * @return the policyId
	 */
	public Long getPolicyId() {
		return policyId;
	}
	/**
	 * @param policyId the policyId to set
	 */
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}
	/**
	 * @return the policyType
	 */
	public String getPolicyType() {
		return policyType;
	}
	/**
	 * @param policyType the policyType to set
	 */
	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}
	/**
	 * @return the protectionTime
	 */
	public Long getProtectionTime() {
		return protectionTime;
	}
	/**
	 * @param protectionTime the protectionTime to set
	 */
	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}
	/**
	 * @return the hypervisorURL
	 */
	public String getHypervisorURL() {
		return hypervisorURL;
	}
	/**
	 * @param hypervisorURL the hypervisorURL to set
	 */
	public void setHypervisorURL(String hypervisorURL) {
		this.hypervisorURL = hypervisorURL;
	}
	/**
	 * @return the subPolicyName
	 */
	public String getSubPolicyName() {
		return subPolicyName;
	}
	/**
	 * @param subPolicyName the subPolicyName to set
	 */
	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}
	/**
	 * @return the netappSnapshotsLink
	 */
	public Object getNetappSnapshotsLink() {
		return netappSnapshotsLink;
	}
	/**
	 * @param netappSnapshotsLink the netappSnapshotsLink to set
	 */
	public void setNetappSnapshotsLink(Object netappSnapshotsLink) {
		this.netappSnapshotsLink = netappSnapshotsLink;
	}
	/**
	 * @return the ibmFlashCopiesLink
	 */
	public Object getIbmFlashCopiesLink() {
		return ibmFlashCopiesLink;
	}
	/**
	 * @param ibmFlashCopisLink the ibmFlashCopisLink to set
	 */
	public void setIbmFlashCopiesLink(Object ibmFlashCopisLink) {
		this.ibmFlashCopiesLink = ibmFlashCopisLink;
	}
	/**
	 * @return the vmSnapshotsLink
	 */
	public Object getVmSnapshotsLink() {
		return vmSnapshotsLink;
	}
	/**
	 * @param vmSnapshotsLink the vmSnapshotsLink to set
	 */
	public void setVmSnapshotsLink(Object vmSnapshotsLink) {
		this.vmSnapshotsLink = vmSnapshotsLink;
	}
	/**
	 * @return the cloudSnapshotsLink
	 */
	public Object getCloudSnapshotsLink() {
		return cloudSnapshotsLink;
	}
	/**
	 * @param cloudSnapshotsLink the cloudSnapshotsLink to set
	 */
	public void setCloudSnapshotsLink(Object cloudSnapshotsLink) {
		this.cloudSnapshotsLink = cloudSnapshotsLink;
	}
	/**
	 * @return the storageSnapshotsLink
	 */
	public Object getStorageSnapshotsLink() {
		return storageSnapshotsLink;
	}
	/**
	 * @param storageSnapshotsLink the storageSnapshotsLink to set
	 */
	public void setStorageSnapshotsLink(Object storageSnapshotsLink) {
		this.storageSnapshotsLink = storageSnapshotsLink;
	}
}
