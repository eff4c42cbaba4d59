/*
 * Exception for recovery job failures that carries a task status, a job status and a reason, which
 * callers read through the getters; each constructor sets some of these, and the rest keep their
 * defaults of FAILED, FAILED and UNKNOWN.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

public class RecoveryJobException extends XSBException {

    
    
    /**
     * Says why recovery failed; constructors without a Reason argument leave it UNKNOWN.
     */
    public enum Reason {
        UNKNOWN,
        CANNOT_OVERWRITE,
        RRP_FAILED,
        CLEANUP_FAILED,
        NO_SOURCES,
        RESOURCE_NOT_FOUND
    }

    private static final long serialVersionUID = 2458472729555364320L;

    /**
     * Both statuses default to FAILED, so a constructor that sets only the task status still
     * reports the job as FAILED.
     */
    private XSBStatus taskStatus = XSBStatus.FAILED;
    private XSBStatus jobStatus = XSBStatus.FAILED;
    private Reason reason = Reason.UNKNOWN;

    /**
     * The cause must be non-null, because its message becomes this exception's message; the same
     * holds for every constructor that takes a cause.
     */
    public RecoveryJobException(Throwable cause) {
    	super(cause.getMessage(), cause);
    }
    
    public RecoveryJobException(Throwable cause, XSBStatus taskStatus) {
    	super(cause.getMessage(), cause);
    	this.taskStatus = taskStatus;
    }

    public RecoveryJobException(Throwable cause, XSBStatus taskStatus, XSBStatus jobStatus) {
    	super(cause.getMessage(), cause);
    	this.taskStatus = taskStatus;
    	this.jobStatus = jobStatus;
    }
    
    /**
     * Constructors without a cause use the superclass no-argument constructor.
     */
    public RecoveryJobException() {}

    public RecoveryJobException(Reason reason) {
        this.reason = reason;
    }

    public RecoveryJobException(Throwable cause, Reason reason) {
    	super(cause.getMessage(), cause);
        this.reason = reason;
    }

    public RecoveryJobException(XSBStatus taskStatus) {
    	this.taskStatus = taskStatus;
    }

    public RecoveryJobException(XSBStatus taskStatus, XSBStatus jobStatus) {
    	this.taskStatus = taskStatus;
    	this.jobStatus = jobStatus;
    }
    
    /**
     * Reuses the two-status constructor, then replaces the default reason.
     */
    public RecoveryJobException(XSBStatus taskStatus, XSBStatus jobStatus, Reason reason) {
    	this(taskStatus, jobStatus);
        this.reason = reason;
    }

	public XSBStatus getTaskStatus() {
		return taskStatus;
	}

	public XSBStatus getJobStatus() {
		return jobStatus;
	}

    public Reason getReason() {
        return reason;
    }
}
