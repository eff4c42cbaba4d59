/*
 * Client exception for a 401 status, picked by CallImpl.getStatusRestException ahead of the
 * generic ClientRestException used for other 4xx codes.
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * 401 Unauthorized
 *
 */
public class UnauthorizedRestException extends ClientRestException {

	private static final long serialVersionUID = 1L;
	
	public UnauthorizedRestException(HttpStatus code) {
		super(code);
	}
	
	public UnauthorizedRestException(HttpStatus code, String message) {
		super(code, message);
	}

}
