/*
 * Server exception for a 504 status; overriding isConnectionError to true lets callers treat a
 * gateway timeout like a failed connection, as with 502 and 503.
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * 504 Gateway Timeout
 *
 */
public class GatewayTimeoutRestException extends ServerRestException {

	private static final long serialVersionUID = 1L;
	
	public GatewayTimeoutRestException(HttpStatus code) {
		super(code);
	}
	
	public GatewayTimeoutRestException(HttpStatus code, String message) {
		super(code, message);
	}
	
	@Override
	public boolean isConnectionError() {
		return true;
	}

}
