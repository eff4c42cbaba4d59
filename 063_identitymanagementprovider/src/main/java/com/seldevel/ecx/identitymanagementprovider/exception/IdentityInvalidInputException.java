/*
 * Defines an XSBException subtype for invalid identity input.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityInvalidInputException extends XSBException {
	private static final long serialVersionUID = -3850517709276572124L;

	public IdentityInvalidInputException() {
	}

	public IdentityInvalidInputException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Only this constructor calls setParams, passing the message as the single parameter; the
	 * message-and-cause form leaves params unset.
	 */
	public IdentityInvalidInputException(String message) {
		super(message);
		super.setParams(new Object[] { message });
	}

}
