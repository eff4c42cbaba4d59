/*
 * Carries the HttpStatus of a failed response; when no message is given the status reason phrase
 * is used, so 404 with a null message reads "Not Found".
 */
package com.seldevel.ecx.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * 
 * Rest Status Error
 *
 */
public class StatusRestException extends RestException {

	private static final long serialVersionUID = 1L;
	
	private final HttpStatus code;
	
	public StatusRestException(HttpStatus code) {
		this(code, null);
	}
	
	public StatusRestException(HttpStatus code, String message) {
		super(message != null ? message : code.getReasonPhrase());
		this.code = code;
	}
	
	public HttpStatus getHttpStatus() {
		return this.code;
	}

}
