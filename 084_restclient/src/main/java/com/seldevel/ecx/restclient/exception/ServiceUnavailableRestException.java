/*
 * Server exception for a 503 status; isConnectionError is overridden to true so an unavailable
 * service is grouped with connection failures.
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * 503 Service Unavailable
 *
 */
public class ServiceUnavailableRestException extends ServerRestException {

	private static final long serialVersionUID = 1L;
	
	public ServiceUnavailableRestException(HttpStatus code) {
		super(code);
	}
	
	public ServiceUnavailableRestException(HttpStatus code, String message) {
		super(code, message);
	}
	
	@Override
	public boolean isConnectionError() {
		return true;
	}

}
