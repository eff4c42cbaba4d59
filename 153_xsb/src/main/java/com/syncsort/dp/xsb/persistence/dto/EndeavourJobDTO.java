/*
 * Holds a job's status, id, service, sub-type and scan counter, the user context it runs under and
 * its set of actions, on top of the DTOBase fields.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.JobAction;
import java.util.Set;

public class EndeavourJobDTO extends DTOBase {
    private String status;
    private UserContext runUserCtx;
    private Long id;
    private String serviceId;
    private Long scanCounter;
    private String subType;
    private Set<JobAction> actions;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UserContext getRunUserCtx() {
        return runUserCtx;
    }

    public void setRunUserCtx(UserContext runUserCtx) {
        this.runUserCtx = runUserCtx;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Long getScanCounter() {
        return scanCounter;
    }

    public void setScanCounter(Long scanCounter) {
        this.scanCounter = scanCounter;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    /**
     * This has the same effect as setScanCounter, but the primitive long argument is boxed, so
     * this path can never store null.
     */
    public void updateScanCounter(long scanCounter) {
        this.scanCounter = scanCounter;
    }

    /**
     * This stores the caller's set itself, not a copy, so later changes to that set show here. No
     * getter in this class returns it.
     */
    public void updateActions(Set<JobAction> actions) {
        this.actions = actions;
    }
}
