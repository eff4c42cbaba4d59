/*
 * Exception for failed authentication. It can be created with or without a message and carries no
 * cause.
 */
package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class AuthenticationFailedException extends XSBException {
	private static final long serialVersionUID = -212231227362906027L;
	
	public AuthenticationFailedException() {
		
	}
	
	public AuthenticationFailedException(String message) {
		super(message);
	}
}
