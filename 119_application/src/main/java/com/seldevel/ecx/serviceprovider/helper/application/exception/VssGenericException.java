/*
 * XSBException subclass whose two constructors hand a message, with or without a cause, directly
 * to the superclass.
 */
package com.seldevel.ecx.serviceprovider.helper.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VssGenericException extends XSBException {

	private static final long serialVersionUID = 8316626279910407675L;

	public VssGenericException(String message) {
		super(message);
	}
	
	public VssGenericException(String message, Throwable cause) {
		super(message, cause);
	}
}
