/*
 * Per-task values that FCMTaskExecutor.beforeExecution collects from the policy snapshot and
 * stores in the task context under FCM_TASK_INFO. Only resolve tasks set subJobsCount, and only
 * catalog tasks set sourceNodeURI and connectionTimeout. Fields that are never set keep their
 * defaults: 0 for subJobsCount and null for the others.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import java.util.Map;

/**
 * Task Info model class
 */
public class TaskInfo {
	private int subJobsCount = 0;
	private String sourceNodeURI;
	
	private Long policyId;
	private Long sessionId;
	/**
	 * Stays null when the policy options give no timeout or a blank one.
	 */
	private Integer connectionTimeout;
	/**
	 * Null when the policy spec has no option entry.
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
