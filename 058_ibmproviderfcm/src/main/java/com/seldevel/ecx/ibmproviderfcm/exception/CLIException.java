package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Purpose: Base of the exceptions thrown while talking to a node over its CLI; carries the
 * command's error code where one is known.
 */
public class CLIException extends XSBException {

	private static final long serialVersionUID = -4117327795914707431L;

	private String errorCode;

	public CLIException(String reason) {
		super(reason);
	}

	public CLIException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
