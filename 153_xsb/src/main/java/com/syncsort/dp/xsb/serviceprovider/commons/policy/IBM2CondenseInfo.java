/*
 * Mutable holder that gathers one condense's inputs field by field through setters and hands them
 * back through getters. It computes nothing, validates nothing and needs no order of setter calls,
 * so an object field never set reads null, an int reads zero and a boolean reads false. Compared
 * with IBMCondenseInfo, it carries the second-generation node, client and volume types and an
 * emulated consistency group in place of a FlashCopy one, and it has no incremental flash copy
 * volume field.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Client;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Volume;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import java.util.List;

/**
 * What the catalog condense of one source volume of a second-generation IBM node needs: node, volume, sub-policy, retention and snapshot prefixes.
 */
public class IBM2CondenseInfo {

	private boolean consistencyGrpEnabled;
	private ProtectionCatalogProviderContext catalogProvider;
	private ProtectionJobHelper jobHelper;
	private String jobId;
	/**
	 * Both retention numbers default to 0 when never set, and no range is checked here, so any
	 * int, negative included, is passed on as given.
	 */
	private int retentionAge;
	private int retentionInstances;
	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it afterwards show
	 * through getSnapPrefixes.
	 */
	private List<String> snapPrefixes;
	private IBM2ProviderNode sourceNode;
	private TaskContext taskContext;
	/**
	 * Only the reference is held: this class never opens or closes the client, so its lifetime
	 * stays with whoever set it.
	 */
	private IBMSVC2Client client;
	/**
	 * Kept apart from jobId; nothing here ties the two together or checks that either is set.
	 */
	private String jobsessionId;
	private IBMSVC2Volume sourceVol;
	private List<IBMSVC2Volume> sourceSelection;
	private IBMSVC2EmulatedConsistGroup fcConsistencyGrp;
	/**
	 * The sub-policy's id and name are set independently and are never checked against each other.
	 */
	private String subPolicyId;
	private String subPolicyName;
	private boolean incrementalFcEnabled;
	private boolean safeGuarded;

	public void setCatalogProvider(ProtectionCatalogProviderContext catalogProvider) {
		this.catalogProvider = catalogProvider;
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

	public IBM2ProviderNode getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(IBM2ProviderNode sourceNode) {
		this.sourceNode = sourceNode;
	}

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public IBMSVC2Client getClient() {
		return client;
	}

	public String getJobsessionId() {
		return jobsessionId;
	}

	public IBMSVC2Volume getSourceVol() {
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

	public void setClient(IBMSVC2Client client) {
		this.client = client;
	}

	public void setSourceVol(IBMSVC2Volume sourceVol) {
		this.sourceVol = sourceVol;
	}

	public void setSourceSelection(List<IBMSVC2Volume> sourceSelection) {
		this.sourceSelection = sourceSelection;
	}

	public void setFcConsistencyGrp(IBMSVC2EmulatedConsistGroup fcConsistencyGrp) {
		this.fcConsistencyGrp = fcConsistencyGrp;
	}
}
