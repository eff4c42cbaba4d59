package com.seldevel.ecx.serviceprovider.common.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * A test of an application server failed. Stores host and reason as params in that order, and
 * uses reason as the message.
 */
public class AppServerTestException extends XSBException {

	private static final long serialVersionUID = 2318861536342907183L;

	public AppServerTestException(String host, String reason) {
		super(reason);
		setParams(new String[] { host, reason });
	}

	public AppServerTestException(String host, String reason, Throwable cause) {
		super(reason, cause);
		setParams(new String[] { host, reason });
	}
}
