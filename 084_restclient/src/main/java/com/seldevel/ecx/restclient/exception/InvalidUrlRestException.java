/*
 * RestException subtype carrying a reason and, optionally, the underlying cause; it adds no state
 * of its own.
 */
package com.seldevel.ecx.restclient.exception;

public class InvalidUrlRestException extends RestException {

	private static final long serialVersionUID = 1556033401403125816L;
	
	public InvalidUrlRestException(String reason) {
		super(reason);
	}
	
	public InvalidUrlRestException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
