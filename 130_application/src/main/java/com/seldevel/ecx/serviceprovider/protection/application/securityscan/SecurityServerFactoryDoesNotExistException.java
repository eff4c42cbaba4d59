/*
 * Signals that no security server factory could be found, carrying a reason, a cause, or both.
 */
package com.seldevel.ecx.serviceprovider.protection.application.securityscan;

import com.syncsort.dp.xsb.commons.XSBException;

public class SecurityServerFactoryDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2051692345289570707L;

	public SecurityServerFactoryDoesNotExistException(String reason) {
		super(reason);
	}

	/**
	 * The cause must be non-null, because its message is read to form this exception's message.
	 */
	public SecurityServerFactoryDoesNotExistException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public SecurityServerFactoryDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
