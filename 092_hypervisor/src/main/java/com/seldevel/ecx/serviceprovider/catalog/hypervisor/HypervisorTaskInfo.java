/*
 * Holds the state of one hypervisor task run: the policy and session being processed, the source
 * node URI, the number of sub-jobs, a connection timeout and free-form options, all exposed
 * through plain getters and setters.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import java.util.Map;

public class HypervisorTaskInfo {
	// Currently processing policy id
	private Long policyId;
	// Current session id
	private Long sessionId;
	// VC or ESXi URI
	private String sourceNodeURI;
	
	//Total subJobs in the policy
	private int subJobsCount = 0;

	/**
	 * Null until set, since no default timeout is applied here.
	 */
	private Integer connectionTimeout;
	// Extra configuration options
	private Map<String, Object> options;

	public Long getPolicyId() {
		return policyId;
	}

	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getSourceNodeURI() {
		return sourceNodeURI;
	}

	public void setSourceNodeURI(String sourceNodeURI) {
		this.sourceNodeURI = sourceNodeURI;
	}

	public int getSubJobsCount() {
		return subJobsCount;
	}

	public void setSubJobsCount(int subJobCount) {
		this.subJobsCount = subJobCount;
	}

	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Returns the stored map itself, so changes made through it affect this object.
	 */
	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

}
