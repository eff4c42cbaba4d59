/*
 * Mutable holder for one PureStorage task's policy and session ids, source node URI, sub-job
 * count, connection timeout and free-form options, read and written through plain getters and
 * setters.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import java.util.Map;

public class PureStorageTaskInfo {
    private Long policyId;
    private Long sessionId;
    private String sourceNodeURI;
    /**
     * Starts at 0, while every other field starts null until set.
     */
    private int subJobsCount = 0;
    /**
     * Boxed, so it can stay null; unboxing it to int before it is set throws NullPointerException.
     */
    private Integer connectionTimeout;
    private Map<String,Object> options;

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

    public void setSubJobsCount(int subJobsCount) {
        this.subJobsCount = subJobsCount;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this object's options.
     */
    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * Keeps the caller's map reference rather than a copy.
     */
    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
