/*
 * Mutable holder that gathers one condense's inputs field by field through setters and returns
 * them through getters, with no checks and no required order of calls. An object field never set
 * reads null, an int reads 0 and a boolean reads false. Compared with IBM2CondenseInfo, it uses
 * the first-generation node, client and volume types and a FlashCopy consistency group in place of
 * an emulated one, and it adds the incremental flash copy volume info.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import java.util.List;

/**
 * What the catalog condense of one IBM Spectrum Virtualize source volume needs: node, client, volume, sub-policy, retention and snapshot prefixes.
 */
public class IBMCondenseInfo {

	private List<IBMSVCVolume> sourceSelection;
	private boolean consistencyGrpEnabled;
	private ProtectionCatalogProviderContext catalogProvider;
	/**
	 * Only the reference is held: the class neither creates nor destroys the client, so closing it
	 * stays with whoever set it, and getClient returns exactly that instance.
	 */
	private IBMSVCClient client;
	private IBMSVCFCConsistGroup fcConsistencyGrp;
	/**
	 * Kept separate from the incrementalFcEnabled flag: either may be set without the other, and
	 * nothing here keeps them consistent.
	 */
	private IBMIncFlashCopyVolume incFcVolumeInfo;
	private ProtectionJobHelper jobHelper;
	private String jobId;
	private int retentionAge;
	/**
	 * Both retention numbers are plain ints, 0 until set, and are passed on without any range
	 * check.
	 */
	private int retentionInstances;
	/**
	 * Held by reference, not copied, so a caller that edits its list afterwards changes what
	 * getSnapPrefixes returns.
	 */
	private List<String> snapPrefixes;
	private IBMProviderNode sourceNode;
	private TaskContext taskContext;
	/**
	 * Stored beside jobId with no link between them, so either can be null while the other is set.
	 */
	private String jobsessionId;
	private IBMSVCVolume sourceVol;
	private String subPolicyId;
	/**
	 * The sub-policy's id and name are set separately and never compared, so they can disagree.
	 */
	private String subPolicyName;
	private boolean incrementalFcEnabled;
	private boolean safeGuarded;

	public void setCatalogProvider(ProtectionCatalogProviderContext catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	public IBMSVCClient getClient() {
		return client;
	}

	public void setClient(IBMSVCClient client) {
		this.client = client;
	}

	public void setFcConsistencyGrp(IBMSVCFCConsistGroup fcConsistencyGrp) {
		this.fcConsistencyGrp = fcConsistencyGrp;
	}

	public IBMIncFlashCopyVolume getIncFcVolumeInfo() {
		return incFcVolumeInfo;
	}

	public void setIncFcVolumeInfo(IBMIncFlashCopyVolume incFcVolumeInfo) {
		this.incFcVolumeInfo = incFcVolumeInfo;
	}

	public void setJobHelper(ProtectionJobHelper jobHelper) {
		this.jobHelper = jobHelper;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public int getRetentionAge() {
		return retentionAge;
	}

	public void setRetentionAge(int retentionAge) {
		this.retentionAge = retentionAge;
	}

	public int getRetentionInstances() {
		return retentionInstances;
	}

	public void setRetentionInstances(int retentionInstances) {
		this.retentionInstances = retentionInstances;
	}

	public List<String> getSnapPrefixes() {
		return snapPrefixes;
	}

	public void setSnapPrefixes(List<String> snapPrefixes) {
		this.snapPrefixes = snapPrefixes;
	}

	public IBMProviderNode getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(IBMProviderNode sourceNode) {
		this.sourceNode = sourceNode;
	}

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public String getJobsessionId() {
		return jobsessionId;
	}

	public IBMSVCVolume getSourceVol() {
		return sourceVol;
	}

	public String getSubPolicyId() {
		return subPolicyId;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public boolean isIncrementalFcEnabled() {
		return incrementalFcEnabled;
	}

	public boolean isSafeGuarded() {
		return safeGuarded;
	}

	public void setConsistencyGrpEnabled(boolean consistencyGrpEnabled) {
		this.consistencyGrpEnabled = consistencyGrpEnabled;
	}

	public void setIncrementalFcEnabled(boolean incrementalFcEnabled) {
		this.incrementalFcEnabled = incrementalFcEnabled;
	}

	public void setJobsessionId(String jobsessionId) {
		this.jobsessionId = jobsessionId;
	}

	public void setSafeGuarded(boolean safeGuarded) {
		this.safeGuarded = safeGuarded;
	}

	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public void setSourceSelection(List<IBMSVCVolume> sourceSelection) {
		this.sourceSelection = sourceSelection;
	}

	public void setSourceVol(IBMSVCVolume sourceVol) {
		this.sourceVol = sourceVol;
	}
}
