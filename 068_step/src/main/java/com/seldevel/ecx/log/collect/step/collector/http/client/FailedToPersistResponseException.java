/*
 * Signals that a retrieved response could not be formatted or written out; JsonClient throws it
 * from its format and persist steps, with the cause attached.
 */
package com.seldevel.ecx.log.collect.step.collector.http.client;

import com.syncsort.dp.xsb.commons.XSBException;

public class FailedToPersistResponseException extends XSBException {

	private static final long serialVersionUID = 1L;

	public FailedToPersistResponseException() {
	}

	public FailedToPersistResponseException(String message, Throwable cause) {
		super(message, cause);
	}

	public FailedToPersistResponseException(String message) {
		super(message);
	}

}
