package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import java.util.Map;

/**
 * The internal state shared between chunks via Task Context.  
 */
public class IBMTaskInfo {

	/**
	 * Defaults to zero, so a resolve chunk whose info has no count set creates no sub-tasks.
	 */
	private int subJobsCount = 0;
	/**
	 * Set only for catalog tasks, taken from the selected source's href.
	 */
	private String sourceNodeURI;
	private Long policyId;

	private Long sessionId;
	/**
	 * Null unless the policy options hold a non-blank timeout.
	 */
	private Integer connectionTimeout;
	/**
	 * The policy's whole options map as given in the spec. It is null when the spec has no options
	 * entry.
	 */
	private Map<String, Object> options;
	
	/**
	 * @return the policyId
	 */
	public Long getPolicyId() {
		return policyId;
	}

	/**
	 * @param policyId
	 *            the policyId to set
	 */
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}

	/**
	 * @return the sessionId
	 */
	public Long getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the sourceNodeURI
	 */
	public String getSourceNodeURI() {
		return sourceNodeURI;
	}

	/**
	 * @param sourceNodeURI
	 *            the sourceNodeURI to set
	 */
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
