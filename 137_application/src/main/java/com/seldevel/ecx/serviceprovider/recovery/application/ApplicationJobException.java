/*
 * Exception type for application-recovery jobs that adds no state or behaviour of its own. Each
 * constructor passes its arguments unchanged to the matching HypervisorJobException constructor,
 * so callers can attach a cause, a task status, a job status or a recovery reason in any of the
 * same combinations that the hypervisor recovery exception accepts.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

/**
 * Application-recovery specific job exception
 *
 */
public class ApplicationJobException extends HypervisorJobException {
	private static final long serialVersionUID = 2458472729555364320L;

	public ApplicationJobException(Throwable t) {
		super(t);
	}

	public ApplicationJobException(Throwable t,
			XSBStatus taskStatus) {
		super(t, taskStatus);
	}

	public ApplicationJobException(Throwable t,
			XSBStatus taskStatus, XSBStatus jobStatus) {
		super(t, taskStatus, jobStatus);
	}

	public ApplicationJobException() {
		super();
	}

	public ApplicationJobException(RecoveryJobException.Reason reason) {
		super(reason);
	}

	public ApplicationJobException(XSBStatus status) {
		super(status);
	}

	public ApplicationJobException(XSBStatus taskStatus, XSBStatus jobStatus) {
		super(taskStatus, jobStatus);
	}
}
