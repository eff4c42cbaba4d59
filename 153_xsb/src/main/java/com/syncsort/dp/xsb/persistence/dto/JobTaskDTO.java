/*
 * Holds one task within a job: ids of the job, task, volume, node, report and creator, a composite
 * key, and name, type, comment, flags, status, tracking id and name, status log, and start, end
 * and creation times. The nested JobTaskKey pairs a job id with a task id, and JobTaskViewDTO
 * reuses the same key type. Status can be set either as an XSBStatus or as its String name. jobId
 * and taskId exist both as plain fields and inside the key; no method here keeps the two in step,
 * so callers must set both wherever they need them to agree.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import java.util.Date;

public class JobTaskDTO extends DTOBase {
    private Long jobId;
    private Long volumeId;
    private Long nodeId;
    private Long reportId;
    /**
     * This key is a separate object from the jobId and taskId fields above, and setting one leaves
     * the other unchanged; for example, setJobId(5L) does not touch jobTaskId.getJobId().
     */
    private JobTaskDTO.JobTaskKey jobTaskId;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    private Date endTime;
    private String jobTaskName;
    private XSBStatus taskStatus;
    private Date startTime;
    private Long taskId;
    private String statusLog;
    private String trackingId;
    private String trackingName;
    private Date creationTime;

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(Long volumeId) {
        this.volumeId = volumeId;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public JobTaskDTO.JobTaskKey getJobTaskId() {
        return jobTaskId;
    }

    public void setJobTaskId(JobTaskDTO.JobTaskKey jobTaskId) {
        this.jobTaskId = jobTaskId;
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

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getJobTaskName() {
        return jobTaskName;
    }

    public void setJobTaskName(String jobTaskName) {
        this.jobTaskName = jobTaskName;
    }

    public XSBStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(XSBStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getStatusLog() {
        return statusLog;
    }

    public void setStatusLog(String statusLog) {
        this.statusLog = statusLog;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingName() {
        return trackingName;
    }

    public void setTrackingName(String trackingName) {
        this.trackingName = trackingName;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    /** Takes the status by its name, as stored in the database; null clears it. */
    public void setTaskStatus(String taskStatus) {
        // A bare null argument matches both setTaskStatus overloads, so callers must pass a typed
        // String or XSBStatus. A typed null String takes the first branch and stores null.
        this.taskStatus = taskStatus == null ? null : XSBStatus.valueOf(taskStatus);
    }

    /**
     * Pairs a job id with a task id; both are boxed Longs that may be null.
     */
    public static class JobTaskKey {
        private Long jobId;
        private Long taskId;

        /**
         * The no-arg form leaves both ids null for the setters to fill in later.
         */
        public JobTaskKey() {
        }

        /**
         * Stores both ids as given; for example, new JobTaskKey(7L, 3L) yields getJobId() 7 and
         * getTaskId() 3.
         */
        public JobTaskKey(Long jobId, Long taskId) {
            this.jobId = jobId;
            this.taskId = taskId;
        }

        public Long getJobId() {
            return jobId;
        }

        public void setJobId(Long jobId) {
            this.jobId = jobId;
        }

        public Long getTaskId() {
            return taskId;
        }

        public void setTaskId(Long taskId) {
            this.taskId = taskId;
        }
    }
}
