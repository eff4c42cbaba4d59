/*
 * Wraps hypervisor recovery failures in the RecoveryJobException type. Each constructor passes its
 * arguments, unchanged and in the same order, to the superclass constructor with the same
 * parameter list. A failure can therefore carry any shown mix of cause, task status, job status
 * and Reason.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

public class HypervisorJobException extends RecoveryJobException {

    /**
     * Fixed serialization id; changing it stops previously serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = 2458472729555364320L;

    public HypervisorJobException(Throwable cause) {
        super(cause);
    }

    public HypervisorJobException(Throwable cause, XSBStatus taskStatus) {
        super(cause, taskStatus);
    }

    /**
     * The task status comes before the job status, matching the superclass's parameter order;
     * swapping them would record each status in the wrong slot.
     */
    public HypervisorJobException(Throwable cause, XSBStatus taskStatus, XSBStatus jobStatus) {
        super(cause, taskStatus, jobStatus);
    }

    public HypervisorJobException() {
        super();
    }

    public HypervisorJobException(RecoveryJobException.Reason reason) {
        super(reason);
    }

    public HypervisorJobException(Throwable cause, RecoveryJobException.Reason reason) {
        super(cause, reason);
    }

    public HypervisorJobException(XSBStatus taskStatus) {
        super(taskStatus);
    }

    public HypervisorJobException(XSBStatus taskStatus, XSBStatus jobStatus) {
        super(taskStatus, jobStatus);
    }

    public HypervisorJobException(XSBStatus taskStatus, XSBStatus jobStatus, RecoveryJobException.Reason reason) {
        super(taskStatus, jobStatus, reason);
    }

}
