/*
 * Signals that an endpoint to download from could not be built; AnyDataHttpCollector turns it into
 * a StepFailedException.
 */
package com.seldevel.ecx.log.collect.step.collector.http;

import com.syncsort.dp.xsb.commons.XSBException;

public class CouldNotCreateEndpointException extends XSBException {

	private static final long serialVersionUID = 1L;

	public CouldNotCreateEndpointException() {
	}
	
	public CouldNotCreateEndpointException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CouldNotCreateEndpointException(String message) {
		super(message);
	}
}
