/*
 * Mutable holder that carries recovery task details between callers; it has no logic beyond plain
 * getters and setters, so every field stays null until set except the sub-job count.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import java.util.List;
import java.util.Map;

/**
 * RecoveryTaskInfo: 
 * A class to store/hold Recovery Tasks related specific information.
 * 
 * 
 */
public class RecoveryTaskInfo {

	/**
	 * Starts at 0 rather than null, so reading it before any set gives zero sub-jobs.
	 */
	private int subJobsCount = 0;
	private Long policyId;
	private Long sessionId;
	/**
	 * Wildcard element type, so callers must cast elements themselves; the list is stored and
	 * returned by reference, not copied.
	 */
	private List<?> sources;
	private String nodeId;
	private String nodeName;
	private String authURL;
	private String resourceType;
	/**
	 * Stored and returned as the same map reference, so changes made through either side are
	 * visible to the other.
	 */
	private Map<String, Object> sourceSpec;
	private String vsphereId;
	/**
	 * Boxed, so null means no timeout was set; unboxing it while null throws NullPointerException.
	 */
	private Integer connectionTimeout;
	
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
	public int getSubJobsCount() {
		return subJobsCount;
	}
	public void setSubJobsCount(int subJobCount) {
		this.subJobsCount = subJobCount;
	}
	public List<?> getSources() {
		return sources;
	}
	public void setSources(List<?> sources) {
		this.sources = sources;
	}
	public String getNodeId() {
		return nodeId;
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
	public String getAuthURL() {
		return authURL;
	}
	public void setAuthURL(String authURL) {
		this.authURL = authURL;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public Map<String, Object> getSourceSpec() {
		return sourceSpec;
	}
	public void setSourceSpec(Map<String, Object> sourceSpec) {
		this.sourceSpec = sourceSpec;
	}
	public String getVsphereId() {
		return vsphereId;
	}
	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}
	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}
	public void setConnectionTimeout(Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
}
