package com.seldevel.ecx.serviceprovider.catalog.storage;

import java.util.Map;

/**
 * Class used by {@link StorageTaskExecutor} objects , chunk executors to share
 * required information as a single property in {@link TaskContext}. holds
 * source node URI, Policy ID details.
 * 
 */
public class StorageTaskInfo {

	/**
	 * Set only for resolve tasks. At the default of 0, StorageResolveChunkExecutor creates no sub
	 * jobs.
	 */
	private int subJobsCount = 0;
	private String sourceNodeURI;
	private Long policyId;
	private Long sessionId;
	/**
	 * Null unless the policy options carry a non-blank timeout value.
	 */
	private Integer connectionTimeout;
	/**
	 * The map is empty when the policy has no spec, and null when the spec has no option entry;
	 * readers must handle both.
	 */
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

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

}
