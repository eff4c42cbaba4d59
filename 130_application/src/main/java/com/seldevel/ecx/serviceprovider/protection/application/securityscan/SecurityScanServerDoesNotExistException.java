/*
 * Signals that a requested security scan server cannot be found, carrying a reason, a cause, or
 * both.
 */
package com.seldevel.ecx.serviceprovider.protection.application.securityscan;

import com.syncsort.dp.xsb.commons.XSBException;

public class SecurityScanServerDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -1240048599892810736L;

	public SecurityScanServerDoesNotExistException(String reason) {
		super(reason);
	}

	/**
	 * The cause must be non-null, since its message is read to become this exception's message.
	 */
	public SecurityScanServerDoesNotExistException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public SecurityScanServerDoesNotExistException(String msg,
			Throwable cause) {
		super(msg, cause);
	}

}
