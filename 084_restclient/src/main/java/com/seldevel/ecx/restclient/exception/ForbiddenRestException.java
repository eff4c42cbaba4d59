/*
 * Client exception for a 403 status, chosen by CallImpl.getStatusRestException; the message
 * defaults to the status reason phrase when none is given.
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * 403 Forbidden
 *
 */
public class ForbiddenRestException extends ClientRestException {

	private static final long serialVersionUID = 1L;
	
	public ForbiddenRestException(HttpStatus code) {
		super(code);
	}
	
	public ForbiddenRestException(HttpStatus code, String message) {
		super(code, message);
	}

}
