/*
 * Records, as strings set once in the constructor, the identifiers of one catalog entry handled by
 * a condense step. There are no setters, and null arguments are stored as given.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

/**
 * A catalog entry condensed (or failed to condense) by a maintenance job: job, sub-policy, source node,
 * volume and job session.
 */
public class CondenseCatalogInfo {

	private final String jobId;
	private final String subPolicyName;
	private final String subPolicyId;
	private final String sourceNode;
	private final String volumePrimaryKey;
	private final String jobsessionId;

	/**
	 * All six parameters are Strings, so swapped arguments still compile but file the ids under
	 * the wrong fields. volumePrimaryKey is fifth and jobsessionId is last.
	 */
	public CondenseCatalogInfo(String jobId, String subPolicyName, String subPolicyId, String sourceNode,
			String volumePrimaryKey, String jobsessionId) {
		this.jobId = jobId;
		this.subPolicyName = subPolicyName;
		this.subPolicyId = subPolicyId;
		this.sourceNode = sourceNode;
		this.volumePrimaryKey = volumePrimaryKey;
		this.jobsessionId = jobsessionId;
	}

	public String getJobId() {
		return jobId;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public String getSubPolicyId() {
		return subPolicyId;
	}

	public String getSourceNode() {
		return sourceNode;
	}

	public String getVolumePrimaryKey() {
		return volumePrimaryKey;
	}

	public String getJobsessionId() {
		return jobsessionId;
	}
}
