/*
 * Exception for a failed write of the cleanup configuration; its three constructors forward an
 * optional message and cause to XSBException unchanged.
 */
package com.seldevel.ecx.catalog.restore.service.cleanup;

import com.syncsort.dp.xsb.commons.XSBException;

public class FailedToWriteConfigurationException extends XSBException {
	private static final long serialVersionUID = 1L;

	public FailedToWriteConfigurationException() {
		super();
	}

	public FailedToWriteConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public FailedToWriteConfigurationException(String message) {
		super(message);
	}
}
