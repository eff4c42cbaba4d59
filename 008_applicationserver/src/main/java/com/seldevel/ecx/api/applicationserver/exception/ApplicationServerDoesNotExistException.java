/*
 * Signals a missing application server, built from a reason, a cause, or a message paired with a
 * cause.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerDoesNotExistException  extends XSBException {

	private static final long serialVersionUID = -1676598537500482337L;

	public ApplicationServerDoesNotExistException(String reason) {
		super(reason);
	}

	public ApplicationServerDoesNotExistException(Throwable cause){
		// The message is the cause's own message; passing null throws NullPointerException before
		// construction completes.
		super(cause.getMessage(), cause);
	}

	public ApplicationServerDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
