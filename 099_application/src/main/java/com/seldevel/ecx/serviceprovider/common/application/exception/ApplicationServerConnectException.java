package com.seldevel.ecx.serviceprovider.common.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The application server could not be reached. Stores host, port and reason as params in that
 * order, and uses reason as the message.
 */
public class ApplicationServerConnectException extends XSBException {

	private static final long serialVersionUID = -4519304582937461521L;

	public ApplicationServerConnectException(String host) {
		super(host);
		setParams(new String[] { host });
	}

	public ApplicationServerConnectException(String host, String port, String reason) {
		super(reason);
		setParams(new String[] { host, port, reason });
	}
}
