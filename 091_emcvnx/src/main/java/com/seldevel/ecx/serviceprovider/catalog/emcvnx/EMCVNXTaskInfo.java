package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import java.util.Map;

/**
 * Holds the parameters for one task. Fields stay null until set, except subJobsCount, which starts
 * at 0.
 */
public class EMCVNXTaskInfo {

    /**
     * This is the ID of the policy.
     */
    private Long policyId;
    /**
     * This is the ID of the session that this request is from.
     */
    private Long sessionId;
    /**
     * This is the URI of the source Node.
     */
    private String sourceNodeURI;
    /**
     * This holds the number of sub jobs.
     */
    private int subJobsCount = 0;
    /**
     * This a timeout period for connection with the source node
     */
    private Integer connectionTimeout;
    /**
     * This is an optional arg list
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
        // Returns the stored map itself, not a copy, so changes the caller makes show up here.
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        // Keeps the caller's map reference. Later changes to that map are visible through
        // getOptions.
        this.options = options;
    }


}
