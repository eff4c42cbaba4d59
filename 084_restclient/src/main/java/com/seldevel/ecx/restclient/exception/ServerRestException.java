/*
 * Parent of the 5xx status exceptions, and the fallback CallImpl throws for 5xx codes without
 * their own subclass, such as 500.
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * 5xx Server Errors
 *
 */
public class ServerRestException extends StatusRestException {

	private static final long serialVersionUID = 1L;
	
	public ServerRestException(HttpStatus code) {
		super(code);
	}
	
	public ServerRestException(HttpStatus code, String message) {
		super(code, message);
	}

}
