/*
 * Exception with three constructors: no arguments, a message only, or a message with a cause.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageExistsInPolicyException extends XSBException {
	private static final long serialVersionUID = 3842970461404116633L;

	public PureStorageExistsInPolicyException() {
		super();
	}

	public PureStorageExistsInPolicyException(String message, Throwable cause) {
		super(message, cause);
		// Here the cause object itself, not the message, becomes the single message parameter.
		super.setParams( new Object[] { cause });
	}

	public PureStorageExistsInPolicyException(String message) {
		super(message);
	}
}
