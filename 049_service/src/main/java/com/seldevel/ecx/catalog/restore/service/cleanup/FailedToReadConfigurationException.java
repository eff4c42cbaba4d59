/*
 * Exception for a failed read of the cleanup configuration; its three constructors forward an
 * optional message and cause to XSBException unchanged.
 */
package com.seldevel.ecx.catalog.restore.service.cleanup;

import com.syncsort.dp.xsb.commons.XSBException;

public class FailedToReadConfigurationException extends XSBException {
	private static final long serialVersionUID = 1L;

	public FailedToReadConfigurationException() {
		super();
	}

	public FailedToReadConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public FailedToReadConfigurationException(String message) {
		super(message);
	}
}
