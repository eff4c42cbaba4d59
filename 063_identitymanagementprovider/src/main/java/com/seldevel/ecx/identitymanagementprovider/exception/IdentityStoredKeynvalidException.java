/*
 * Defines an XSBException subtype for a stored identity key found to be invalid.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityStoredKeynvalidException extends XSBException {

	private static final long serialVersionUID = 6280333520515776726L;

	public IdentityStoredKeynvalidException() {

	}

	/**
	 * Only this constructor sets params, passing the cause object as the single parameter; the
	 * message-only form leaves them unset.
	 */
	public IdentityStoredKeynvalidException(String message, Throwable cause) {
		super(message, cause);
		super.setParams(new Object[] { cause });
	}

	public IdentityStoredKeynvalidException(String message) {
		super(message);
	}
}
