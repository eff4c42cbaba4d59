/*
 * Client exception chosen by CallImpl.getStatusRestException for a 404 status, checked before the
 * general 4xx fallback.
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * 404 Not Found
 * 
 *
 */
public class NotFoundRestException extends ClientRestException {

	private static final long serialVersionUID = 1L;
	
	public NotFoundRestException(HttpStatus code) {
		super(code);
	}
	
	public NotFoundRestException(HttpStatus code, String message) {
		super(code, message);
	}

}
