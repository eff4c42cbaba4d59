/*
 * Parent of the 4xx status exceptions; CallImpl also throws it directly for 4xx codes without a
 * dedicated subclass, such as 409.
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * 4xx Client Errors
 *
 */

public class ClientRestException extends StatusRestException {

	private static final long serialVersionUID = 1L;
	
	public ClientRestException(HttpStatus code) {
		super(code);
	}
	
	public ClientRestException(HttpStatus code, String message) {
		super(code, message);
	}

}
