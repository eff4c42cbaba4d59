package com.syncsort.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.Date;

public class AlertDTO extends DTOBase {
    private String messageName;
    private ArrayList<Object> messageParams;
    private String messageLangType;
    private Object id;
    private Object uUID;
    private long threshold;
    private long thresholdWarning;
    private long thresholdError;
    private String jobId;
    private Long jobsessionId;
    private Date notificationTime;
    private String status;
    private boolean unique;
    private String message;
    private String dataSource;
    private String category;
    private String type;
    private String subType;

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public void setMessageParams(ArrayList<Object> messageParams) {
        this.messageParams = messageParams;
    }

    public void setMessageLangType(String messageLangType) {
        this.messageLangType = messageLangType;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public void setUUID(Object uUID) {
        this.uUID = uUID;
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    public void setThresholdWarning(long thresholdWarning) {
        this.thresholdWarning = thresholdWarning;
    }

    public void setThresholdError(long thresholdError) {
        this.thresholdError = thresholdError;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobsessionId(Long jobsessionId) {
        this.jobsessionId = jobsessionId;
    }

    public void setNotificationTime(Date notificationTime) {
        this.notificationTime = notificationTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
