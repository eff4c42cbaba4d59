/*
 * Holds one job row: ids for the job, its policy and its creator, plus name, type, comment, flags,
 * data size, scale factor, tracking id, status log, a status value, and start, end and creation
 * times. Accessors only pass values through, so the class keeps no rule linking the fields; for
 * example, nothing here requires the end time to follow the start time. Creation time has a setter
 * and no getter here.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import java.util.Date;

public class JobDTO extends DTOBase {
    private Long id;
    private Long policyId;
    private String comment;
    private Long creatorId;
    /**
     * Long rather than long, so null means the flags were never set.
     */
    private Long flags;
    private String type;
    private Long dataSize;
    /**
     * java.util.Date is mutable and stored by reference, so a later change to the passed Date also
     * changes this job's end time.
     */
    private Date endTime;
    private String jobName;
    /**
     * Typed only as XSBStatus, unlike JobTaskDTO, which also has a String overload for its status.
     */
    private XSBStatus jobStatus;
    /**
     * A Short, so values above 32767 cannot be stored.
     */
    private Short scaleFactor;
    private Date startTime;
    private String trackingId;
    private String statusLog;
    private Date creationTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public XSBStatus getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(XSBStatus jobStatus) {
        this.jobStatus = jobStatus;
    }

    public Short getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(Short scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getStatusLog() {
        return statusLog;
    }

    public void setStatusLog(String statusLog) {
        this.statusLog = statusLog;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
