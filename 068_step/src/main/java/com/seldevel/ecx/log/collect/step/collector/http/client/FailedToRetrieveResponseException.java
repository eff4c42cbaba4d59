/*
 * Signals that an HTTP response could not be obtained; EndpointConnection throws it for non-2xx
 * statuses and wraps any other request exception in it.
 */
package com.seldevel.ecx.log.collect.step.collector.http.client;

import com.syncsort.dp.xsb.commons.XSBException;

public class FailedToRetrieveResponseException extends XSBException {

	private static final long serialVersionUID = 1L;

	public FailedToRetrieveResponseException() {
	}

	public FailedToRetrieveResponseException(String message, Throwable cause) {
		super(message, cause);
	}

	public FailedToRetrieveResponseException(String message) {
		super(message);
	}

}
