/*
 * Thrown for an unsupported security server type; e.g. type "abc" gives the message Security
 * Server type "abc" is not supported.
 */
package com.seldevel.ecx.serviceprovider.protection.application.securityscan;

import com.syncsort.dp.xsb.commons.XSBException;

public class SecurityServerNotSupportedException extends XSBException {

	private static final long serialVersionUID = 3988608752658570646L;
	

	/**
	 * Leaves both message and parameters unset.
	 */
	public SecurityServerNotSupportedException() {
		super();
	}

	public SecurityServerNotSupportedException(String type) {
		super("Security Server type \"" + type + "\" is not supported.");
		setParams(new String[] { type });
	}

}
