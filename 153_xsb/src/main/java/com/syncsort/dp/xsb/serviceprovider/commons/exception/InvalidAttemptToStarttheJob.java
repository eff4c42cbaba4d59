package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a job is started in a state that does not allow it. */
public class InvalidAttemptToStarttheJob extends XSBException {

	private static final long serialVersionUID = 1L;

	public InvalidAttemptToStarttheJob(String message) {
		super(message);
	}

	public InvalidAttemptToStarttheJob(String message, Throwable cause) {
		super(message, cause);
	}
}
