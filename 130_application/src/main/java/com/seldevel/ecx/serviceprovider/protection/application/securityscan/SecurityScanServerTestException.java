/*
 * Reports a failed security scan server test; the host-taking constructors also store the host and
 * message as parameters on the base exception.
 */
package com.seldevel.ecx.serviceprovider.protection.application.securityscan;

import com.syncsort.dp.xsb.commons.XSBException;

public class SecurityScanServerTestException extends XSBException {

	private static final long serialVersionUID = 5722472765464785509L;

	public SecurityScanServerTestException(String host, String message) {
		super(message);
		setParams(new String[] { host, message });
	}

	public SecurityScanServerTestException(String host, String message, Throwable cause) {
		super(message, cause);
		setParams(new String[] { host, message });
	}

	/**
	 * Sets no parameters, unlike the other two constructors.
	 */
	public SecurityScanServerTestException(String msg) {
		super(msg);
	}

}
