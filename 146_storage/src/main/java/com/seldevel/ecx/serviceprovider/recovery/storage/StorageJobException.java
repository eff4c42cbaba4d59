/*
 * An exception for storage recovery jobs that adds no fields or logic of its own; each constructor
 * passes its cause and optional task and job statuses unchanged to the matching
 * RecoveryJobException constructor.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

public class StorageJobException extends RecoveryJobException {

	/**
	 * Changing this value stops instances serialized before the change from deserializing.
	 */
	private static final long serialVersionUID = 2458472729555364320L;

	public StorageJobException(Throwable cause) {
		super(cause);
	}

	public StorageJobException(Throwable cause, XSBStatus taskStatus) {
		super(cause, taskStatus);
	}

	/**
	 * The task status comes before the job status, the same order the superclass call receives
	 * them.
	 */
	public StorageJobException(Throwable cause, XSBStatus taskStatus,
			XSBStatus jobStatus) {
		super(cause, taskStatus, jobStatus);
	}

	public StorageJobException() {
		super();
	}

	public StorageJobException(XSBStatus taskStatus) {
		super(taskStatus);
	}

	public StorageJobException(XSBStatus taskStatus, XSBStatus jobStatus) {
		super(taskStatus, jobStatus);
	}

}
