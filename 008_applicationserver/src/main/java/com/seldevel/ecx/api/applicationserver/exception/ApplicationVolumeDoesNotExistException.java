/*
 * Signals a missing application volume, built from a reason, a cause, or both.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationVolumeDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1402333400912375096L;

	public ApplicationVolumeDoesNotExistException(String reason) {
		super(reason);
	}

	public ApplicationVolumeDoesNotExistException(Throwable cause) {
		// Takes its message from the cause; the cause must be non-null, or NullPointerException is
		// thrown.
		super(cause.getMessage(), cause);
	}

	public ApplicationVolumeDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
