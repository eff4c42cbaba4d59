/*
 * A mutable catalog record that ties the key of an incremental flash copy's target volume to the
 * key of its source volume, along with node details and the jobs and policies using it.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.type;

import java.util.Map;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog record of the target volume of an incremental flash copy: source volume, node, and the jobs and policies using it.
 */
public class IBMIncFlashCopyVolume extends DTOProviderBase {

	/**
	 * Maps job id to policy name; the getter returns this same map, so changes made through it
	 * reach the record.
	 */
	private Map<String, String> jobIdAndPolicyNames;
	/**
	 * Maps job id to sub-policy name, set alongside jobIdAndPolicyNames.
	 */
	private Map<String, String> jobIdsAndSubPolicyNames;
	private String nodeId;
	private String nodeName;
	/**
	 * Job ids stored as the array given, not copied.
	 */
	private String[] policy_jobIds;
	/**
	 * Key of the source volume; with incVolumePk it links the source record to this target record.
	 */
	private String sourceVolumePk;
	private String incVolumePk;
	private String volumeName;

	public Map<String, String> getJobIdAndPolicyNames() {
		return jobIdAndPolicyNames;
	}

	public void setJobIdAndPolicyNames(Map<String, String> jobIdAndPolicyNames) {
		this.jobIdAndPolicyNames = jobIdAndPolicyNames;
	}

	public void setJobIdsAndSubPolicyNames(Map<String, String> jobIdsAndSubPolicyNames) {
		this.jobIdsAndSubPolicyNames = jobIdsAndSubPolicyNames;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setPolicy_jobIds(String[] policy_jobIds) {
		this.policy_jobIds = policy_jobIds;
	}

	public String getSourceVolumePk() {
		return sourceVolumePk;
	}

	public void setSourceVolumePk(String sourceVolumePk) {
		this.sourceVolumePk = sourceVolumePk;
	}

	public String getIncVolumePk() {
		return incVolumePk;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setIncVolumePk(String incVolumePk) {
		this.incVolumePk = incVolumePk;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
}
