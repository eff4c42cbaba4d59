/*
 * Holds a flattened view of one job task: job and policy ids, the composite task key, name, type,
 * status, resource name, reason, extra info, and start and end times. It has setters only, so
 * nothing in this class reads the fields back.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import java.util.Date;

public class JobTaskViewDTO extends DTOBase {
    private Long jobId;
    private String resourceName;
    /**
     * Typed as Object, so any value fits; readers must check its runtime type before casting.
     */
    private Object additionalInfo;
    private Long policyId;
    private Date startTime;
    private Date endTime;
    /**
     * Reuses JobTaskDTO's key type, so the same job and task id pair serves both classes.
     */
    private JobTaskDTO.JobTaskKey jobTaskId;
    private String jobTaskName;
    private String jobTaskType;
    private XSBStatus taskStatus;
    private String reason;

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setAdditionalInfo(Object additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setJobTaskId(JobTaskDTO.JobTaskKey jobTaskId) {
        this.jobTaskId = jobTaskId;
    }

    public void setJobTaskName(String jobTaskName) {
        this.jobTaskName = jobTaskName;
    }

    public void setJobTaskType(String jobTaskType) {
        this.jobTaskType = jobTaskType;
    }

    public void setTaskStatus(XSBStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
