/*
 * Exception for a failed RCConsistGroup switch, with the same four constructor forms as the start
 * and stop exceptions.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRCConsistGroupSwitchException extends IBMSVCException {
	private static final long serialVersionUID = -3941144750713548136L;

	public IBMSVCRCConsistGroupSwitchException(String reason) {
		super(reason);
	}

	/**
	 * Uses the cause's message, so a null cause throws NullPointerException.
	 */
	public IBMSVCRCConsistGroupSwitchException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	/**
	 * The exit value becomes the error code after super(msg).
	 */
	public IBMSVCRCConsistGroupSwitchException(String msg, String exitValue) {
		super(msg);
		setErrorCode(exitValue);
	}

	public IBMSVCRCConsistGroupSwitchException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
