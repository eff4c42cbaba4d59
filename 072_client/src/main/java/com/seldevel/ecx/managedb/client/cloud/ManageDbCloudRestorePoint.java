package com.seldevel.ecx.managedb.client.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Defines a Cloud Restore Point in manageDB.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageDbCloudRestorePoint {
    /**
     * Keys missing from the JSON leave these fields null; unknown keys are ignored, and values
     * stay unparsed strings.
     */
    private String timestamp;
    private String uid;
    private String sla;
    /**
     * Read from the JSON key backup_jobid, not the field name.
     */
    @JsonProperty("backup_jobid")
    private String backupJobId;
    /**
     * Read from the JSON key job_session, so the field name and the wire name differ.
     */
    @JsonProperty("job_session")
    private String jobSessionId;

    /**
     *  Returns the timestamp of the restore point.
     */
    public String getTimestamp() {
        return timestamp;
    }

    /***
     * Sets the Restore Point's timestamp.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /***
     * Returns the restore point's uid.
     */
    public String getUid() {
        return uid;
    }

    /***
     * Sets the Restore points's uid.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /***
     * Returns the restore point's SLA.
     */
    public String getSla() {
        return sla;
    }

    /***
     * Sets the restore point's SLA.
     */
    public void setSla(String sla) {
        this.sla = sla;
    }

    /***
     * Returns the Backup Job id.
     */
    public String getBackupJobId() {
        return backupJobId;
    }

    /***
     * Sets the Backup job id.
     */
    public void setBackupJobId(String backupJobId) {
        this.backupJobId = backupJobId;
    }

    /***
     * Returns the Restore Point's job session id.
     */
    public String getJobSessionId() {
        return jobSessionId;
    }

    /***
     * Sets the restore point's job session id.
     */
    public void setJobSessionId(String jobSessionId) {
        this.jobSessionId = jobSessionId;
    }
}
