/*
 * A catalog record of one protection task run for an SLA policy. It names the policy and
 * sub-policy (with the parent sub-policy and their types, labels and status), the consistency
 * group and mirror label, the time and status, and the volumes protected as VolumeInfo entries. It
 * extends DTOProviderBase and overrides setJobId so the job id is kept both in the base class and
 * in jobId. Apart from that override, every member is a field with a getter and/or setter, and
 * several fields have only a setter here.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.type;

import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatus;
import java.util.List;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog record of one protection task of an SLA policy: the policy and sub-policy it ran for, its
 * status and time, and the volumes it protected.
 */
public class ProtectionTaskInfo extends DTOProviderBase {

	/**
	 * A primitive boolean, so it reads false until set; its accessors are isCGCreatedByEcx and
	 * setCGCreatedByEcx.
	 */
	private boolean cGCreatedByEcx;
	private String consistencyGroupId;
	private String consistencyGroupName;
	private String mirrorLabel;
	private String parentSubPolicyType;
	/**
	 * A boxed Long, so an unset policy id is null rather than 0.
	 */
	private Long policyId;
	private List<String> policyLabels;
	private String policyName;
	/**
	 * There are two status fields: this typed SubPolicyStatus and the String status below. They
	 * are set separately, and nothing here keeps them in step.
	 */
	private SubPolicyStatus policyStatus;
	private List<VolumeInfo> protectedVolumes;
	/**
	 * A boxed Long that stays null until set. Each VolumeInfo also carries its own protectionTime,
	 * which is set separately.
	 */
	private Long protectionTime;
	private String status;
	private String subPolicyLabel;
	private String subPolicyName;
	private String subPolicySubType;
	private String subPolicyType;
	private String parentSubPolicyName;

	public boolean isCGCreatedByEcx() {
		return cGCreatedByEcx;
	}

	public void setCGCreatedByEcx(boolean cGCreatedByEcx) {
		this.cGCreatedByEcx = cGCreatedByEcx;
	}

	public String getConsistencyGroupId() {
		return consistencyGroupId;
	}

	public void setConsistencyGroupId(String consistencyGroupId) {
		this.consistencyGroupId = consistencyGroupId;
	}

	public void setConsistencyGroupName(String consistencyGroupName) {
		this.consistencyGroupName = consistencyGroupName;
	}

	public void setMirrorLabel(String mirrorLabel) {
		this.mirrorLabel = mirrorLabel;
	}

	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}

	public void setPolicyLabels(List<String> policyLabels) {
		this.policyLabels = policyLabels;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public SubPolicyStatus getPolicyStatus() {
		return policyStatus;
	}

	public void setPolicyStatus(SubPolicyStatus policyStatus) {
		this.policyStatus = policyStatus;
	}

	public List<VolumeInfo> getProtectedVolumes() {
		return protectedVolumes;
	}

	public void setProtectedVolumes(List<VolumeInfo> protectedVolumes) {
		this.protectedVolumes = protectedVolumes;
	}

	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubPolicyLabel(String subPolicyLabel) {
		this.subPolicyLabel = subPolicyLabel;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getSubPolicySubType() {
		return subPolicySubType;
	}

	public void setSubPolicySubType(String subPolicySubType) {
		this.subPolicySubType = subPolicySubType;
	}

	public String getSubPolicyType() {
		return subPolicyType;
	}

	public void setSubPolicyType(String subPolicyType) {
		this.subPolicyType = subPolicyType;
	}

	public String getParentSubPolicyName() {
		return parentSubPolicyName;
	}

	public void setParentSubPolicyName(String parentSubPolicyName) {
		this.parentSubPolicyName = parentSubPolicyName;
	}

	public String getParentSubPolicyType() {
		return parentSubPolicyType;
	}

	public void setParentSubPolicyType(String parentSubPolicyType) {
		this.parentSubPolicyType = parentSubPolicyType;
	}

	/**
	 * One volume the task protected: its location, node, snapshot name, its own protection time,
	 * its name and key, and a job id. Only the location, the key and the job id can be read back
	 * through getters here.
	 */
	public static class VolumeInfo {
		private String location;
		private String node;
		private Long protectionTime;
		private String snapShotName;
		private String volumeName;
		private String volumePk;
		private String jobId;

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setNode(String node) {
			this.node = node;
		}

		public void setProtectionTime(Long protectionTime) {
			this.protectionTime = protectionTime;
		}

		public void setSnapShotName(String snapShotName) {
			this.snapShotName = snapShotName;
		}

		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}

		public String getVolumePk() {
			return volumePk;
		}

		public void setVolumePk(String volumePk) {
			this.volumePk = volumePk;
		}

		/**
		 * VolumeInfo has no setter for jobId, so this getter returns the field exactly as it
		 * stands.
		 */
		public String getJobId() {
			return jobId;
		}
	}

	/**
	 * Returns the id most recently stored by setJobId below.
	 */
	public String getJobId() {
		return jobId;
	}

	@Override
	public void setJobId(String jobId) {
		// The base setter runs first, and then the same id is also written to jobId, so the base
		// class and getJobId report the same value.
		super.setJobId(jobId);
		this.jobId = jobId;
	}
}
