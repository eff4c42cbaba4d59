/*
 * Holds one recovery point: the policy and sub-policy run that made it, the policy type and
 * sub-policy label, when it was made, and the IBM SVC flash copies it consists of. It extends
 * DTOProviderBase and only stores values through plain getters and setters.
 */
package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A recovery point in a catalog: the policy and sub-policy (SLA) run that made it, when, and the IBM SVC
 * flash copies it consists of where it is an array snapshot.
 */
public class RecoveryPoint extends DTOProviderBase {

	private Long policyId;
	private String policyName;
	private String policyType;
	private String subPolicyName;
	private String subPolicyLabel;
	/**
	 * A boxed Long, so it is null until set.
	 */
	private Long protectionTime;
	/**
	 * The setter keeps the array reference it is given and the getter returns that same array, so
	 * changes the caller makes to the array show through here.
	 */
	private IBMSVCFlashCopy[] ibmSvcFlashCopies;

	public Long getPolicyId() {
		return policyId;
	}

	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getSubPolicyLabel() {
		return subPolicyLabel;
	}

	public void setSubPolicyLabel(String subPolicyLabel) {
		this.subPolicyLabel = subPolicyLabel;
	}

	public Long getProtectionTime() {
		return protectionTime;
	}

	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}

	public IBMSVCFlashCopy[] getIbmSvcFlashCopies() {
		return ibmSvcFlashCopies;
	}

	public void setIbmSvcFlashCopies(IBMSVCFlashCopy[] ibmSvcFlashCopies) {
		this.ibmSvcFlashCopies = ibmSvcFlashCopies;
	}

}
