/*
 * Exception for a failed deletion of the cleanup configuration; its three constructors forward an
 * optional message and cause to XSBException unchanged.
 */
package com.seldevel.ecx.catalog.restore.service.cleanup;

import com.syncsort.dp.xsb.commons.XSBException;

public class FailedToDeleteConfigurationException extends XSBException {
	private static final long serialVersionUID = 1L;

	public FailedToDeleteConfigurationException() {
		super();
	}

	public FailedToDeleteConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public FailedToDeleteConfigurationException(String message) {
		super(message);
	}
}
