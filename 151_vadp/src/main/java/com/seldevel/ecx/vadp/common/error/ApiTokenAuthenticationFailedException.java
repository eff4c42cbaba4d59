/*
 * Exception for failed API token authentication. It carries a message and, optionally, the
 * underlying cause.
 */
package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApiTokenAuthenticationFailedException extends XSBException {
	private static final long serialVersionUID = -750845190219342044L;
	
	public ApiTokenAuthenticationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ApiTokenAuthenticationFailedException(String message) {
		super(message);
	}
}
