/*
 * Server-error exception that CallImpl creates for a 502 status; it overrides isConnectionError to
 * return true, as the 503 and 504 exceptions also do.
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * 502 Bad Gateway
 *
 */
public class BadGatewayRestException extends ServerRestException {

	private static final long serialVersionUID = 1L;
	
	public BadGatewayRestException(HttpStatus code) {
		super(code);
	}
	
	public BadGatewayRestException(HttpStatus code, String message) {
		super(code, message);
	}
	
	@Override
	public boolean isConnectionError() {
		return true;
	}

}
