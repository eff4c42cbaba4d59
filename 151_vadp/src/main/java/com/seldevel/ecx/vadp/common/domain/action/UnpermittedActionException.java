package com.seldevel.ecx.vadp.common.domain.action;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Thrown when an {@link Action} is not permitted, but an attempt to interact with it is made.
 *
 *
 */
public class UnpermittedActionException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public UnpermittedActionException() {
		super();
	}

	public UnpermittedActionException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnpermittedActionException(String message) {
		super(message);
	}
	
	/**
	 * The rationale's reason becomes the message; a null rationale throws NullPointerException
	 * here.
	 */
	public UnpermittedActionException(Rationale rationale) {
		super(rationale.getReason());
	}
}
