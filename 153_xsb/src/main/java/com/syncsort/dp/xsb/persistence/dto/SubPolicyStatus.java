/*
 * Holds the run times and current status of one sub-policy; only currentRunTime has a getter,
 * while the other three fields have setters only.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class SubPolicyStatus {
    /**
     * Each time field is a boxed Long, so null means unset; no unit is defined here.
     */
    private Long currentRunTime;
    private String currentStatus;
    private Long lastSuccessfulRunTime;
    private Long lastRunTime;

    public Long getCurrentRunTime() {
        return currentRunTime;
    }

    public void setCurrentRunTime(Long currentRunTime) {
        this.currentRunTime = currentRunTime;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setLastSuccessfulRunTime(Long lastSuccessfulRunTime) {
        this.lastSuccessfulRunTime = lastSuccessfulRunTime;
    }

    public void setLastRunTime(Long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }
}
