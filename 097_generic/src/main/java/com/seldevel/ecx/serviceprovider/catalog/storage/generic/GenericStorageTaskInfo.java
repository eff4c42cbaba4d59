package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import java.util.Map;

/**
 * Holds per-task values set in GenericStorageTaskExecutor.beforeExecution. subJobsCount is set
 * only for resolve tasks. sourceNodeURI and connectionTimeout are set only for catalog tasks.
 */
public class GenericStorageTaskInfo {
	private int subJobsCount = 0;
	private String sourceNodeURI;
	private Long policyId;
	private Long sessionId;
	/*
	 * Connection timeout, set in policy options.
	 */
	private Integer connectionTimeout;
	/**
	 * The policy's "option" map as stored by the executor. It may be null.
	 */
	private Map<String, Object> options;
	
	public Long getPolicyId(){
		return policyId;
	}
	public void setPolicyId(Long policyId){
		this.policyId = policyId;
	}
	public Long getSessionId(){
		return sessionId;
	}
	public void setSessionId(Long sessionId){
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
	/**
	 * Gets the connection timeout.
	 * 
	 * @return {@link #connectionTimeout}
	 */
	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}
	/**
	 * Sets the connection timeout.
	 * 
	 * @param connectionTimeout
	 *            the new connection timeout
	 */

	public void setConnectionTimeout(Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	/**
	 * Gets the options.
	 * 
	 * @return {@link #options}.
	 */
	public Map<String, Object> getOptions() {
		return options;
	}
	/**
	 * Sets the options
	 * 
	 * @param options
	 *            the new options
	 */
	
	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}
}
